/*
 * Draws a VPN traffic summary from values the caller has already computed: the plan name, used
 * traffic against the limit, a progress bar and the amount remaining today. The panel does no
 * arithmetic itself; progressFraction and remainingBytes are shown as given. The unlimited flag,
 * when true, marks the quota as reached: it turns the figures and the bar to the error color and
 * replaces the remaining-amount line with the limit-reached message.
 */
package app.download

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.download.AppConstants.formatSize
import app.theme.ErrorColor
import app.theme.MutedTextColor

/**
 * A trafficLimit at or below zero is treated as having no limit, which changes the usage line and
 * hides the bar section.
 */
class TrafficUsagePanel(
    private val planName: String,
    private val trafficLimit: Long,
    private val trafficUsed: Long,
    private val unlimited: Boolean,
    private val progressFraction: Float,
    private val remainingBytes: Long
) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            "VPN 流量使用情况",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(Modifier.height(8.dp))
        Text("套餐：".plus(planName), color = MutedTextColor)
        Spacer(Modifier.height(10.dp))
        // With a positive limit the line reads used / limit, both formatted by formatSize.
        // Otherwise it reads the used amount followed by / 不设限.
        val usageText = if (trafficLimit > 0L) {
            "${formatSize(trafficUsed)} / ${formatSize(trafficLimit)}"
        } else {
            "${formatSize(trafficUsed)} / 不设限"
        }
        Text(
            usageText,
            color = if (unlimited) ErrorColor else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
        // The bar and the remaining-amount line are shown only for a positive limit, so
        // progressFraction and remainingBytes are not displayed otherwise.
        if (trafficLimit > 0L) {
            Spacer(Modifier.height(8.dp))
            LinearProgressIndicator(
                progress = { progressFraction },
                modifier = Modifier.fillMaxWidth(),
                color = if (unlimited) ErrorColor else MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (unlimited) "每日 VPN 流量已达上限"
                else "今日剩余 ${formatSize(remainingBytes)}",
                color = if (unlimited) ErrorColor else MutedTextColor
            )
        }
        Spacer(Modifier.height(6.dp))
        // The footer is fixed text and appears for every plan, whatever the values passed in.
        Text(
            "赞助用户 20 GB/天，超级会员 50 GB/天",
            color = MutedTextColor,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
