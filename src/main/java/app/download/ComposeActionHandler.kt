package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.GamePostDto

class ComposeActionHandler(
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val action: Int,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        // action decides what input and the three captured values mean. A wrong type throws
        // ClassCastException.
        when (action) {
            0 -> {
                val value = input as String
                // Stores the trimmed text and clears the other two states.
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
                // The cover item is added only when a cover exists. Chapters always follow, one
                // item each.
                if (cover != null) {
                    scope.item { PostCoverItem(cover, game) }
                }
                val chapters = secondary as List<*>
                scope.items(chapters) { chapter -> PostItemContent(chapter, game) }
                return Unit
            }
            else -> {
                val state = input as x1.h_2
                var result: x1.h_2 = state
                // Any other state, or a null replacement value, is returned unchanged.
                when (state) {
                    is x1.f_2 -> {
                        val placeholder = primary as i0.b_2?
                        result = if (placeholder != null) x1.f_2(placeholder) else state
                    }
                    is x1.e_2 -> {
                        val requestResult = state.b
                        result = when (requestResult.c) {
                            is G1.l_2 -> {
                                val fallback = secondary as i0.b_2?
                                if (fallback != null) x1.e_2(fallback, requestResult) else state
                            }
                            else -> {
                                val error = tertiary as i0.b_2?
                                if (error != null) x1.e_2(error, requestResult) else state
                            }
                        }
                    }
                }
                return result
            }
        }
    }
}
