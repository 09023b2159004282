package app.download

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import app.image.RemoteImage
import com.fenrotix.game.data.GamePostDto

// The items that ComposeActionHandler (kind 1) lists for a post: its cover, then each part of its body.

/** The post's cover across the list's width. */
@Composable
fun LazyItemScope.PostCoverItem(cover: String, game: GamePostDto) {
    RemoteImage(cover, game.title, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp)))
}

/** One part of the post's body ([detailBlocks]) in its own rounded panel. */
@Composable
fun LazyItemScope.PostItemContent(chapter: Any?, game: GamePostDto) {
    // The list keeps no image preview of its own: the pager's click state stays with the item
    val preview = remember { mutableStateOf<Any?>(null) }
    postBodyContent(listOf(chapter as DetailBlock), game, preview)(this)
}
