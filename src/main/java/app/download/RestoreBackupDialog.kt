package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import app.api.SaveSlot
import app.theme.AppColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the dialog that restores a full backup ZIP ([uri]) into [backup]: the two options
 * (replace all saves, restore persistent data), confirm and cancel. Closing sets [dismissState] to
 * null.
 */
class RestoreBackupDialog(
    private val onRestore: CoroutineScope,
    private val backupInfo: MutableState<SaveBridgeInfo?>,
    private val cancelState: MutableState<SaveOperationResult?>,
    private val restoreStatus: MutableState<List<SaveSlot>?>,
    private val hintState: MutableState<Boolean>,
    private val showRestoreDialog: MutableState<Boolean>,
    private val isBusyFlag: MutableState<Boolean>,
    private val dismissState: MutableState<Uri?>,
    private val showDeleteDialog: MutableState<String>,
    private val context: Context,
    private val uri: Uri,
    private val backup: InstalledGame
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(p1: ColumnScope, p2: Composer, p3: Int) {
        // Uses the same 0x11 mask test as elsewhere. When it passes, nothing below runs.
        if ((p3 and 0x11) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
            return
        }
        p2.compose {
            Text("恢复完整备份", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(
                "在线恢复会先暂存备份，并在游戏下一次交互安全点执行。",
                Modifier.padding(top = 4.dp), AppColors.mutedText, style = MaterialTheme.typography.bodySmall,
            )
            // row: "delete existing saves" checkbox and label; only the first row gets a 10 dp top
            // padding
            Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(hintState.value, { hintState.value = it })
                Text("删除现有存档后恢复")
            }
            // row: "restore persistent data" checkbox and label. It is enabled only when the
            // bridge lists "deferred_restore"; no bridge info disables it.
            val deferred = backupInfo.value?.capabilities?.contains("deferred_restore") == true
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(showRestoreDialog.value, { showRestoreDialog.value = it }, enabled = deferred)
                Text("恢复 persistent 全局数据")
            }
            // Confirm needs three things: not busy, no pending operation in cancelState, and the
            // same "deferred_restore" feature as the checkbox.
            Button(
                onClick = {
                    dismissState.value = null
                    onRestore.launch(
                        block = restoreBackupWrapper(
                            isBusyFlag, context, backup, uri, hintState, showRestoreDialog, backupInfo,
                            cancelState, showDeleteDialog, restoreStatus,
                        ),
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("game-save-restore-confirm-button"),
                enabled = !isBusyFlag.value && cancelState.value == null && deferred,
            ) { Text("确认排队恢复") }
            TextButton(
                onClick = { dismissState.value = null },
                modifier = Modifier.fillMaxWidth().testTag("game-save-restore-cancel"),
            ) { Text("取消") }
        }
    }
}
