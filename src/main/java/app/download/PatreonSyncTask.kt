/*
 * Requests a Patreon state resync with an empty JSON body on the IO dispatcher, then writes the
 * outcome into shared Compose state.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject

class PatreonSyncTask(
    private val api: PatreonAuthClient,
    private val onUserUpdated: (UserDto) -> Unit,
    private val refreshCount: MutableIntState,
    private val statusText: MutableState<String>,
) {
    suspend operator fun invoke() {
        runCatching {
            val body = buildJsonObject { }
            withContext(Dispatchers.IO) { api.syncPatreon(body) }
        }.onSuccess { response ->
            if (response.code == 1) {
                response.user?.let(onUserUpdated)
                refreshCount.intValue += 1
                statusText.value = response.msg.ifBlank { "Patreon 状态已刷新" }
            } else {
                // When the response sets reauth, a suffix asking for re-authorization is appended
                // after the message or its fallback.
                val reauth = if (response.reauth) "，请重新授权" else ""
                statusText.value = response.msg.ifBlank { "Patreon 状态同步失败" } + reauth
            }
        }.onFailure { error ->
            statusText.value = error.message.orEmpty()
        }
    }
}
