/*
 * Implements the top bars' slot contents as hand-written Compose function objects. Each one is
 * invoked with the composer and the changed flags, and takes the same two steps. It first checks
 * the flags and the composer's skipping state, and may jump to the group end. Otherwise it
 * composes its content. The title slots are Function2s. The action slots are Function3s that also
 * receive the bar's RowScope, which they do not use. IconButtonContent adds no code of its own: it
 * delegates to a TopBarNavigationIcon with enabled fixed to true.
 */
package app.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import app.theme.AppColors
import com.fenrotix.game.R
import com.fenrotix.game.data.UserDto

// The slots of the top bars that TitledSection and UserPostComposable build: title, back button, actions.

/** A top bar's title on one line. */
class StringContent(private val text: String, private val kind: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The body is skipped only when the low two bits equal 2 and the composer allows skipping.
        // For example, changed = 2 skips, while changed = 3 or 0 composes the text.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.compose { Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis) }
    }
}

/** The title with the signed-in user's name under it. */
class TopBarTitleContent(private val title: String, private val user: UserDto?, private val kind: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Uses the same skip check as StringContent. When not skipped, the title and the optional
        // name are stacked in a column.
        composer.compose {
            Column {
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A null user leaves only the title line.
                if (user != null) Text(user.name, color = AppColors.mutedText, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
    }
}

/** The back button of a top bar. */
class TopBarNavigationIcon(private val kind: Int, private val onClick: () -> Unit, private val enabled: Boolean) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Same skip check as the title slots. The button's enabled value is fixed when the object
        // is built, so a change needs a new instance.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.compose {
            // The "top-back" tag lets tests find this button. IconButtonContent's instances carry
            // the same tag.
            IconButton(onClick, Modifier.testTag("top-back"), enabled) { Icon(painterResource(R.drawable.ic_back), "返回") }
        }
    }
}

/** TitledSection's back button: always enabled. */
class IconButtonContent(kind: Int, onClick: () -> Unit) : Function2<Composer, Int, Unit> by TopBarNavigationIcon(kind, onClick, true)

/** TitledSection's action: a refresh button, enabled while [enabled]. */
class ActionButtons(private val kind: Int, private val onClick: () -> Unit, private val enabled: Boolean) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Mask 17 keeps bits 0 and 4 and leaves bits 1–3 out, so the RowScope's flags do not
        // affect skipping. For example, changed = 16 may skip, and changed = 17 always composes.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.compose {
            // The refresh icon is the ic_retry drawable. TopBarActions' secondary button uses the
            // same drawable.
            IconButton(onClick, Modifier.testTag("top-refresh"), enabled) { Icon(painterResource(R.drawable.ic_retry), "刷新") }
        }
    }
}

/** UserPostComposable's actions: the labelled action and a second one beside it, both enabled while [enabled]. */
class TopBarActions(
    private val label: String,
    private val onAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val enabled: Boolean,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Uses the same mask 17 test as ActionButtons.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.compose {
            TextButton(onAction, Modifier.testTag("top-action"), enabled) { Text(label) }
            // A single [enabled] flag governs both buttons, so they are always enabled or disabled
            // together.
            IconButton(onSecondaryAction, Modifier.testTag("top-secondary-action"), enabled) { Icon(painterResource(R.drawable.ic_retry), "刷新") }
        }
    }
}
