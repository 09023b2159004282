/*
 * Draws a collapsible membership card: a clickable header row with an icon tile, a title, a status
 * line and a chevron, with a MembershipSection below it that animates in only while expanded is
 * true. A click writes the inverse of the expanded parameter into expandedState, so the caller
 * must read that state and pass it back as expanded on the next composition for the card to open
 * or close. Render decides where the card sits: directly in a column, or wrapped as a lazy list
 * item.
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
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.AccentColor
import app.theme.SecondaryTextColor
import com.fenrotix.game.data.MembershipProviderDto
import kotlinx.coroutines.CoroutineScope

class AifadianMembershipPanel(
    val expandedState: MutableState<Boolean>,
    val expanded: Boolean,
    val membership: MembershipProviderDto,
    val defaultTierName: String,
    val colors: CoroutineScope,
    val updateService: PatreonAuthClient,
    val onToggle: (Any?) -> Unit,
    val context: Context,
    val toggleState: MutableState<Boolean>,
    val tierState: MutableState<String>,
    val index: Int
) {
    // index 0 renders the panel body, any other value wraps it in a list item.
    @Composable
    fun Render(receiver: Any) {
        when (index) {
            // The cast must match index: passing a LazyItemScope with index 0, or a ColumnScope
            // with any other index, throws ClassCastException.
            0 -> (receiver as ColumnScope).Content()
            else -> (receiver as LazyItemScope).Item()
        }
    }

    @Composable
    fun ColumnScope.Content() {
        // Keying remember on expanded rebuilds the handler whenever expanded changes; a handler
        // kept from an earlier composition would keep writing the same stale value, such as true
        // after the card has already opened.
        val onClick = remember(expandedState, expanded) { { expandedState.value = !expanded } }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .testTag("user-aifadian-toggle"),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color(0xFFF2EDFF)),
                contentAlignment = Alignment.Center
            ) {
                // Color.Unspecified leaves the painter's own colors untinted, unlike the chevron
                // below.
                Icon(
                    painter = painterResource(2130968618),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.Unspecified
                )
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the remaining width, which keeps the chevron at the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "爱发电会员",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // Bound and active shows the tier name, or defaultTierName when that name is blank
                // (a tier name of only spaces shows the default); bound but inactive shows the
                // bound label; unbound shows the not-bound label.
                val tierName = if (membership.bound && membership.active) {
                    val name = membership.tierName
                    if (name.isBlank()) defaultTierName else name
                } else if (membership.bound) {
                    "账号已绑定"
                } else {
                    "尚未绑定账号"
                }
                // The accent color is used only for an active, bound membership; every other state
                // uses the secondary text color.
                Text(
                    tierName,
                    color = if (membership.bound && membership.active) AccentColor else SecondaryTextColor,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The chevron turns 180 degrees while expanded, and its description switches between
            // the collapse and expand labels.
            Icon(
                painter = painterResource(2130968605),
                contentDescription = if (expanded) "收起" else "展开",
                modifier = Modifier
                    .size(20.dp)
                    .rotate(if (expanded) 180f else 0f),
                tint = SecondaryTextColor
            )
        }
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut()
        ) {
            MembershipSection(expanded, membership, colors, updateService, onToggle, context, toggleState, tierState)
        }
    }

    @Composable
    fun LazyItemScope.Item() {
        AppConstants.RoundPanel {
            Content()
        }
    }
}
