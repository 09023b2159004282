/*
 * Renders a panel listing missing system permissions, each with its own grant button, and tells
 * the user that grants take effect after an app restart. The list is only read. Pressing a button
 * hands that issue to onGrant, and removing the issue after a grant is left to the caller, which
 * recomposes the panel with the new list.
 */
package app.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.SecondaryTextColor
import java.util.Locale

@Composable
internal fun PermissionPanel(
    missingPermissions: List<GamePermissionIssue>,
    onGrant: (GamePermissionIssue) -> Unit
) {
    RoundPanel {
        Text(
            text = "需要补充系统权限",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // An empty list is treated as every permission already granted, so only the restart hint
        // is shown and no rows are drawn.
        if (missingPermissions.isEmpty()) {
            Text(
                "权限已获取，请重启 App 后生效。",
                modifier = Modifier.padding(top = 6.dp),
                color = SecondaryTextColor,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Text(
                "部分权限未放行，完成授权后请重启 App 生效。",
                modifier = Modifier.padding(top = 6.dp),
                color = SecondaryTextColor,
                style = MaterialTheme.typography.bodySmall,
            )
            missingPermissions.forEach { issue ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Locale.ROOT keeps the tag the same on devices whose language changes casing
                    // rules, so UI tests can find each button by its action name.
                    val permissionNodeTag = "game-permission-${issue.action.name.lowercase(Locale.ROOT)}"
                    // Weight 1 lets the text column take the width left over after the button, so
                    // long details wrap instead of pushing the button off screen.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = issue.title,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            issue.detail,
                            modifier = Modifier.padding(top = 2.dp),
                            color = SecondaryTextColor,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Button(
                        onClick = { onGrant(issue) },
                        modifier = Modifier.padding(start = 10.dp).testTag(permissionNodeTag)
                    ) {
                        Text("授权")
                    }
                }
            }
        }
    }
}
