/*
 * Renders one entry of a parsed download list as a full-width rounded card, with its name above a
 * smaller "kind · size" line. The caller owns the selection: it passes `selected` and both
 * callbacks, and the row only shows that state and forwards taps and long presses.
 */
package app.download

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/**
 * One picked-file row of a parsed download list: tap toggles, long press opens the entry; a
 * selected row takes the container colour.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContentSurface(item: ParsedDownloadEntry, index: Int, selected: Boolean, onTap: () -> Unit, onLongPress: () -> Unit) {
    // The test tag counts rows from one, so index 0 is tagged "parsed-download-entry-1".
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
        modifier = Modifier.fillMaxWidth().testTag("parsed-download-entry-${index + 1}")
            .combinedClickable(onClick = onTap, onLongClick = onLongPress),
    ) {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Text(item.name, style = MaterialTheme.typography.bodyMedium)
            // Kind and size each go through their own toDisplayText and are joined by a middle
            // dot.
            Text(
                "${item.kind.toDisplayText()} · ${item.sizeBytes.toDisplayText()}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
