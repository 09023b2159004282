/*
 * A single function object whose behaviour depends on action. 0 stores trimmed text in one state
 * and clears two others. 1 adds a post's cover and chapter items to a lazy list. Any other value
 * swaps the painter inside an image loading or error state. The three constructor slots hold
 * different types for each action and are cast unchecked where they are used. A caller must
 * therefore pass values that match the chosen action, or a ClassCastException is thrown.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.painter.Painter
import coil3.compose.AsyncImagePainter
import coil3.request.NullRequestDataException
import com.fenrotix.game.data.GamePostDto

class ComposeActionHandler(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val action: Int,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        when (action) {
            0 -> {
                val value = input as String
                val cleaned = value.trim()
                (primary as MutableState<String>).value = cleaned
                (secondary as MutableState<String>).value = ""
                (tertiary as MutableState<String>).value = ""
                return Unit
            }
            1 -> {
                val scope = input as LazyListScope
                val cover = primary as String?
                val game = tertiary as GamePostDto
                // A null cover adds no header item, but the chapters are still listed.
                if (cover != null) {
                    scope.item { PostCoverItem(cover, game) }
                }
                val chapters = secondary as List<*>
                // Adds one list item per chapter, and each item is given the same post.
                scope.items(chapters) { chapter -> PostItemContent(chapter, game) }
                return Unit
            }
            else -> {
                val state = input as AsyncImagePainter.State
                var result: AsyncImagePainter.State = state
                when (state) {
                    is AsyncImagePainter.State.Loading -> {
                        // If the placeholder is non-null, the Loading state is rebuilt with that
                        // painter. If it is null, the incoming state is returned unchanged.
                        val placeholder = primary as Painter?
                        result = if (placeholder != null) AsyncImagePainter.State.Loading(placeholder) else state
                    }
                    is AsyncImagePainter.State.Error -> {
                        val requestResult = state.result
                        // The painter depends on the cause. NullRequestDataException uses
                        // secondary, and any other throwable uses tertiary. Both keep the original
                        // request result, and a null painter leaves the state unchanged.
                        result = when (requestResult.throwable) {
                            is NullRequestDataException -> {
                                val fallback = secondary as Painter?
                                if (fallback != null) AsyncImagePainter.State.Error(fallback, requestResult) else state
                            }
                            else -> {
                                val error = tertiary as Painter?
                                if (error != null) AsyncImagePainter.State.Error(error, requestResult) else state
                            }
                        }
                    }
                    else -> {}
                }
                // Success and Empty states fall through the when untouched and are returned as
                // they came in.
                return result
            }
        }
    }
}
