/*
 * Asks the API client, on the IO dispatcher, to unbind the account, then reports the outcome in
 * messageState.
 */
package app.download

import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient

class UnbindPatreonCoroutine(
    private val apiClient: PatreonAuthClient,
    private val onUserUpdated: (UserDto) -> Unit,
    private val patronCount: MutableIntState,
    private val messageState: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching {
            withContext(Dispatchers.IO) {
                apiClient.unbindPatreon(buildJsonObject { })
            }
        }.onSuccess { result ->
            if (result.code == 1) {
                result.user?.let(onUserUpdated)
                patronCount.intValue = patronCount.intValue + 1
                messageState.value = result.msg.ifBlank { "已解绑 Patreon" }
            } else {
                messageState.value = result.msg.ifBlank { "解绑失败" }
            }
        }.onFailure {
            // runCatching also catches cancellation, so it is rethrown to keep the coroutine
            // cancellable; other errors show their message, or an empty string.
            if (it is CancellationException) throw it
            messageState.value = it.message.orEmpty()
        }
    }
}
