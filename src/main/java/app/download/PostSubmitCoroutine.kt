/*
 * Runs submitGamePost for one post, passing the client, the DTO, the back callback and the list's
 * error, paging, data and loading states, with true as the last argument. The coroutine scope
 * itself is not used, so cancellation and failure handling are left to submitGamePost.
 */
package app.download

import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * 类名: PostSubmitCoroutine
 * 作用: 在协程中调用帖子提交流程并回写相关界面状态
 */
class PostSubmitCoroutine(
    private val apiClient: PatreonAuthClient,
    private val dto: GamePostDto,

    private val onBack: () -> Unit,

    private val error: MutableState<String>,

    private val nextOffset: MutableState<String?>,

    private val data: MutableState<List<DownloadExistingGales>>,
    private val loading: MutableState<Boolean>,
    private val loadingMore: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        submitGamePost(
            apiClient,
            dto,
            onBack,
            error,
            nextOffset,
            data,
            loading,
            loadingMore,
            true
        )
    }
}
