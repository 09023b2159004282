/*
 * Renders the Patreon membership card in a lazy list: a clickable header with an icon, a status
 * line and a chevron, and below it a details section shown only while expanded. The class holds
 * the provider data, services, callbacks and shared Compose states the details need; Item wraps
 * Content in RoundPanel, and Content reads provider.bound and provider.active to pick the status
 * text and colour. Because expanded is a fixed constructor value, the panel only opens or closes
 * when it is rebuilt with a new value.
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
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.AccentColor
import app.theme.MutedColor
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

class PatreonMembershipPanel(
    private val userState: MutableState<Boolean>,
    private val expanded: Boolean,
    private val provider: MembershipProviderDto,
    private val defaultTierName: String,
    private val scope: CoroutineScope,
    private val membershipService: PatreonAuthClient,
    private val onAction: (PatreonAuthBridge.AuthAction) -> Unit,
    private val onToggle: () -> Unit,
    private val userId: String,
    private val context: Context,
    private val dialogState: MutableIntState,
    private val openState: MutableState<Boolean>,
) {

    // List item that wraps the Patreon panel in a RoundPanel
    @Composable
    fun LazyItemScope.Item() {
        RoundPanel { Content() }
    }

    // Header row that toggles the details, followed by the animated details section
    @Composable
    fun ColumnScope.Content() {
        // Remembered against userState and expanded, so the click handler is recreated only when
        // either changes; the trailing 2 is passed through unchanged.
        val toggle = remember(userState, expanded) { ToggleStateAction(expanded, userState, 2) }
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = toggle).testTag("user-patreon-toggle"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(42.dp).clip(MaterialTheme.shapes.small).background(AccentColor),
                contentAlignment = Alignment.Center,
            ) {
                Icon(painterResource(2130968603), null, Modifier.size(26.dp), tint = Color.White)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the leftover width, pushing the chevron to the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text("Patreon 会员", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // Bound and active shows the tier, or defaultTierName when tierName is blank;
                // bound but inactive shows an account-bound note; unbound shows a not-yet-bound
                // note even if active is set.
                val tierName = if (provider.bound && provider.active) {
                    provider.tierName.ifBlank { defaultTierName }
                } else if (provider.bound) {
                    "账号已绑定"
                } else {
                    "尚未绑定账号"
                }
                // The accent colour marks only a bound, active membership; every other state is
                // muted.
                val tierColor = if (provider.bound && provider.active) AccentColor else MutedColor
                Text(tierName, color = tierColor, style = MaterialTheme.typography.bodySmall)
            }
            // The chevron turns 180 degrees when expanded, and its description switches between
            // the collapse and expand labels.
            Icon(
                painterResource(2130968605),
                contentDescription = if (expanded) "收起" else "展开",
                modifier = Modifier.size(20.dp).rotate(if (expanded) 180f else 0f),
                tint = MutedColor,
            )
        }
        // Grows down from the top edge while fading in and shrinks back toward it while fading
        // out, so the header stays put.
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(expandFrom = Alignment.Top) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Top) + fadeOut(),
        ) {
            // Receives every constructor value except userState and expanded, but positionally in
            // a different order: defaultTierName comes after onAction here.
            MembershipProviderDetails(
                provider,
                scope,
                membershipService,
                onAction,
                defaultTierName,
                onToggle,
                userId,
                context,
                dialogState,
                openState,
            )
        }
    }
}
