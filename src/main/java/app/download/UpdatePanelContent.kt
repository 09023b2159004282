/*
 * Renders the update card as a lazy-list item. It shows a header row with a check button, the
 * current and latest versions, an optional status line, and two controls that open updateUrl
 * through openUrlAction. All state comes from the caller. The panel only reads its parameters and
 * reports taps on the check button through onCheckClick.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.theme.AccentColor
import app.theme.StatusOkColor

/** List item with the update section: check button, versions, status and download page link. */
@Composable
internal fun LazyItemScope.UpdatePanelContent(
    currentVersion: String,
    latestVersion: String,
    statusText: String,
    context: Context,
    updateUrl: String,
    isUpdateAvailable: Boolean,
    onCheckClick: () -> Unit,
) {
    RoundPanel {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the leftover width, which pushes the check button to the right edge
            // of the row.
            Text(
                text = "更新",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            // When isUpdateAvailable is true, the button is disabled and shows a spinner instead
            // of the refresh icon, so a second check can't be started from here.
            IconButton(
                onClick = onCheckClick,
                modifier = Modifier.testTag("user-check-update"),
                enabled = !isUpdateAvailable,
            ) {
                if (isUpdateAvailable) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp))
                } else {
                    Icon(Icons.Default.Refresh, contentDescription = "检查更新")
                }
            }
        }

        // Both version strings are shown exactly as passed in, with no formatting or comparison
        // here.
        LinkUtils.LabeledValue(label = "当前版本", value = currentVersion)
        LinkUtils.LabeledValue(label = "最新版本", value = latestVersion)

        // The status line appears only for non-blank text. Any text containing 失败 is drawn in
        // AccentColor, and everything else in StatusOkColor.
        if (statusText.isNotBlank()) {
            Text(
                text = statusText,
                style = MaterialTheme.typography.bodySmall,
                color = if (statusText.contains("失败")) AccentColor else StatusOkColor,
                modifier = Modifier.padding(top = 6.dp),
            )
        }

        // The URL itself is shown underlined and clickable. Its handler is remembered, so it is
        // rebuilt only when context or updateUrl changes.
        Text(
            text = updateUrl,
            style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.Underline),
            color = AccentColor,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .clickable(onClick = remember(context, updateUrl) { openUrlAction(context = context, url = updateUrl) })
                .testTag("user-update-page-link"),
        )
        // This button runs the same open action as the link above, remembered under the same two
        // keys.
        Button(
            onClick = remember(context, updateUrl) { openUrlAction(context = context, url = updateUrl) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .testTag("user-open-update-page"),
        ) {
            Text("打开下载页面")
        }
    }
}

/** A click handler that opens [url] in a browser tab. */
private fun openUrlAction(context: Context, url: String): () -> Unit = { UriOpenAction(context, url, 0).invoke() }
