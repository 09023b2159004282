/*
 * Login click handler that first records the remember-login choice in the session preferences,
 * then wraps a PatreonAuthClient login call in a suspend lambda and hands it to
 * startDeviceBanCheck. The JSON body carries username, password, Build.MODEL as device and baseUrl
 * as device_code. The many MutableState fields are not read here; they are only forwarded to
 * startDeviceBanCheck.
 */
package app.download

import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// 按“记住登录”选项保存或清除登录信息，然后发起登录请求。
internal class LoginAction(
    private val loginResult: MutableState<Boolean>,
    private val repository: PatreonAuthClient,
    private val baseUrl: String,
    private val scope: CoroutineScope,
    private val settings: SessionStore,
    private val context: Context,
    private val loadingState: MutableState<*>,
    private val usernameState: MutableState<*>,
    private val passwordState: MutableState<*>,
    private val rememberState: MutableState<*>,
    private val dialogState: MutableState<*>,
    private val messageState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val successState: MutableState<*>,
    private val navigationState: MutableState<*>,
    private val progressState: MutableState<*>,
    private val resultState: MutableState<*>
) : (String, String, Boolean) -> Unit {
    override fun invoke(name: String, password: String, remember: Boolean) {
        // Set to true before the preferences are touched or the request exists; the same state is
        // also passed on to startDeviceBanCheck.
        loginResult.value = true
        val prefs = settings.prefs
        // Both branches touch the same three keys, so logging in once without remember wipes
        // credentials saved earlier; apply() commits the edit asynchronously.
        if (remember) prefs.edit().putBoolean("remember_login", true).putString("login_username", name).putString("login_password", password).apply()
        else prefs.edit().remove("remember_login").remove("login_username").remove("login_password").apply()
        // baseUrl is the device code the card was given (AccountRegistrar's accountKey)
        val request: suspend () -> Any? = {
            repository.login(buildJsonObject { put("username", name); put("password", password); put("device", Build.MODEL); put("device_code", baseUrl) })
        }
        // The request is not run here; startDeviceBanCheck receives it as a lambda together with a
        // success text and a failure text.
        startDeviceBanCheck(scope, settings, context, loadingState, usernameState, loginResult, passwordState, rememberState, dialogState, messageState, errorState, successState, navigationState, progressState, resultState, "登录成功", "登录失败，请检查网络后重试", request)
    }
}
