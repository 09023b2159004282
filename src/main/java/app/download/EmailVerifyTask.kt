/*
 * Sends an email verification or address-change request on the IO dispatcher and writes the
 * outcome into shared Compose state and callbacks. The loading flag stays set for the whole call.
 * After a successful response, the stored token and code are cleared.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class EmailVerifyTask(
    private val loading: MutableState<Boolean>,
    private val type: String,
    private val api: PatreonAuthClient,
    private val email: String,
    private val token: MutableState<String>,
    private val code: MutableState<String>,
    private val onUserUpdated: (UserDto) -> Unit,
    private val onResult: (String) -> Unit,
) {
    suspend operator fun invoke() {
        loading.value = true
        runCatching {
            // Only the exact type "email_change" selects the change endpoint. Any other value goes
            // to plain verification.
            val isEmailChange = type == "email_change"
            val cleanEmail = email.trim()
            // Token and code are read from their states when the task runs, so the latest user
            // input is what gets sent.
            val dynamicTokenId = token.value
            val dynamicCode = code.value
            val body = buildJsonObject {
                put("email", cleanEmail)
                put("email_token", dynamicTokenId)
                put("email_code", dynamicCode)
            }
            // Changing the address and verifying it go to different endpoints
            if (isEmailChange) {
                withContext(Dispatchers.IO) { api.changeEmail(body) }
            } else {
                withContext(Dispatchers.IO) { api.verifyEmail(body) }
            }
        }.onSuccess { response ->
            if (response.code == 1) {
                response.user?.let(onUserUpdated)
                token.value = ""
                code.value = ""
            }
            // A non-blank server message is used as is. Otherwise a fixed success or failure text
            // is chosen by the same code check.
            onResult(response.msg.ifBlank { if (response.code == 1) "邮箱验证成功" else "邮箱验证失败" })
        }.onFailure { error ->
            if (error is CancellationException) throw error
            onResult(error.message.orEmpty().ifBlank { "邮箱验证失败" })
        }
        // This reset runs after both success and failure, because runCatching keeps errors from
        // escaping.
        loading.value = false
    }
}
