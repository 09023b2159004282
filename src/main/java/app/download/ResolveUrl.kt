/*
 * Suspend step that resolves an OAuth redirect through resolveOAuthRedirect on Dispatchers.IO,
 * parses the returned string into a Uri, and publishes either the Uri or an error text into
 * Compose states.
 */
package app.download

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.net.toUri
import app.api.resolveOAuthRedirect
import app.api.PatreonAuthClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 在 IO 线程解析 Patreon 授权回调地址，并按结果更新对应状态。
internal class ResolveUrl(
    private val repository: PatreonAuthClient,
    private val uri: Uri,
    private val uriOutput: MutableState<Uri>,
    private val loadingState: MutableState<String>,
    private val finishedState: MutableState<Boolean>,
    private val errorOutput: MutableState<String>
) {
    suspend fun run() {
        // runCatching also catches CancellationException, so cancellation ends here instead of
        // propagating out of run.
        val result = runCatching {
            withContext(Dispatchers.IO) { resolveOAuthRedirect(uri.toString(), repository) }
                .toUri()
        }
        result.onSuccess {
            loadingState.value = ""
            uriOutput.value = it
        }
        // loadingState is cleared on both paths, but finishedState is set false only on failure; a
        // cancellation still clears both and just skips the error text.
        result.onFailure {
            loadingState.value = ""
            finishedState.value = false
            if (it is CancellationException) return@onFailure
            errorOutput.value = it.message.orEmpty().ifBlank { "Patreon 授权失败" }
        }
    }
}
