/*
 * Draws one row of a parsed download listing: a file-type icon, the entry name, an optional line
 * with size and folder label, and a trailing control. Folders open through onOpen and files toggle
 * through onToggle. The card holds no state, so the caller supplies checked and must update it
 * from onToggle. Test tags number the rows from one.
 */
package app.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors

class DownloadEntryCard(
    private val entry: ParsedDownloadEntry,
    private val onOpen: () -> Unit,
    private val onToggle: () -> Unit,
    private val index: Int,
    private val checked: Boolean,
) {
    @Composable
    fun Content(scope: ColumnScope) {
        // Tapping anywhere on the row does the same as the trailing control; index 0 gets the tag
        // parsed-download-entry-1.
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = { if (entry.isFolder) onOpen() else onToggle() }).testTag("parsed-download-entry-${index + 1}").padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val ft = AppConstants.resolveFileType(entry)
            // An Unspecified tint keeps the drawable's own colors.
            Icon(painter = painterResource(ft.icon), contentDescription = ft.description, modifier = Modifier.size(26.dp), tint = Color.Unspecified)
            Spacer(Modifier.width(8.dp))
            // Weight 1 gives the text the leftover width, which keeps the trailing control at the
            // end of the row.
            Column(modifier = Modifier.weight(1f)) {
                // Long names get a slightly smaller font
                AppConstants.HtmlText(entry.name, fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 2, style = MaterialTheme.typography.bodyMedium.copy(fontSize = if (entry.name.length > 28) 13.sp else 14.sp, lineHeight = 16.sp))
                // Missing parts are skipped. A 0-byte file gives an empty string and no second
                // line, while a sized folder gives the formatted size, a dot separator and then
                // the folder label.
                val tags = buildList {
                    if (entry.sizeBytes > 0L) add(AppConstants.formatSize(entry.sizeBytes))
                    if (entry.isFolder) add("文件夹")
                }.joinToString(" · ")
                if (tags.isNotBlank()) AppConstants.HtmlText(tags, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            if (entry.isFolder) {
                IconButton(onClick = onOpen, modifier = Modifier.testTag("parsed-download-entry-${index + 1}-open"), content = IconContents.openFolderIcon)
            } else {
                // The new checked value is ignored; onToggle only signals the change, and the
                // caller decides what checked becomes.
                Checkbox(checked = checked, onCheckedChange = { onToggle() }, modifier = Modifier.size(40.dp).testTag("parsed-download-entry-${index + 1}-check"))
            }
        }
    }
}
