/*
 * Holds a nullable post together with two scroll position integers.
 */
package app.download

import com.fenrotix.game.data.GamePostDto

data class DetailScreenCache(
    val post: GamePostDto?,
    val scrollIndex: Int,
    val scrollOffset: Int,
)
