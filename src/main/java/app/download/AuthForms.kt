/*
 * Compose building blocks for the auth card: a title, login/register tabs, and the login,
 * registration, password-recovery and Patreon forms. Each form keeps its own field text in
 * remembered MutableState and reads it only when a button is pressed, handing it to a caller's
 * callback or to an AuthSubmitAction. Switching between forms goes through onMode with string keys
 * such as "login" and "register", while the caller decides which form shows. The shared Field,
 * SubmitButton, StatusMessage and AccountFields keep the forms alike, and every control carries a
 * test tag.
 */
package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.theme.AppColors
import kotlinx.coroutines.launch

// The auth card's parts (LoginItemContent calls them through LinkUtils)

// Kept to one line: with the card's given spacing the login button must stay above the bottom bar
@Composable
fun AuthHeader() {
    // A bold titleMedium line with 20dp side padding; it takes no parameters, so it never changes
    // with the form.
    Text(
        "芒索斯游戏账号", Modifier.padding(horizontal = 20.dp),
        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
fun AuthModeTabs(mode: String, busy: Boolean, onMode: (String) -> Unit) {
    Row(Modifier.fillMaxWidth()) {
        // Two equal-width tabs from fixed key/title pairs; the key, not the title, goes to onMode
        // and into the test tag, e.g. "auth-mode-register".
        listOf("login" to "登录", "register" to "注册").forEach { (key, title) ->
            val selected = key == mode
            // A tab is clickable only when nothing is busy and it is not already selected, so
            // onMode fires only for a real change; the selected tab gets bold accent text over the
            // accent colour at 12% alpha.
            Text(
                title,
                Modifier.weight(1f).clickable(!busy && !selected) { onMode(key) }
                    .background(if (selected) AppColors.Accent.copy(alpha = 0.12f) else AppColors.cardBackground)
                    .padding(vertical = 8.dp).testTag("auth-mode-$key"),
                color = if (selected) AppColors.Accent else AppColors.textSecondary,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * The message goes to HtmlText in the alert colour under the "auth-message" tag; each of the four
 * forms shows its error text through this function.
 */
@Composable
fun StatusMessage(message: String) = HtmlText(message, Modifier.testTag("auth-message"), color = AppColors.alert)

/**
 * Binds a single-line field straight to state, so each keystroke writes the whole text back. The
 * label is a placeholder and disappears once text is typed. The password flag wins over email: it
 * masks the text and picks the password keyboard even if both are set.
 */
@Composable
private fun Field(state: MutableState<String>, label: String, tag: String, password: Boolean = false, email: Boolean = false) {
    OutlinedTextField(
        state.value, { state.value = it }, Modifier.fillMaxWidth().testTag(tag), placeholder = { Text(label) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else if (email) KeyboardType.Email else KeyboardType.Text),
    )
}

/**
 * Full width with 12dp above; enabled is its only guard, so callers fold their busy flag into it.
 */
@Composable
private fun SubmitButton(tag: String, enabled: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) =
    Button(onClick, Modifier.fillMaxWidth().padding(top = 12.dp).testTag(tag), enabled = enabled, content = content)

/** A remembered login (remember_login) fills the form in again; the button hands name, password and the flag to [onLogin]. */
@Composable
fun LoginForm(
    onLogin: (String, String, Boolean) -> Unit,
    onRegister: () -> Any?,
    onRecover: () -> Any?,
    onPatreon: () -> Unit,
    busy: Boolean,
    session: SessionStore,
    message: String,
) {
    // The preferences are read inside remember blocks, so only on the first composition; later
    // changes to them do not refill the form.
    val prefs = session.prefs
    val remember = remember { mutableStateOf(prefs.getBoolean("remember_login", false)) }
    // The saved name and password are used only when remember_login was true; a missing key gives
    // an empty field.
    val name = remember { mutableStateOf(if (remember.value) prefs.getString("login_username", "").orEmpty() else "") }
    val password = remember { mutableStateOf(if (remember.value) prefs.getString("login_password", "").orEmpty() else "") }
    Field(name, "用户名", "login-username")
    Field(password, "密码", "login-password", password = true)
    // The name is trimmed but the password is sent as typed, and the button is enabled only when
    // neither is blank and nothing is busy: "  ab " logs in as "ab", while a name of spaces keeps
    // the button disabled.
    Button(
        { onLogin(name.value.trim(), password.value, remember.value) }, Modifier.fillMaxWidth().padding(top = 8.dp).testTag("login-submit"),
        enabled = !busy && name.value.isNotBlank() && password.value.isNotBlank(),
    ) { Text(if (busy) "登录中" else "登录") }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The checkbox changes only local state; nothing here writes remember_login, the flag just
        // travels with onLogin.
        Checkbox(remember.value, { remember.value = it }, Modifier.testTag("login-remember"))
        Text("记住登录", Modifier.weight(1f))
        // Whatever onRecover returns is ignored.
        TextButton({ onRecover() }, Modifier.testTag("login-recover")) { Text("忘记密码") }
    }
    OutlinedButton(onPatreon, Modifier.fillMaxWidth().testTag("login-patreon"), enabled = !busy) { Text("使用 Patreon 登录") }
    TextButton({ onRegister() }, Modifier.testTag("login-register")) { Text("没有账号？注册") }
    if (message.isNotBlank()) StatusMessage(message)
}

/** The new account's fields, shared by registration and Patreon's register-and-bind. */
@Composable
private fun AccountFields(client: PatreonAuthClient?, prefix: String, name: MutableState<String>, alias: MutableState<String>, email: MutableState<String>, password: MutableState<String>, repassword: MutableState<String>) {
    // Holds the name check's answer; the LaunchedEffect below is keyed on the name text, so each
    // edit cancels the running check and starts a new one.
    val nameMessage = remember { mutableStateOf("") }
    // Patreon's register-and-bind has no client to ask: its name is checked when sent
    if (client != null) LaunchedEffect(name.value) { NameCheckCoroutine(name, client, nameMessage)(this) }
    Field(name, "账号（6-30 位字母或数字）", "$prefix-username")
    // Shown only while the check has left a non-blank message.
    if (nameMessage.value.isNotBlank()) Text(nameMessage.value, Modifier.testTag("$prefix-name-message"), color = AppColors.textSecondary)
    Field(alias, "昵称", "$prefix-alias")
    Field(email, "邮箱", "$prefix-email", email = true)
    Field(password, "密码（6-64 位）", "$prefix-password", password = true)
    Field(repassword, "确认密码", "$prefix-repassword", password = true)
}

@Composable
fun RegisterForm(client: PatreonAuthClient, onRegister: (NewAccountRequest) -> Unit, onMode: (String) -> Unit, busy: Boolean) {
    // Five separate remembered fields taken apart by destructuring, in the order name, alias,
    // email, password, repeat.
    val (name, alias, email, password, repassword) = remember { List(5) { mutableStateOf("") } }
    val error = remember { mutableStateOf("") }
    AccountFields(client, "register", name, alias, email, password, repassword)
    if (error.value.isNotBlank()) StatusMessage(error.value)
    // Enabled whenever not busy, with field checks left to AuthSubmitAction; the callback clears
    // the old error before onRegister gets the request.
    SubmitButton("register-submit", !busy, AuthSubmitAction(
        LoginMode.Login, actionType = mutableStateOf("register"), nickname = name, confirmPassword = alias, codeState = email,
        passwordState = password, repeatPasswordState = repassword, errorMessage = error, callback = { error.value = ""; onRegister(it) },
    )) { Text(if (busy) "注册中" else "注册") }
    TextButton({ onMode("login") }, Modifier.testTag("register-back")) { Text("已有账号？去登录") }
}

/** The button that mails a code, counting down the server's retry_after before it can send again. */
@Composable
fun SendCodeButton(client: PatreonAuthClient, email: String, purpose: String, tag: String, onMessage: (String) -> Unit, onToken: (String) -> Unit, cooldown: MutableIntState) {
    // Sending runs in the composition's scope, so leaving the screen cancels a send in progress.
    val scope = rememberCoroutineScope()
    val sending = remember { mutableStateOf(false) }
    // Keyed on the counter, so each change of the cooldown starts CooldownTicker anew.
    LaunchedEffect(cooldown.intValue) { CooldownTicker(cooldown)(this) }
    // Enabled only while no send runs and the cooldown is zero; with 30 seconds left the label
    // reads "30s". The email is trimmed before it is sent.
    OutlinedButton(
        { scope.launch { SendEmailCodeJob(sending, client, onMessage, {}, "", email.trim(), purpose, onToken, cooldown).run() } },
        Modifier.testTag(tag), enabled = !sending.value && cooldown.intValue == 0,
    ) { Text(if (sending.value) "发送中" else if (cooldown.intValue > 0) "${cooldown.intValue}s" else "发送验证码") }
}

/** Email, the mailed code and the new password twice; done, the card goes back to login with the answer in [onMessage]. */
@Composable
fun RecoverForm(client: PatreonAuthClient, onMode: (String) -> Unit, onMessage: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    val token = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val repassword = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // The form owns the cooldown and passes it into SendCodeButton.
    val cooldown = remember { mutableIntStateOf(0) }
    Text("找回密码", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    Field(email, "注册邮箱", "recover-email", email = true)
    // Send-code messages share the form's error slot, and the token handed back is kept for the
    // reset.
    SendCodeButton(client, email.value, "password_reset", "recover-send-code", { error.value = it }, { token.value = it }, cooldown)
    Field(code, "邮件中的 6 位验证码", "recover-code")
    Field(password, "新密码（6-64 位）", "recover-password", password = true)
    Field(repassword, "确认新密码", "recover-repassword", password = true)
    // Null and blank both hide the message.
    error.value?.takeIf { it.isNotBlank() }?.let { StatusMessage(it) }
    // When the action finishes, whatever is in error goes to onMessage before onMode switches to
    // the mode it names.
    SubmitButton("recover-submit", !loading.value, AuthSubmitAction(
        LoginMode.Recover, scope = scope, loading = loading, actionType = email, account = token, secret = code, errorState = error,
        confirmPassword = password, nickname = repassword, callback = {}, client = client,
        onFinish = { onMessage(error.value.orEmpty()); onMode(it) },
    )) { Text("重置密码") }
    TextButton({ onMode("login") }, Modifier.testTag("recover-back")) { Text("返回登录") }
}

/**
 * The Patreon sign-in: until the return link brings a bind token the card waits for the browser;
 * after needs_bind it binds an existing account ("bind") or registers one bound to Patreon.
 */
@Composable
fun PatreonForm(
    patreonToken: String,
    localExists: Boolean,
    localAccount: String,
    onRegisterBind: (NewAccountRequest) -> Unit,
    onBind: (String, String) -> Unit,
    onMode: (String) -> Unit,
    busy: Boolean,
) {
    Text("Patreon 登录", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    // Until a bind token arrives only a waiting line and a way back are shown; the early return
    // keeps the bind and register fields out of composition.
    if (patreonToken.isBlank()) {
        Text("请在打开的页面完成 Patreon 授权，完成后会自动返回", color = AppColors.textSecondary)
        TextButton({ onMode("login") }, Modifier.testTag("patreon-cancel")) { Text("返回登录") }
        return
    }
    // Keyed on the token: a new token picks bind or register again from localExists and refills
    // the account name.
    val action = remember(patreonToken) { mutableStateOf(if (localExists) "bind" else "register") }
    val account = remember(patreonToken) { mutableStateOf(localAccount) }
    // Not keyed on the token, so a typed password and the register fields survive a new token.
    val secret = remember { mutableStateOf("") }
    val (name, alias, email, password, repassword) = remember { List(5) { mutableStateOf("") } }
    val error = remember { mutableStateOf("") }
    Text(if (localExists) "该 Patreon 已关联本站账号 $localAccount，请验证密码完成绑定" else "该 Patreon 尚未绑定本站账号", color = AppColors.textSecondary)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Choosing a mode clears the old error; the current mode's button is disabled.
        listOf("bind" to "绑定已有账号", "register" to "注册新账号").forEach { (key, title) ->
            OutlinedButton({ action.value = key; error.value = "" }, Modifier.weight(1f).testTag("patreon-mode-$key"), enabled = !busy && action.value != key) { Text(title) }
        }
    }
    if (action.value == "bind") {
        Field(account, "已有账号", "patreon-bind-username")
        Field(secret, "密码", "patreon-bind-password", password = true)
    } else {
        AccountFields(null, "patreon-register", name, alias, email, password, repassword)
    }
    if (error.value.isNotBlank()) StatusMessage(error.value)
    @Suppress("UNCHECKED_CAST")
    SubmitButton("patreon-submit", !busy, AuthSubmitAction(
        LoginMode.Login, actionType = action, account = account, secret = secret, errorMessage = error, nickname = name,
        confirmPassword = alias, codeState = email, passwordState = password, repeatPasswordState = repassword, onSubmit = onBind,
        callback = onRegisterBind,
    ), PostCardLambda(1, action, busy) as @Composable RowScope.() -> Unit)
    TextButton({ onMode("login") }, Modifier.testTag("patreon-cancel")) { Text("返回登录") }
}
