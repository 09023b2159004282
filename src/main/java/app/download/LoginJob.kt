package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.SessionStore
import com.fenrotix.game.data.AuthResponse
import java.util.concurrent.CancellationException

/**
 * Runs one login request and routes the result to handleAuthResponse or a toast; loginType labels
 * which login path the response came from.
 */
private class LoginJob(
    private val context: Context,
    private val sessionStore: SessionStore,
    private val fallbackMessageState: MutableState<String?>,
    private val authTokenState: MutableState<String?>,
    private val messageState: MutableState<String?>,
    private val userUpdateState: MutableState<AuthUser?>,
    private val userState: MutableState<AuthUser?>,
    private val tierState: MutableState<String?>,
    private val checkingState: MutableState<Boolean>,
    private val expireState: MutableState<String?>,
    private val showDurationDialogState: MutableState<Boolean>,
    private val dialogCloseState: MutableState<(() -> Unit)?>,
    private val accountState: MutableState<String?>,
    private val isLoadingState: MutableState<Boolean>,
    private val requestBlock: suspend () -> AuthResponse,
    private val loginType: String,
    private val fallbackMessage: String,
) {
    suspend fun run() {
        // Set before the request so the UI shows loading while requestBlock suspends.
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
                    response = response,
                    loginType = loginType,
                )
            }
            .onFailure { throwable ->
                // 取消异常必须重新抛出
                if (throwable is CancellationException) throw throwable
                // A blank or missing exception message falls back to the caller's fallbackMessage.
                val msg = throwable.message.orEmpty().ifBlank { fallbackMessage }
                showToastMessage(context, fallbackMessageState, msg)
            }
        // Reached after success or an ordinary failure; a rethrown cancellation leaves the
        // function before this line.
        isLoadingState.value = false
    }
}
