package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.theme.AppColors

// The two bodies of ParamsComposable: a field edited in place, and the dialog of a found update.

/** A labelled field with its save and cancel; while not [enabled] (a save running) nothing can be changed. */
@Composable
fun EditableRow(label: String, value: String, enabled: Boolean, onValueChange: (String) -> Unit, onSave: () -> Unit, onCancel: () -> Unit) {
    RoundPanel {
        ShowFieldEditor(value, label) { if (enabled) onValueChange(it) }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onCancel, Modifier.testTag("editable-row-cancel"), enabled) { Text("取消") }
            Button(onSave, Modifier.testTag("editable-row-save"), enabled) { Text("保存") }
        }
    }
}

/**
 * A found update: its version and changelog, [message] (the download's progress or failure) under
 * them, the [label]led download while [enabled], and a dismiss.
 */
@Composable
fun UpdateInfoDialog(update: UpdateInfo, label: String, message: String, enabled: Boolean, onDownload: () -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onDownload, Modifier.testTag("update-dialog-download"), enabled) { Text(label) } },
        dismissButton = { TextButton(onDismiss, Modifier.testTag("update-dialog-dismiss")) { Text("稍后") } },
        title = { Text("发现新版本 ${update.version}") },
        text = {
            androidx.compose.foundation.layout.Column {
                HtmlText(update.changelog)
                if (message.isNotBlank()) Text(message, color = AppColors.textSecondary)
            }
        },
    )
}
