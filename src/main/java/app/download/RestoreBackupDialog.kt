package app.download

import android.content.Context
import android.net.Uri
import app.common.ComposeHelpers
import app.api.SaveOperationResult
import app.api.SaveBridgeInfo
import app.theme.AppColors

class RestoreBackupDialog(
    private val onRestore: I2.c_2,
    private val backupInfo: L.b0_2,
    private val cancelState: L.b0_2,
    private val restoreStatus: L.b0_2,
    private val hintState: L.b0_2,
    private val showRestoreDialog: L.b0_2,
    private val isBusyFlag: L.b0_2,
    private val dismissState: L.b0_2,
    private val showDeleteDialog: L.b0_2,
    private val context: Context,
    private val uri: Uri,
    private val backup: InstalledGame
) : (u.v_2, L.p_2, Int) -> Unit {
    override fun invoke(p1: u.v_2, p2: L.p_2, p3: Int) {
        // Uses the same 0x11 mask test as elsewhere. When it passes, nothing below runs.
        if ((p3 and 0x11) == 16 && p2.A()) {
            p2.O()
            return
        }
        val typography = I.P1_2.a
        val titleStyle = (p2.k(typography) as I.O1_2).g
        AppConstants.HtmlText(
            "恢复完整备份", null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, titleStyle, p2, 196614, 0, 65502
        )
        val hintColor = AppColors.mutedText
        val bodyStyle = (p2.k(typography) as I.O1_2).l
        val modifier = X.n_2.a
        AppConstants.HtmlText(
            "在线恢复会先暂存备份，并在游戏下一次交互安全点执行。",
            androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 4f, 0.0f, 0.0f, 13), hintColor, 0L, null,
            null, null, 0L, null, null, 0L, 0, false, 0, 0, null, bodyStyle, p2, 438, 0, 65528
        )

        // row: "delete existing saves" checkbox and label
        val centerVertically = X.b_2.n
        // The first row gets a 10f top padding. The second row uses the bare modifier.
        val rowModifier = androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 10f, 0.0f, 0.0f, 13)
        val arrangement = u.k_2.a
        val rowPolicy = u.d0_2.b(arrangement, centerVertically, p2, 48)
        val keyHash = p2.P
        val localMap = p2.m()
        val materialized = X.a_2.d(p2, rowModifier)
        val nodeFactory = v0.j_2.b
        p2.X()
        if (p2.O) {
            p2.l(nodeFactory)
        } else {
            p2.g0()
        }
        val setMeasurePolicy = v0.j_2.f
        L.d_2.U(p2, rowPolicy, setMeasurePolicy)
        val setLocalMap = v0.j_2.e
        L.d_2.U(p2, localMap, setLocalMap)
        val setKeyHash = v0.j_2.g
        // The key hash is written when p2.O is true or the slot's value differs from p2.P.
        if (p2.O || p2.J() != keyHash) {
            ComposeHelpers.updateCompositeKeyHash(keyHash, p2, keyHash, setKeyHash)
        }
        val setModifier = v0.j_2.d
        L.d_2.U(p2, materialized, setModifier)
        val hintChecked = hintState.value as Boolean
        p2.T(-225944169)
        var onHintChange = p2.J()
        val empty = L.l_2.a
        // This setter for hintState is built once and then reused.
        if (onHintChange === empty) {
            onHintChange = StateSetter(0, hintState)
            p2.d0(onHintChange)
        }
        p2.p(false)
        I.M_2.a(hintChecked, onHintChange as (Boolean) -> Unit, null, false, null, null, p2, 48, 60)
        AppConstants.HtmlText(
            "删除现有存档后恢复", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, null, p2, 6, 0, 131070
        )
        p2.p(true)

        // row: "restore persistent data" checkbox and label
        val rowPolicy2 = u.d0_2.b(arrangement, centerVertically, p2, 48)
        val keyHash2 = p2.P
        val localMap2 = p2.m()
        val materialized2 = X.a_2.d(p2, modifier)
        p2.X()
        if (p2.O) {
            p2.l(nodeFactory)
        } else {
            p2.g0()
        }
        L.d_2.U(p2, rowPolicy2, setMeasurePolicy)
        L.d_2.U(p2, localMap2, setLocalMap)
        if (p2.O || p2.J() != keyHash2) {
            ComposeHelpers.updateCompositeKeyHash(keyHash2, p2, keyHash2, setKeyHash)
        }
        L.d_2.U(p2, materialized2, setModifier)
        val newValue = showRestoreDialog.value as Boolean
        p2.T(-225936873)
        var onRestoreChange = p2.J()
        if (onRestoreChange === empty) {
            onRestoreChange = StateSetter(1, showRestoreDialog)
            p2.d0(onRestoreChange)
        }
        p2.p(false)
        // The restore checkbox is enabled only when backup info exists and its features contain
        // "deferred_restore". A null value disables it.
        val info = backupInfo.value as SaveBridgeInfo?
        I.M_2.a(
            newValue, onRestoreChange as (Boolean) -> Unit, null,
            info != null && info.capabilities.contains("deferred_restore"), null, null, p2, 48, 52
        )
        AppConstants.HtmlText(
            "恢复 persistent 全局数据", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
            false, 0, 0, null, null, p2, 6, 0, 131070
        )
        p2.p(true)

        val busy = AppConstants.getFlag(this.isBusyFlag)
        // Confirm needs three things: not busy, no pending operation in cancelState, and the same
        // "deferred_restore" feature as the checkbox.
        val enabled2 = !busy && (cancelState.value as SaveOperationResult?) == null &&
                (backupInfo.value as SaveBridgeInfo?).let { it != null && it.capabilities.contains("deferred_restore") }
        val taggedModifier = AppConstants.withTestTag(
            androidx.compose.foundation.layout.a_2.l(
                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f), 0.0f, 8f, 0.0f, 0.0f, 13
            ),
            "game-save-restore-confirm-button"
        )
        p2.T(-716081199)
        // `or` does not short-circuit, so every p2.h and p2.f check runs on each pass.
        val changed = p2.h(onRestore) or p2.h(context) or p2.h(backup) or p2.h(uri) or
                p2.f(backupInfo) or p2.f(cancelState) or p2.f(restoreStatus)
        var onConfirm = p2.J()
        if (changed || onConfirm === empty) {
            // The confirm action is rebuilt when any checked value changes or the slot holds
            // L.l_2.a. It receives every dialog state, plus the context, uri and backup.
            onConfirm = RestoreConfirmAction(
                onRestore, dismissState, isBusyFlag, hintState, showRestoreDialog, backupInfo,
                cancelState, showDeleteDialog, restoreStatus, context, uri, backup
            )
            p2.d0(onConfirm)
        }
        p2.p(false)
        I.n1_2.a(
            onConfirm as () -> Unit, taggedModifier, enabled2, null, null, null, null, null, null,
            ComposableLambdas.restoreConfirmLabel, p2, 805306368, 504
        )
        p2.T(-716038602)
        var onCancel = p2.J()
        // The cancel action only uses dismissState, so it is built once and reused.
        if (onCancel === empty) {
            onCancel = SimpleAction(24, dismissState)
            p2.d0(onCancel)
        }
        p2.p(false)
        I.n1_2.f(
            onCancel as () -> Unit,
            AppConstants.withTestTag(
                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                "game-save-restore-cancel"
            ),
            false, null, null, null, null, null, null,
            ComposableLambdas.restoreCancelLabel, p2, 805306374, 508
        )
    }
}
