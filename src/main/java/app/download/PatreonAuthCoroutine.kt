/*
 * Asks the PatreonAuthClient for an authorization URL and reports the outcome through shared
 * states. A non-blank URL goes into authUrl and busy is left as it was. A blank URL or a thrown
 * error clears busy and sets error.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

class PatreonAuthCoroutine(
    private val client: PatreonAuthClient,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val authUrl: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        runCatching { client.startPatreonAuth("exampleapp://auth") }.onSuccess { url ->
            if (url.isBlank()) {
                AppConstants.writeStateBoolean(busy, false)
                error.value = "无法打开 Patreon 授权"
            } else {
                authUrl.value = url
            }
        }.onFailure {
            AppConstants.writeStateBoolean(busy, false)
            // 取消时不显示错误
            if (it !is CancellationException) {
                // A null exception message becomes an empty error string.
                error.value = it.message.orEmpty()
            }
        }
    }
}
