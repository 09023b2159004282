/*
 * Draws a game detail list item: a favorite button and a download button side by side, with a
 * message line under them. It is a function object that takes the item scope, composer and change
 * flags. Both click actions write into messageState, so any text they leave there is drawn by
 * DrawLabel on the next composition.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope

internal class GameDetailActionsItem(
    private val scope: CoroutineScope,
    private val session: PatreonAuthClient,
    private val post: GamePostDto,
    private val isFavoriteOn: Boolean,
    private val isDownloadable: Boolean,
    private val favoriteState: MutableState<Boolean>,
    private val downloadState: MutableState<Boolean>,
    private val onFavoriteClick: () -> Unit,
    private val messageState: MutableState<String>,
    private val onDownloadClick: MutableState<Boolean>,
    private val onDetailClick: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, intValue: Int) {
        // The content is skipped only when the flags masked with 0x11 equal 16 and the composer
        // can skip. For example, 0x10 with skipping true goes to skipToGroupEnd, while 0x11
        // redraws.
        if ((intValue and 0x11) != 16 || !composer.skipping) {
            composer.compose { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The favorite action is remembered with scope, session and post as keys only,
                    // so a new messageState with the same keys keeps the earlier action.
                    OutlinedButton(
                        onClick = remember(scope, session, post) { FavoriteToggleAction(scope, session, post, messageState) },
                        modifier =
                            Modifier.weight(1f).testTag("detail-favorite"),
                        enabled = true,
                        content = { FavoriteButtonLabel() }
                    )
                    // The download button is enabled only when isFavoriteOn and isDownloadable are
                    // both true. Its action is rebuilt when either flag or the listed states
                    // change. In the call, favoriteState is passed as loading, downloadState as
                    // note, onDownloadClick as options, onDetailClick as methodsShown and
                    // onFavoriteClick as onComplete.
                    Button(
                        onClick =
                            remember(isFavoriteOn, isDownloadable, scope, session, post, favoriteState, downloadState, onFavoriteClick) {
                                DownloadStartAction(scope, messageState, favoriteState, downloadState, onDownloadClick, onDetailClick, session, post, onFavoriteClick, isFavoriteOn, isDownloadable)
                            },
                        modifier =
                            Modifier.weight(1f).testTag("detail-download"),
                        enabled = isFavoriteOn && isDownloadable,
                        content = { DownloadButtonLabel(isFavoriteOn, isDownloadable).invoke(this, currentComposer, 0) }
                    )
                }
                // A blank or whitespace-only message draws no label.
                if (messageState.value
                        .isNotBlank()
                ) {
                    DrawLabel(messageState.value, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
                }
            } }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/** The detail page's download action: [DownloadOptionAction], which the detail page's own button runs, on these states. */
internal class DownloadStartAction(
    scope: CoroutineScope,
    message: MutableState<*>,
    loading: MutableState<*>,
    note: MutableState<*>,
    options: MutableState<*>,
    methodsShown: MutableState<*>,
    client: PatreonAuthClient,
    post: GamePostDto,
    onComplete: () -> Unit,
    available: Boolean,
    member: Boolean,
) : () -> Unit {
    /**
     * The wrapped action is built once per instance with the constructor arguments in the same
     * order, so each click reuses it.
     */
    private val action = DownloadOptionAction(scope, message, loading, note, options, methodsShown, client, post, onComplete, available, member)

    override fun invoke() {
        action.invoke()
    }
}

/** A message block under the actions, as the detail page's download part draws it ([MessageBlock]). */
@androidx.compose.runtime.Composable
fun DrawLabel(text: String, modifier: Modifier = Modifier) = MessageBlock(text, modifier)
