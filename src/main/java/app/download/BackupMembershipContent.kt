/*
 * Builds two pieces of UI. One adds a single lazy-list item with buttons to export and restore a
 * full backup. The other is a collapsible block that shows membership details and offers buttons
 * to buy and redeem a CDK. The backup buttons share the caller's busy and pending-operation
 * states, and each needs a capability string reported by the save bridge. Export goes through the
 * backup controller with the export launcher. Restore opens the restore launcher directly, and
 * whatever it returns is handled by the caller that owns the launcher. The redeem button works
 * only through the MutableStates it receives, so the caller decides when the dialog is shown.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import app.theme.AppColors as ColorPalette
import com.fenrotix.game.R
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto

/**
 * Both MutableStates are read inside the enabled expressions, so when the caller changes
 * isSaveBusy or pendingOperation, the buttons recompose with new enabled values.
 */
internal fun LazyListScope.backupAccountContent(
    accountJavaClient: SaveBridgeInfo,
    backupController: SaveBackupController,
    exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    restoreLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    isSaveBusy: MutableState<Boolean>,
    pendingOperation: MutableState<SaveOperationResult?>,
) {
    item {
        RoundPanel {
            Text(
                "存档批量管理",
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                "完整备份包含全部存档，并会同时包含游戏中存在的 persistent 全局数据。",
                modifier = Modifier.padding(top = 4.dp),
                color = ColorPalette.poemInk,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                modifier = Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Capabilities are read again on every composition. If the bridge does not list
                // "full_backup", export stays disabled even when nothing is busy, and the same
                // holds for restore with "deferred_restore".
                val capabilities = accountJavaClient.capabilities
                // The export launcher is handed to the controller so the controller can start the
                // export itself. This button checks only the busy flag, not the pending operation.
                OutlinedButton(
                    onClick = { backupController.exportBackup(exportLauncher) },
                    modifier = Modifier.weight(1f).testTag("game-save-export-backup"),
                    enabled = !isSaveBusy.value && capabilities.contains("full_backup"),
                ) {
                    Text(stringResource(R.string.game_save_export_backup))
                }
                // Restoring is only offered while no other save operation is pending.
                OutlinedButton(
                    onClick = { restoreLauncher.launch(arrayOf("application/zip")) },
                    modifier = Modifier.weight(1f).testTag("game-save-restore-backup"),
                    enabled = !isSaveBusy.value && pendingOperation.value == null &&
                        capabilities.contains("deferred_restore"),
                ) {
                    Text(stringResource(R.string.game_save_restore_backup))
                }
            }
        }
    }
}

@Composable
internal fun membershipContent(
    expanded: Boolean,
    membership: MembershipProviderDto,
    user: UserDto,
    context: Context,
    redeemCode: MutableState<String>,
    redeemError: MutableState<String?>,
    showRedeemDialog: MutableState<Boolean>,
) {
    // The column below is composed only while expanded is true or the exit animation is still
    // running.
    AnimatedVisibility(visible = expanded) {
        Column {
            Spacer(Modifier.height(14.dp))
            // A non-blank tierName from the provider is shown as it is. When it is blank, an
            // active membership gets a label derived from user.localLevel, and an inactive one
            // gets fixed text. Example: tierName "" with active true shows
            // tierLabel(user.localLevel).
            val tierName = membership.tierName.ifBlank {
                if (membership.active) tierLabel(user.localLevel) else "暂无有效会员"
            }
            LabeledValue("会员等级", tierName)
            // The active flag is passed along with expireAt so the formatter can render inactive
            // memberships differently.
            LabeledValue("有效期至", formatExpiryDate(membership.expireAt, membership.active))
            // The text here depends only on membership.bound, not on active.
            LabeledValue(
                "设置方式",
                if (membership.bound) "网站管理员手动设置" else "尚未设置",
            )
            Text(
                "本地会员独立保存，不受 Patreon 或爱发电绑定、解绑和同步影响；同时存在有效外部会员时，以外部会员等级为准。",
                modifier = Modifier.padding(top = 10.dp),
                color = ColorPalette.poemInk,
                style = MaterialTheme.typography.bodySmall,
            )
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedButton(
                    onClick = { openBuyCdkPage(context) },
                    modifier = Modifier.weight(1f).testTag("user-buy-cdk"),
                ) {
                    Text(stringResource(R.string.user_buy_cdk))
                }
                // The click first clears the previous code and error and only then opens the
                // dialog. This way the dialog never starts with stale input or an old error
                // message. The button stays disabled unless the provider allows redemption.
                Button(
                    onClick = {
                        redeemCode.value = ""
                        redeemError.value = null
                        showRedeemDialog.value = true
                    },
                    modifier = Modifier.weight(1f).testTag("user-redeem-cdk"),
                    enabled = membership.canRedeemCdk,
                ) {
                    Text(stringResource(R.string.user_redeem_cdk))
                }
            }
        }
    }
}
