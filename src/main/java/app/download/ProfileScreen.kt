package app.download

import android.content.Context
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
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.theme.AppColors
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The profile page: nickname, email and intro, saved to the account with "profile-save". */
@Composable
fun ProfileScreen(
    session: SessionStore,
    padding: PaddingValues,
    user: UserDto,
    onUserChange: (UserDto) -> Unit,
    onSaved: () -> Unit,
) {
    val client = remember(session) { PatreonAuthClient(session) }
    val scope = rememberCoroutineScope()
    val alias = remember(user.id) { mutableStateOf(user.alias) }
    val email = remember(user.id) { mutableStateOf(user.email) }
    val intro = remember(user.id) { mutableStateOf(user.intro) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    LazyColumn(
        Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            RoundPanel {
                Text("个人资料", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                OutlinedTextField(alias.value, { alias.value = it }, Modifier.fillMaxWidth().testTag("profile-alias"), label = { Text("昵称") })
                OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth().testTag("profile-email"), label = { Text("邮箱") })
                OutlinedTextField(intro.value, { intro.value = it }, Modifier.fillMaxWidth().testTag("profile-intro"), label = { Text("简介") })
                Button(
                    onClick = {
                        busy.value = true
                        scope.launch {
                            runCatching { client.updateProfile(alias.value.trim(), email.value.trim(), intro.value.trim(), "", "") }
                                .onSuccess {
                                    if (it.code == 1) {
                                        onUserChange(user.copy(alias = alias.value.trim(), email = email.value.trim(), intro = intro.value.trim()))
                                        message.value = "资料已保存"
                                        onSaved()
                                    } else {
                                        message.value = it.msg.ifBlank { "保存失败" }
                                    }
                                }
                                .onFailure { message.value = it.message.orEmpty().ifBlank { "保存失败" } }
                            busy.value = false
                        }
                    },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("profile-save"),
                ) { Text("保存资料") }
                if (message.value.isNotBlank()) HtmlText(message.value, color = AppColors.textSecondary)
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
    scope.launch {
        val fresh = runCatching { apiClient.fetchStatus() }.getOrNull() ?: return@launch
        val account = fresh.user
        if (fresh.code == 1 && account != null) {
            user.value = account
        } else {
            signOut(apiClient, context, vpnEnabled, tabRoute, user, backStack, previousRoute, token, loginError, postsCache, commentsCache)
        }
    }
}
