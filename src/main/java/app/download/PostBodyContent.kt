/*
 * Builds the body of a post detail screen as a lazy-list item. The blocks appear inside
 * LinkUtils.RoundPanel in list order, with a 12 dp spacer before every block but the first. HTML
 * blocks go to a web view, and image blocks go to a preview pager labelled with the post's title.
 */
package app.download

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenrotix.game.data.GamePostDto

internal fun postBodyContent(
    items: List<DetailBlock>,
    post: GamePostDto,
    navigator: MutableState<Any?>
): @Composable LazyItemScope.() -> Unit = {
    LinkUtils.RoundPanel {
        items.forEachIndexed { index, item ->
            if (index > 0) {
                Spacer(Modifier.height(12.dp))
            }
            when (item) {
                is DetailHtmlBlock -> LinkUtils.PageWebView(item.html)
                is DetailImagePreviewBlock -> {
                    val images = item.images
                    val title = post.title
                    // The click callback is remembered with post as its key, so recompositions
                    // reuse it and a new one is built only when post changes.
                    val onImageClick = remember(post) { PostImagesCallback(post, navigator) }
                    LinkUtils.imagePreviewPager(images, title, onImageClick)
                }
            }
        }
    }
}
