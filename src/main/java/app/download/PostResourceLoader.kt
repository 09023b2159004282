/*
 * Adds resource info to a post: load() skips a post that already carries it, fetches it on the IO
 * dispatcher and writes it back by copying the post held in state.
 */
package app.download

import app.api.GameResourceInfoCall
import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import com.fenrotix.game.data.GameResourceInfoDto
import kotlinx.coroutines.withContext

// 文章资源信息加载
internal class PostResourceLoader(
    private val postState: MutableState<GamePostDto?>,
    private val repository: PatreonAuthClient,
    private val post: GamePostDto
) {
    suspend fun load() {
        if (post.resourceInfo != null) return
        val info = withContext(Dispatchers.IO, GameResourceInfoCall(repository, post.id, null) as suspend CoroutineScope.() -> GameResourceInfoDto?)
        if (info != null) {
            val current = postState.value
            // The state may hold another post by the time the fetch ends, so a null result or an
            // id mismatch leaves the state unchanged.
            if (current != null && current.id == post.id) {
                postState.value = postState.value?.copy(resourceInfo = info)
            }
        }
    }
}
