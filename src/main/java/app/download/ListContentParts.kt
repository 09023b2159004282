package app.download

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import app.api.PatreonAuthClient
import app.theme.AppColors
import com.fenrotix.game.data.CommentDto
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The rows that ListContentBuilder fills its lists with: the favourites grid (kind 1 of the load-more
// row) and the my-comments column (kind 0).

/** The lazy list's content type of an entry: its class, so rows of one kind reuse each other. */
class IndexedContentType(val kind: Int, private val entries: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = entries[index]?.javaClass
}

/** A favourite post in the grid; a click hands its id on. */
@Composable
fun LazyGridItemScope.GridItemContent(entries: List<*>, onItemClick: (Any?) -> Unit, kind: Int, index: Int) {
    HomePostItem(entries[index] as GamePostDto, { onItemClick(it) }, kind == 0)
}

/** A comment with its post's title and its delete, which reloads the list through [reloadToken]. */
@Composable
fun LazyItemScope.ListItemContent(
    entries: List<*>,
    scope: CoroutineScope,
    client: PatreonAuthClient,
    reloadToken: MutableIntState,
    kind: Int,
    index: Int,
) {
    val comment = entries[index] as CommentDto
    RoundPanel {
        HtmlText(comment.postTitle, fontWeight = FontWeight.Bold)
        HtmlText(comment.contentHtml.ifBlank { comment.content }, color = AppColors.textSecondary)
        TextButton(
            onClick = { scope.launch { CommentRequest(client, comment, reloadToken)(this) } },
            modifier = Modifier.testTag("comment-${comment.id}-delete"),
        ) { Text("删除") }
    }
}

/** The list's message; while the list is empty (kinds 7 and 1) a blank one says that it is. */
@Composable
fun MessageItem(kind: Int, message: MutableState<String>) {
    val empty = when (kind) {
        7 -> "暂无收藏"
        1 -> "暂无评论"
        else -> ""
    }
    HtmlText(message.value.ifBlank { empty }, color = AppColors.mutedText)
}

/** The next page's button: favourites (kind 1) or the user's comments (kind 0), appended to [items]. */
@Suppress("UNCHECKED_CAST")
@Composable
fun LoadMoreItem(
    kind: Int,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    loadingMore: MutableState<Boolean>,
    items: MutableState<List<*>>,
    message: MutableState<String>,
    page: MutableIntState,
    pageCount: MutableIntState,
    client: PatreonAuthClient,
) {
    LoadMoreButton(if (kind == 1) "favorites-load-more" else "comments-load-more", loading.value || loadingMore.value) {
        scope.launch {
            if (kind == 1) {
                PostsPageLoader(false, loading, loadingMore, client, page, items as MutableState<List<Any>>, pageCount, message)(this)
            } else {
                CommentsLoader(false, loading, loadingMore, client, page, items as MutableState<List<Any>>, pageCount, message).load()
            }
        }
    }
}
