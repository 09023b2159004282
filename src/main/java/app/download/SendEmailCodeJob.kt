/*
 * Requests an email verification code for a purpose and reports the outcome through callbacks. A
 * response counts as sent only when code is 1 and the token is non-blank. In that case the captcha
 * input is cleared, the token is handed on and a resend cooldown starts. Otherwise the server
 * message, or a default failure text, is reported.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.EmailCodeResponse
import kotlin.coroutines.cancellation.CancellationException

internal class SendEmailCodeJob(
    private val isLoading: MutableState<Boolean>,
    private val repository: PatreonAuthClient,
    private val onErrorMessageChange: (String) -> Unit,
    private val onCaptchaChange: (String) -> Unit,
    private val captcha: String,
    private val email: String,
    // what the code is for: password_reset, register, verify, email_change
    private val purpose: String,
    private val onAuthTokenChange: (String) -> Unit,
    private val cooldownSeconds: MutableIntState,
) {
    suspend fun run() {
        isLoading.value = true
        runCatching {
            // The client sends no captcha; the email is passed unchanged.
            repository.sendEmailCode(purpose, email)
        }.onSuccess { emailCodeResponse: EmailCodeResponse ->
            if (emailCodeResponse.code == 1 && emailCodeResponse.token.isNotBlank()) {
                onCaptchaChange("")
                onAuthTokenChange(emailCodeResponse.token)
                // A retryAfter of 0 or below becomes 1, so a cooldown always starts; 0 gives 1,
                // while 60 stays 60.
                cooldownSeconds.intValue = emailCodeResponse.retryAfter.coerceAtLeast(1)
                // The server's msg wins even on success; the default text fills in only when msg
                // is blank.
                onErrorMessageChange(emailCodeResponse.msg.ifBlank { "验证码已发送" })
            } else {
                onErrorMessageChange(emailCodeResponse.msg.ifBlank { "验证码发送失败" })
            }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            onErrorMessageChange(throwable.message.orEmpty().ifBlank { "验证码发送失败" })
        }
        // Cleared after success or an ordinary failure, but not when cancellation is rethrown
        // above.
        isLoading.value = false
    }
}
