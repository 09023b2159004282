package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.api.SaveOperationResult
import app.config.VpnConfig

/**
 * The import dialog's next step: closes it and hands [slotName] to the controller's confirmation,
 * whose go-ahead (LoadPostAction) imports [sourceUri] there through ArchiveImporter; a queued import
 * lands in [targetSave], which the saves screen follows. [selectedIndex] is the caller's and stays as it is.
 */
fun startSaveImport(
    sourceUri: Uri,
    slotName: String,
    visible: MutableState<Boolean>,
    controller: VpnConfig,
    invalid: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    context: Context,
    saveRepository: InstalledGame,
    selectedIndex: MutableState<Int>,
    targetSave: MutableState<SaveOperationResult?>,
) {
    if (invalid.value || loading.value) return
    visible.value = false
    controller.confirm.value = slotName
}

/** A number picker: the label, − and + within [range], and the value between them. */
@Composable
fun showStartupPage(
    label: String,
    page: Int,
    range: IntRange,
    valueText: (Int) -> String,
    onPageChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    testTag: String,
) {
    Row(modifier.testTag(testTag), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), maxLines = 1, style = MaterialTheme.typography.bodyMedium)
        TextButton({ onPageChange(page - 1) }, Modifier.testTag("$testTag-minus"), enabled = page > range.first) { Text("−") }
        Text(valueText(page), Modifier.testTag("$testTag-value"))
        TextButton({ onPageChange(page + 1) }, Modifier.testTag("$testTag-plus"), enabled = page < range.last) { Text("+") }
    }
}
