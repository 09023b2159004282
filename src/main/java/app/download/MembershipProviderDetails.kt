/*
 * Shows the Patreon membership details inside its panel: the tier and expiry come from the
 * provider entry, and a bind press is handed back through onAction. For a bound account it also
 * offers sync, avatar sync and unbind, each launched in the caller's scope and reporting into a
 * local status text. Sync and unbind also receive the shared refresh counter.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.api.PatreonAuthClient
import app.theme.MutedColor
import com.fenrotix.game.data.MembershipProviderDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Only carries the action type the details hand to their caller; whoever receives onAction does
 * the binding.
 */
object PatreonAuthBridge {
    /** What the Patreon panel hands to the user tab: the sign-in that binds the account. */
    enum class AuthAction { Bind }
}

/**
 * The Patreon panel's details: level, end, and the actions. Binding goes to [onAction]; sync, avatar
 * sync and unbind (after [confirmUnbind]) run here, bump [refreshCount] and call [onUserChanged].
 */
@Composable
fun MembershipProviderDetails(
    provider: MembershipProviderDto,
    scope: CoroutineScope,
    client: PatreonAuthClient,
    onAction: (PatreonAuthBridge.AuthAction) -> Unit,
    defaultTierName: String,
    onUserChanged: () -> Unit,
    userId: String,
    context: Context,
    refreshCount: MutableIntState,
    confirmUnbind: MutableState<Boolean>,
) {
    // A new account starts without the previous one's message
    val status = remember(userId) { mutableStateOf("") }
    Column {
        Spacer(Modifier.height(14.dp))
        // An inactive provider shows the no-membership text whatever its tier name. An active one
        // with a blank tierName falls back to defaultTierName.
        LabeledValue("会员等级", if (provider.active) provider.tierName.ifBlank { defaultTierName } else "暂无有效会员")
        // expireAt is in seconds. When it is 0, an active membership reads 长期有效 and an inactive
        // one reads 暂无.
        LabeledValue("有效期至", formatExpiryDate(provider.expireAt, provider.active))
        Row(Modifier.fillMaxWidth().padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enabled when the account is already bound (to bind again) or when the provider
            // allows a first binding; the label follows bound.
            Button(
                onClick = { onAction(PatreonAuthBridge.AuthAction.Bind) },
                modifier = Modifier.weight(1f).testTag("user-patreon-binding"),
                enabled = provider.bound || provider.canBind,
            ) { Text(if (provider.bound) "重新绑定" else "绑定 Patreon") }
            // Disabled while the provider has no creator URL, so a blank link is never opened.
            OutlinedButton(
                onClick = { UriOpenAction(context, provider.creatorUrl, 0).invoke() },
                modifier = Modifier.weight(1f).testTag("user-open-patreon"),
                enabled = provider.creatorUrl.isNotBlank(),
            ) { Text("打开 Patreon") }
        }
        if (provider.bound) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Sync gets the refresh counter, so its result can trigger a reload of the
                // providers; its outcome lands in status.
                Button(
                    onClick = { scope.launch { PatreonSyncTask(client, { onUserChanged() }, refreshCount, status)() } },
                    modifier = Modifier.weight(1f).testTag("user-patreon-sync"),
                ) { Text("同步会员") }
                // Unlike sync, avatar sync is given no refresh counter; it works only through
                // onUserChanged and status.
                Button(
                    onClick = { scope.launch { PatreonAvatarSyncCoroutine(client, { onUserChanged() }, status)(this) } },
                    modifier = Modifier.weight(1f).testTag("user-patreon-avatar"),
                ) { Text("同步头像") }
                // This only raises the confirmation flag; the unbind call waits for the dialog
                // below.
                OutlinedButton(
                    onClick = { confirmUnbind.value = true },
                    modifier = Modifier.weight(1f).testTag("user-patreon-unbind"),
                ) { Text("解绑") }
            }
        }
        if (status.value.isNotBlank()) {
            Text(status.value, Modifier.padding(top = 8.dp), color = MutedColor, style = MaterialTheme.typography.bodySmall)
        }
    }
    // The flag is held by the caller. Confirming clears it before the unbind coroutine starts, so
    // the dialog closes at once.
    if (confirmUnbind.value) {
        AlertDialog(
            onDismissRequest = { confirmUnbind.value = false },
            title = { Text("解绑 Patreon") },
            text = { Text("解绑后将失去 Patreon 会员权益，确定继续？") },
            confirmButton = {
                TextButton(onClick = {
                    confirmUnbind.value = false
                    scope.launch { UnbindPatreonCoroutine(client, { onUserChanged() }, refreshCount, status)(this) }
                }) { Text("解绑") }
            },
            dismissButton = { TextButton(onClick = { confirmUnbind.value = false }) { Text("取消") } },
        )
    }
}
