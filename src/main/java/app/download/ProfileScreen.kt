/*
 * Keeps the profile form's fields in remembered states and hands them to jobs launched on one
 * coroutine scope. SaveProfileCoroutine saves the profile, SendCodeButton and EmailVerifyTask
 * handle the email code, changePassword sets the password, and AvatarUploadJob or
 * PatreonAvatarSyncCoroutine set the avatar. Each panel reports through its own text state
 * (message, status or avatarStatus), shown beneath it, and the jobs that change the account
 * receive onUserChange. saveProfile stands apart from the screen: after a save it reads the
 * account again and either stores it or signs the user out.
 */
package app.download

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.theme.AppColors
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The profile page: nickname, email (verified or changed with a mailed code) and intro, saved with
 * "profile-save"; the password; the avatar, uploaded from a picked image or taken from Patreon.
 */
@Composable
fun ProfileScreen(
    session: SessionStore,
    padding: PaddingValues,
    user: UserDto,
    onUserChange: (UserDto) -> Unit,
    onSaved: () -> Unit,
) {
    val context = LocalContext.current
    val client = remember(session) { PatreonAuthClient(session) }
    val scope = rememberCoroutineScope()
    // Keyed by user.id: a different account resets these fields, while a new UserDto for the same
    // account, as after a save, keeps the text being edited. They are untyped and cast to String
    // where they are read.
    val alias = remember(user.id) { mutableStateOf<Any?>(user.alias) }
    val email = remember(user.id) { mutableStateOf<Any?>(user.email) }
    val intro = remember(user.id) { mutableStateOf<Any?>(user.intro) }
    // The save button is enabled unless busy holds true, so its untyped value needs no cast.
    val busy = remember { mutableStateOf<Any?>(false) }
    // Shared by the save, code-sending and email-verifying steps, so the latest of them wins.
    val message = remember { mutableStateOf<Any?>("") }
    // Filled by SendCodeButton; until a token arrives the verify button stays disabled.
    val emailToken = remember { mutableStateOf("") }
    val emailCode = remember { mutableStateOf("") }
    val cooldown = remember { mutableIntStateOf(0) }
    val password = remember { mutableStateOf("") }
    val repassword = remember { mutableStateOf("") }
    val status = remember { mutableStateOf("") }
    val avatarStatus = remember { mutableStateOf("") }
    // Shared by email verification and password change, so either one running disables both
    // buttons.
    val loading = remember { mutableStateOf(false) }
    // A null uri, as when the picker is cancelled, starts no upload.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { AvatarUploadJob(context, uri, client, onUserChange, avatarStatus)(this) }
    }
    LazyColumn(
        Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            RoundPanel {
                Text("账号资料", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(alias.value as String, { alias.value = it }, Modifier.fillMaxWidth().testTag("profile-alias"), label = { Text("昵称") })
                OutlinedTextField(email.value as String, { email.value = it }, Modifier.fillMaxWidth().testTag("profile-email"), label = { Text("邮箱") })
                // A new address is changed with a code sent to it; the current one, unverified, is verified the same way
                val typed = (email.value as String).trim()
                // The address is compared trimmed and case-insensitively, so one that differs only
                // in case or surrounding spaces counts as the current one. That gives "verify" if
                // it is unverified and no code row if it is verified; any other address gives
                // "email_change".
                val purpose = if (!typed.equals(user.email, ignoreCase = true)) "email_change" else if (!user.emailVerified) "verify" else ""
                if (purpose.isNotEmpty()) Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the code field take the width of the row that the send
                    // button leaves over.
                    OutlinedTextField(emailCode.value, { emailCode.value = it }, Modifier.weight(1f).testTag("profile-email-code"), label = { Text("验证码") }, singleLine = true)
                    // SendCodeButton gets the trimmed address and purpose, writes its outcome into
                    // message and its token into emailToken, and shares cooldown.
                    SendCodeButton(client, typed, purpose, "profile-email-send-code", { message.value = it }, { emailToken.value = it }, cooldown)
                }
                // The task is told "verify_email" for verification and gets "email_change"
                // unchanged for a change. It needs the token from sending a code and is blocked
                // while loading.
                if (purpose.isNotEmpty()) OutlinedButton(
                    { scope.launch { EmailVerifyTask(loading, if (purpose == "verify") "verify_email" else purpose, client, typed, emailToken, emailCode, onUserChange, { message.value = it })() } },
                    Modifier.fillMaxWidth().testTag("profile-email-verify"), enabled = !loading.value && emailToken.value.isNotBlank(),
                ) { Text(if (purpose == "verify") "验证邮箱" else "更换邮箱") }
                OutlinedTextField(intro.value as String, { intro.value = it }, Modifier.fillMaxWidth().testTag("profile-intro"), label = { Text("简介") })
                // Only the first failing check writes message, and nothing is sent; when both
                // checks pass, the save is launched.
                Button(
                    onClick = {
                        // The checks of the given profile form (FormSubmitAction), first failure only
                        when {
                            (alias.value as String).length > 50 -> message.value = "昵称不能超过 50 个字符"
                            !isValidEmail(email.value as String) -> message.value = "请输入有效邮箱"
                            else -> scope.launch {
                                // On success the result is cast to UserDto and handed to
                                // onUserChange, then onSaved is called.
                                SaveProfileCoroutine(busy, client, alias, email, intro, { onUserChange(it as UserDto); onSaved() }, message, null)(this)
                            }
                        }
                    },
                    enabled = busy.value != true,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("profile-save"),
                ) { Text("保存资料") }
                if ((message.value as String).isNotBlank()) HtmlText(message.value as String, color = AppColors.textSecondary)
            }
        }
        item {
            RoundPanel {
                Text("修改密码", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // Each field is paired with its label; the index picks the test tag, 0 for the new
                // password and 1 for its confirmation.
                listOf(password to "新密码（6-64 位）", repassword to "确认新密码").forEachIndexed { i, (state, label) ->
                    OutlinedTextField(
                        state.value, { state.value = it }, Modifier.fillMaxWidth().testTag(if (i == 0) "profile-new-password" else "profile-confirm-password"),
                        label = { Text(label) }, singleLine = true, visualTransformation = PasswordVisualTransformation(),
                    )
                }
                Button(
                    onClick = {
                        when {
                            // The bounds are inclusive: 5 characters are rejected, 6 and 64 are
                            // accepted, and 65 is rejected. Length is checked before the match, so
                            // a short pair reports the length error.
                            password.value.length !in 6..64 -> status.value = "密码长度需为 6-64 位"
                            password.value != repassword.value -> status.value = "两次输入的密码不一致"
                            else -> scope.launch { changePassword(loading, client, user, password, repassword, onUserChange, status) }
                        }
                    },
                    enabled = !loading.value,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("profile-password-submit"),
                ) { Text("修改密码") }
                if (status.value.isNotBlank()) HtmlText(status.value, color = AppColors.textSecondary)
            }
        }
        item {
            RoundPanel {
                Text("头像", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                OutlinedButton({ picker.launch("image/*") }, Modifier.fillMaxWidth().testTag("profile-upload-avatar")) { Text("上传本地头像") }
                // Only an account bound to Patreon has an avatar there to take
                if (user.patreonBound) OutlinedButton(
                    { scope.launch { PatreonAvatarSyncCoroutine(client, onUserChange, avatarStatus)(this) } },
                    Modifier.fillMaxWidth().padding(top = 8.dp).testTag("profile-sync-patreon-avatar"),
                ) { Text("同步 Patreon 头像") }
                // avatarStatus is written by both the upload and the Patreon sync.
                if (avatarStatus.value.isNotBlank()) HtmlText(avatarStatus.value, color = AppColors.textSecondary)
            }
        }
    }
}

/**
 * After a profile save: the account is read again; a session the server ended meanwhile (a changed
 * password ends it) signs the user out here too.
 */
fun saveProfile(
    scope: CoroutineScope,
    session: SessionStore,
    apiClient: PatreonAuthClient,
    context: Context,
    vpnEnabled: MutableState<Boolean>,
    tabRoute: MutableState<String>,
    user: MutableState<UserDto?>,
    backStack: MutableState<*>,
    previousRoute: MutableState<*>,
    token: MutableState<*>,
    loginError: MutableState<*>,
    postsCache: MutableState<*>,
    commentsCache: MutableState<*>,
) {
    // Runs in the caller's scope. If fetchStatus throws or gives a null reply, the job ends with
    // nothing changed: the user is neither updated nor signed out.
    scope.launch {
        val fresh = runCatching { apiClient.fetchStatus() }.getOrNull() ?: return@launch
        val account = fresh.user
        // Only code 1 with an account present keeps the session. A code 1 reply without a user, or
        // any other code, calls signOut with the route, cache and token states.
        if (fresh.code == 1 && account != null) {
            user.value = account
        } else {
            signOut(apiClient, context, vpnEnabled, tabRoute, user, backStack, previousRoute, token, loginError, postsCache, commentsCache)
        }
    }
}
