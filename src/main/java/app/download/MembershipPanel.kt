/*
 * Draws a collapsible local membership card made of a header row and an animated body below it.
 * The header holds an icon, a title, a status line and a rotating arrow. One class serves both
 * roles, chosen by kind. A nonzero kind wraps everything in a RoundPanel and creates a kind 0 copy
 * with the same arguments, whose Content draws the header and body in the panel's column. Tapping
 * the header writes the negation of the expanded snapshot into expandedState, so the caller must
 * pass the new value back as expanded for the card to toggle.
 */
package app.download

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import com.fenrotix.game.R
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.AccentColor
import app.theme.MutedColor
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto

/**
 * expanded is a plain snapshot passed alongside expandedState; drawing reads only the Boolean, and
 * clicks write only the state.
 */
class MembershipPanel(
    val expandedState: MutableState<Boolean>,
    val expanded: Boolean,
    val membership: MembershipProviderDto,
    val user: UserDto,
    val context: Context,
    val statusState: MutableState<String>,
    val levelState: MutableState<String?>,
    val extraState: MutableState<Boolean>,
    val kind: Int
) {

    // kind 0 draws the panel body inside a RoundPanel; any other kind is the list item holding that RoundPanel
    @Composable
    fun Content(scope: Any) {
        if (kind == 0) {
            // The cast throws for anything other than a ColumnScope, and ItemContent supplies its
            // RoundPanel lambda receiver here.
            with(scope as ColumnScope) { RoundPanelContent() }
        } else {
            ItemContent()
        }
    }

    @Composable
    fun ItemContent() {
        RoundPanel {
            // Every argument is forwarded unchanged, so the inner kind 0 instance sees the same
            // states and snapshot as this one.
            MembershipPanel(expandedState, expanded, membership, user, context, statusState, levelState, extraState, 0)
                .Content(this)
        }
    }

    @Composable
    private fun ColumnScope.RoundPanelContent() {
        // The whole header row acts as the toggle, not just the arrow.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { expandedState.value = !expanded }
                .testTag("user-local-membership-toggle"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(42.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color(0xFFFFF2D6), RectangleShape),
                contentAlignment = Alignment.Center
            ) {
                // Unspecified tint keeps the drawable's own colours on the pale square background.
                Icon(
                    painter = painterResource(2130968607),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.Unspecified
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all width left after the icon box, the spacer and
            // the arrow.
            Column(Modifier.weight(1f)) {
                Text(
                    text = "本地会员",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Picks one of three texts. An active membership shows its tier name, or the label
                // for user.localLevel when that name is blank. An inactive but bound one shows the
                // expired text, and anything else shows the not-yet-opened text.
                val status = if (membership.active) membership.tierName.ifBlank { AppConstants.tierLabel(user.localLevel) }
                else if (membership.bound) "已到期" else "尚未开通"
                Text(
                    text = status,
                    color = if (membership.active) AccentColor else MutedColor,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            val panelAction = if (expanded) "收起" else "展开"
            // The same drawable points down when collapsed and is turned 180 degrees when
            // expanded, and its content description names the action a tap would take.
            Icon(
                painter = painterResource(R.drawable.ic_arrow_down),
                contentDescription = panelAction,
                modifier = Modifier
                    .size(20.dp)
                    .rotate(if (expanded) 180.0f else 0.0f),
                tint = MutedColor
            )
        }
        // The body grows from the top edge and shrinks back toward it while fading, so it unfolds
        // beneath the header.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
        ) {
            membershipContent(expanded, membership, user, context, statusState, levelState, extraState)
        }
    }
}
