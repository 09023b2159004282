package app.download

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import app.api.SaveBridgeInfo
import app.config.VpnConfig
import app.api.SaveOperationResult
import app.api.SaveSlot
import app.image.RemoteImage
import app.theme.AppColors
import com.fenrotix.game.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The save management of one game (the saves route): the bridge's state (SaveManagerContent), the
 * slots with export and delete, and full backups (export, restore). Queued operations are polled
 * until the game has run them.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun HomeContent(padding: PaddingValues, game: InstalledGame) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember(game) { mutableStateOf(true) }
    val recoverable = remember(game) { mutableStateOf(false) }
    val bridge = remember(game) { mutableStateOf<SaveBridgeInfo?>(null) }
    val reloadSlots = remember(game) { mutableStateOf(false) }
    val busy = remember(game) { mutableStateOf(false) }
    val message = remember(game) { mutableStateOf("") }
    val pending = remember(game) { mutableStateOf<SaveOperationResult?>(null) }
    val slots = remember(game) { mutableStateOf<List<SaveSlot>>(emptyList()) }
    val slotStatus = remember(game) { mutableStateOf<String?>(null) }
    val restoreUri = remember(game) { mutableStateOf<Uri?>(null) }
    val replaceAll = remember(game) { mutableStateOf(false) }
    val restorePersistent = remember(game) { mutableStateOf(false) }
    val selected = remember(game) { mutableStateOf(emptySet<String>()) }
    val deleteConfirm = remember(game) { mutableStateOf<SaveSlot?>(null) }
    val refresh = remember(game) { RefreshSaveAction(scope, loading, message, recoverable, context, game, bridge, reloadSlots) }
    // Back from the game (launched to register or run a queued operation): its state again
    val gameLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { refresh() }
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri != null) scope.launch { BackupExporter(busy, context, game, uri, message).export() }
    }
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { restoreUri.value = it }
    // Importing a .save: the picked file, then its page and position, then the import's progress and result
    val importUri = remember(game) { mutableStateOf<Uri?>(null) }
    val importVisible = remember(game) { mutableStateOf(false) }
    val importPage = remember(game) { mutableIntStateOf(1) }
    val importPosition = remember(game) { mutableIntStateOf(1) }
    val importInvalid = remember(game) { mutableStateOf(false) }
    val importLoading = remember(game) { mutableStateOf(false) }
    val importMessage = remember(game) { mutableStateOf("") }
    val importState = remember(game) { mutableStateOf<SaveImportDialogState?>(null) }
    val importIndex = remember(game) { mutableStateOf(0) }
    val importConfirm = remember(game) { mutableStateOf<String?>(null) }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            importUri.value = uri
            importMessage.value = "选择要导入的存档页和页内位置"
            importVisible.value = true
        }
    }
    LaunchedEffect(game) { refresh() }
    // The load runs in the screen's scope: the flag it clears restarts this effect without cancelling it
    LaunchedEffect(reloadSlots.value) {
        if (reloadSlots.value) {
            (DataRefreshCoroutine(scope, slots, selected, busy, context, game, slotStatus, reloadSlots, null) as suspend CoroutineScope.() -> Unit)()
        }
    }
    LaunchedEffect(pending.value) {
        slotOperation(pending, context, game, slotStatus, slots, selected)
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            SaveManagerContent(context, game, gameLauncher, scope, loading, recoverable, bridge, reloadSlots, busy, message, pending, 1)
                .invoke(this, currentComposer, 0)
        }
        val info = bridge.value
        if (info != null) {
            slotStatus.value?.let { status -> item { Text(status, color = AppColors.mutedText) } }
            items(slots.value, key = { it.slotId }) { slot ->
                RoundPanel { SlotRow(slot, info, scope, context, busy, pending, message, deleteConfirm) }
            }
            if (info.capabilities.contains("import_slot")) {
                item {
                    OutlinedButton(
                        onClick = MimeTypePickerLambda(importLauncher, 1) as () -> Unit,
                        modifier = Modifier.fillMaxWidth().testTag("game-save-import"),
                        enabled = !busy.value && !importLoading.value && pending.value == null,
                    ) { Text("导入新存档") }
                }
            }
            backupAccountContent(info, SaveBackupController(game), exportLauncher, restoreLauncher, busy, pending)
        }
    }
    val importSource = importUri.value
    if (importVisible.value && importSource != null) {
        val slotName = "${importPage.intValue}-${importPosition.intValue}"
        Dialog(onDismissRequest = { importVisible.value = false }) {
            Card {
                Column(Modifier.padding(20.dp)) {
                    ImportSaveSlotDialog(
                        slotName, slots.value.any { it.slotId == slotName }, VpnConfig(scope, importState, slots, importConfirm), context, game,
                        importIndex, pending, importSource, importMessage, importPage, importPosition, importInvalid,
                        importVisible, importLoading,
                    ).invoke(this, currentComposer, 0)
                }
            }
        }
    }
    // The import's last step: the chosen slot, overwritten when it holds a save
    importConfirm.value?.let { slotName ->
        AlertDialog(
            onDismissRequest = { importConfirm.value = null },
            title = { Text("导入新存档") },
            text = { Text("目标：$slotName.save") },
            confirmButton = {
                TextButton(
                    LoadPostAction(importSource, slotName, importConfirm, scope, importLoading, importState, context, game, slots, pending) as () -> Unit,
                    Modifier.testTag("game-save-import-confirm"),
                ) { ActionButtonContent(3, slots.value.any { it.slotId == slotName }).invoke(this, currentComposer, 0) }
            },
            dismissButton = { TextButton({ importConfirm.value = null }) { Text("取消") } },
        )
    }
    deleteConfirm.value?.let { slot ->
        AlertDialog(
            onDismissRequest = { deleteConfirm.value = null },
            title = { Text("删除存档") },
            text = { Text("${slot.slotId}.save") },
            confirmButton = {
                TextButton(
                    LoadPostAction(scope, deleteConfirm, selected, slots, pending, message, busy, context, game, slot) as () -> Unit,
                    Modifier.testTag("game-save-delete-confirm"),
                ) { Text("确认删除") }
            },
            dismissButton = { TextButton({ deleteConfirm.value = null }) { Text("取消") } },
        )
    }
    importState.value?.let { state ->
        AlertDialog(
            onDismissRequest = { if (!state.inProgress) importState.value = null },
            title = { Text("导入存档") },
            text = { Text(state.message.ifBlank { "正在导入 ${state.sourceName}…" }, Modifier.testTag("game-save-import-message")) },
            confirmButton = {
                TextButton({ importState.value = null }, enabled = !state.inProgress) { Text("确定") }
            },
            // A failed import can run again with the same file and slot
            dismissButton = {
                if (!state.inProgress && state.status != "OK" && state.status != "QUEUED") {
                    TextButton(ActionDispatcher(state, scope, importLoading, importState, context, game, slots, pending, 0) as () -> Unit) { Text("重试") }
                }
            },
        )
    }
    restoreUri.value?.let { uri ->
        Dialog(onDismissRequest = { restoreUri.value = null }) {
            Card {
                Column(Modifier.padding(20.dp)) {
                    RestoreBackupDialog(
                        scope, bridge, pending, slots as MutableState<List<SaveSlot>?>, replaceAll, restorePersistent, busy,
                        restoreUri, message, context, uri, game,
                    ).invoke(this, currentComposer, 0)
                }
            }
        }
    }
}

/** One slot: thumbnail, its place and kind, size and time, the game's note; export to Downloads and delete. */
@Composable
private fun SlotRow(
    slot: SaveSlot,
    info: SaveBridgeInfo,
    scope: CoroutineScope,
    context: Context,
    busy: MutableState<Boolean>,
    pending: MutableState<SaveOperationResult?>,
    message: MutableState<String>,
    deleteConfirm: MutableState<SaveSlot?>,
) {
    val reload = slot.slotId.startsWith("_reload")
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            Modifier.width(96.dp).height(54.dp).clip(RoundedCornerShape(6.dp)).background(AppColors.thumbnailBackground),
            contentAlignment = Alignment.Center,
        ) {
            val thumbnail = slot.thumbnailUri
            if (thumbnail != null) {
                // The timestamp busts the image cache when the save changes
                val uri = thumbnail.buildUpon().appendQueryParameter("v", slot.timestampMs.toString()).build()
                RemoteImage(uri.toString(), slot.slotId + " 存档缩略图", Modifier.fillMaxSize(), ContentScale.Crop)
            } else {
                Icon(painterResource(R.drawable.ic_save_thumbnail), null, Modifier.size(24.dp), tint = AppColors.mutedText)
            }
        }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            // A manual slot missing page or position falls through to the later names
            val title = when {
                slot.kind == "persistent" -> "persistent 全局数据"
                slot.kind == "manual" && slot.page != null && slot.position != null -> "第 ${slot.page} 页 · 第 ${slot.position} 个"
                slot.kind == "auto" -> "自动存档"
                reload -> "reload 存档"
                slot.kind == "quick" -> "快速存档"
                else -> slot.slotId
            }
            Text(title, fontWeight = FontWeight.Bold, maxLines = 1)
            val kindLabel = when {
                slot.kind == "persistent" -> "全局数据"
                slot.kind == "manual" -> "手动"
                slot.kind == "auto" -> "自动"
                reload -> "reload"
                slot.kind == "quick" -> "快速"
                else -> "其他"
            }
            val time = if (slot.timestampMs > 0L) {
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(slot.timestampMs))
            } else "时间未知"
            Text("$kindLabel · ${AppConstants.formatSize(slot.sizeBytes)} · $time", color = AppColors.mutedText,
                style = MaterialTheme.typography.bodySmall)
            if (slot.extraInfo.isNotBlank()) {
                Text(slot.extraInfo, color = AppColors.mutedText, maxLines = 2, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.End) {
        TextButton(
            onClick = LoadDataAction(scope, slot, busy, context, message) as () -> Unit,
            modifier = Modifier.testTag("game-save-export-${slot.slotId}"),
            enabled = !busy.value && info.capabilities.contains("read_slot"),
        ) { Text("导出") }
        // Deleting asks first (ArchiveDeleter queues it, and the poll follows it)
        TextButton(
            onClick = { deleteConfirm.value = slot },
            modifier = Modifier.testTag("game-save-delete-${slot.slotId}"),
            enabled = !busy.value && pending.value == null && info.capabilities.contains("deferred_delete"),
        ) { Text("删除") }
    }
}
