package app.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.fenrotix.game.data.GamePostDto

/**
 * Lazy list item that shows the card of the game post at the given index.
 */
private class GamePostItemContent(
    private val items: List<GamePostDto>,
    private val onAction: (GamePostDto) -> Unit,
    private val selected: Boolean,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // The index comes from the lazy list and must be below items.size, or the lookup throws.
        val dto = items[index]
        composer.compose { showGameCard(dto, onAction, selected) }
    }
}
