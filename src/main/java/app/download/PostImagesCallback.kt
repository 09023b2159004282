/*
 * Each call replaces resultState with an ImagePreviewState built from the given images, the chosen
 * index and the post's title.
 */
package app.download

import com.fenrotix.game.data.GamePostDto

class PostImagesCallback(
    private val post: GamePostDto,
    private val resultState: androidx.compose.runtime.MutableState<Any?>
) : (List<String>, Int) -> Unit {
    override fun invoke(images: List<String>, index: Int) {
        resultState.value = ImagePreviewState(images, index, this.post.title)
    }
}
