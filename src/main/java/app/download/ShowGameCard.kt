package app.download

import androidx.compose.runtime.Composable
import com.fenrotix.game.data.GamePostDto

/** A post of a list as the feed's card ([large] the list layout's card); a tap hands the post to [onAction]. */
@Composable
fun showGameCard(post: GamePostDto, onAction: (GamePostDto) -> Unit, large: Boolean) = HomePostItem(post, { onAction(post) }, large)
