/*
 * Calls the avatar sync endpoint on the IO dispatcher and writes the outcome into statusText,
 * passing the returned user to onSuccess on success.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject

class PatreonAvatarSyncCoroutine(
    private val api: PatreonAuthClient,
    private val onSuccess: (UserDto) -> Unit,
    private val statusText: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val response = try {
            withContext(Dispatchers.IO) {
                api.syncAvatarCall(buildJsonObject { })
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Throwable) {
            statusText.value = cause.message ?: ""
            return
        }

        // Only code 1 counts as success; a missing user skips onSuccess but still updates the
        // status.
        if (response.code == 1) {
            response.user?.let(onSuccess)
            statusText.value = response.msg.ifBlank { "Patreon 头像已同步" }
        } else {
            // When the server flags reauth, a re-authorization hint is appended to the failure
            // message.
            val reauthSuffix = if (response.reauth) "，请重新授权" else ""
            val baseMessage = response.msg.ifBlank { "Patreon 头像同步失败" }
            statusText.value = baseMessage + reauthSuffix
        }
    }
}
