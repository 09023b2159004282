/*
 * Runs when an account form is submitted, as a no-argument function. In Login mode it either
 * forwards existing credentials to onSubmit when actionType is "bind", or builds a
 * NewAccountRequest, checks it with validateAccount and passes it to callback. In any other mode
 * it checks the reset fields and then launches ResetPasswordTask in scope. Every constructor
 * argument defaults to null, but each branch force-unwraps the ones it reads, so a caller must
 * supply those for its mode. Login errors go to errorMessage and reset errors go to errorState.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AuthSubmitAction(
    private val mode: LoginMode,
    private val scope: CoroutineScope? = null,
    private val loading: MutableState<Boolean>? = null,
    private val actionType: MutableState<String>? = null,
    private val account: MutableState<String>? = null,
    private val secret: MutableState<String>? = null,
    private val errorState: MutableState<String?>? = null,
    private val confirmPassword: MutableState<String>? = null,
    private val errorMessage: MutableState<String>? = null,
    private val nickname: MutableState<String>? = null,
    private val onSubmit: ((String, String) -> Unit)? = null,
    private val callback: ((NewAccountRequest) -> Unit)? = null,
    private val codeState: MutableState<String>? = null,
    private val passwordState: MutableState<String>? = null,
    private val repeatPasswordState: MutableState<String>? = null,
    private val client: PatreonAuthClient? = null,
    private val onFinish: ((String) -> Unit)? = null
) : () -> Unit {
    override fun invoke() {
        if (mode == LoginMode.Login) {
            if (actionType!!.value == "bind") {
                // Both fields must be non-blank, but only the account is trimmed; the secret is
                // passed exactly as typed.
                if (account!!.value.isNotBlank() && secret!!.value.isNotBlank()) {
                    onSubmit!!.invoke(
                        account.value.trim(),
                        secret.value
                    )
                } else {
                    errorMessage!!.value = "请输入已有账号和密码"
                }
            } else {
                // The holders map into the request as written. Only alias and email are trimmed,
                // so surrounding spaces in the passwords are kept.
                val request =
                    NewAccountRequest(
                        username = nickname!!.value,
                        alias = confirmPassword!!.value.trim(),
                        email = codeState!!.value.trim(),
                        password = passwordState!!.value,
                        repassword = repeatPasswordState!!.value
                    )
                val failure =
                    validateAccount(request)
                // A non-null result from validateAccount is the message shown, and the request is
                // then never passed to callback.
                if (failure == null) callback!!.invoke(request) else errorMessage!!.value = failure
            }
        } else {
            // The checks run in order and the first failing one sets the message. For example, a
            // valid email with a blank account reports the code message even if the password is
            // also too short.
            val failure =
                when {
                    !isValidEmail(actionType!!.value) -> "请输入有效邮箱"
                    // The code check fails when account is blank or secret is not exactly six
                    // ASCII digits. "12345" and "12a456" fail, and "012345" passes.
                    account!!.value
                        .isBlank() ||
                        !Pattern
                            .compile(
                                "^[0-9]{6}$"
                            ).matcher(secret!!.value)
                            .matches() -> "请输入邮件中的 6 位验证码"
                    // Length counts UTF-16 chars, with both ends included: 6 and 64 pass, while 5
                    // and 65 fail.
                    confirmPassword!!.value.length !in 6..64 -> "密码长度需为 6-64 位"
                    confirmPassword.value != nickname!!.value -> "两次输入的密码不一致"
                    else -> null
                }
            if (failure != null) {
                errorState!!.value = failure
            } else {
                // The task starts only after every check passes. Launch returns at once, so invoke
                // does not wait for the reset to finish.
                scope!!.launch {
                    ResetPasswordTask(loading!!, client!!, actionType!!, account!!, secret!!, confirmPassword!!, nickname!!, callback!!, onFinish!!, errorState!!).run()
                }
            }
        }
    }
}
