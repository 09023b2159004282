package app.download

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The detail page's "收藏" click: toggles the post's favourite on the server in [scope]. */
class FavoriteToggleAction(
    private val scope: CoroutineScope,
    private val session: PatreonAuthClient,
    private val post: GamePostDto,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch { ToggleFavoriteCoroutine(messageState, session, post)(this) }
    }
}

/** Label of the favourite button. */
@Composable
fun FavoriteButtonLabel() {
    Text("收藏")
}
