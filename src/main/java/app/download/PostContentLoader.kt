/*
 * Fetches a post once and keeps it in shared Compose state, or keeps an error message for display.
 * load() returns at once when a post is already held, clears the previous error and runs the
 * request on the IO dispatcher. It re-throws cancellation so the calling coroutine still stops.
 */
package app.download

import app.api.PatreonAuthClient
import app.api.PostRequest
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.PostResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState

// 文章内容加载
internal class PostContentLoader(
    private val postState: MutableState<GamePostDto?>,
    private val errorState: MutableState<String>,
    private val repository: PatreonAuthClient,
    private val postId: Int
) {
    suspend fun load() {
        if (postState.value != null) return
        errorState.value = ""
        val result = runCatching {
            // The token goes along only when the session holds one.
            val request = PostRequest(
                repository,
                mapOf("id" to postId.toString()),
                repository.session.getToken().isNotBlank(),
                null,
            )
            // A response with no post is treated as a failure and raises the fixed failure text.
            withContext(Dispatchers.IO, request as suspend CoroutineScope.() -> PostResponse).post
                ?: error("文章内容加载失败")
        }
        result.onSuccess { post -> postState.value = post }
        result.exceptionOrNull()?.let { error ->
            if (error is CancellationException) throw error
            // An exception whose message is null or blank falls back to the same fixed failure
            // text.
            errorState.value = error.message.orEmpty().ifBlank { "文章内容加载失败" }
        }
    }
}
