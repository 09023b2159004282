/*
 * Runs one login request and routes its outcome. It sets the loading flag and awaits requestBlock.
 * On success, the result is cast to AuthResponse and handed to handleAuthResponse together with
 * all the screen state holders, which this class only passes through. On failure, a toast shows
 * the error message or fallbackMessage.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SessionStore
import com.fenrotix.game.data.AuthResponse
import java.util.concurrent.CancellationException

internal class LoginJob(
    private val context: Context,
    private val sessionStore: SessionStore,
    private val fallbackMessageState: MutableState<*>,
    private val authTokenState: MutableState<*>,
    private val messageState: MutableState<*>,
    private val userUpdateState: MutableState<*>,
    private val userState: MutableState<*>,
    private val tierState: MutableState<*>,
    private val checkingState: MutableState<*>,
    private val expireState: MutableState<*>,
    private val showDurationDialogState: MutableState<*>,
    private val dialogCloseState: MutableState<*>,
    private val accountState: MutableState<*>,
    private val isLoadingState: MutableState<Boolean>,
    private val requestBlock: suspend () -> Any?,
    private val loginType: String,
    private val fallbackMessage: String,
) {
    suspend fun run() {
        // Set before the request so the UI shows progress for its whole duration.
        isLoadingState.value = true
        runCatching { requestBlock() }
            .onSuccess { response ->
                handleAuthResponse(
                    sessionStore = sessionStore,
                    context = context,
                    fallbackMessageState = fallbackMessageState,
                    authTokenState = authTokenState,
                    messageState = messageState,
                    userUpdateState = userUpdateState,
                    userState = userState,
                    tierState = tierState,
                    checkingState = checkingState,
                    expireState = expireState,
                    showDurationDialogState = showDurationDialogState,
                    dialogCloseState = dialogCloseState,
                    accountState = accountState,
                    response = response as AuthResponse,
                    loginType = loginType,
                )
            }
            .onFailure { throwable ->
                // 取消异常必须重新抛出
                if (throwable is CancellationException) throw throwable
                // A null or blank message falls back, so an exception with message null or a
                // message of only spaces shows fallbackMessage.
                val msg = throwable.message.orEmpty().ifBlank { fallbackMessage }
                showToastMessage(context, fallbackMessageState, msg)
            }
        // Reached after success or an ordinary failure; a rethrown cancellation skips this line
        // and leaves the flag true.
        isLoadingState.value = false
    }
}
