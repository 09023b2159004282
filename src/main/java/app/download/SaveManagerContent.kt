/*
 * Draws the save-management panel for one game entry from a set of shared state holders. With kind
 * 0 it lays out a header row (icon, a title and subtitle column, a refresh button), then one
 * status section chosen by the loading flag and the current SaveBridgeInfo, then a trailing
 * message line. Any other kind builds a kind-0 copy from the same fields and passes it to
 * MediaProcessingEngine.Render. The state holders are read on every invocation and are handed
 * unchanged to RefreshSaveAction and SaveLaunchAction, so the panel and its actions work on the
 * same state.
 */
package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import app.api.SaveBridgeInfo
import app.api.SaveOperationResult
import app.theme.AppColors
import com.fenrotix.game.R
import kotlinx.coroutines.CoroutineScope

/**
 * Implements a three-argument function so that one class serves both kinds. kind is fixed at
 * construction and picks the branch in invoke.
 */
class SaveManagerContent(
    val context: Context,
    val saveInfo: InstalledGame,
    val listener: ManagedActivityResultLauncher<Intent, ActivityResult>,
    val controller: CoroutineScope,
    val loading: MutableState<Boolean>,
    val recoverable: MutableState<Boolean>,
    val saveState: MutableState<SaveBridgeInfo?>,
    val flag: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
    val message: MutableState<String>,
    val pendingOp: MutableState<SaveOperationResult?>,
    val kind: Int
) : (Any?, Any?, Any?) -> Any? {

    /**
     * composerArg must be a Composer and changedArg a Number, or the casts throw
     * ClassCastException. Both branches return Unit.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = (changedArg as Number).toInt()
        // The body is skipped only when bits 0x01 and 0x10 of changed give exactly 16 and the
        // composer may skip. For example, changed = 16 can take this path, while 17 or 0 always
        // draw.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return Unit
        }
        when (kind) {
            0 -> composer.compose { Panel() }
            // Wraps the panel content (kind 0) in the rounded panel; the wrapped copy shares every
            // state holder with this instance.
            else -> composer.compose {
                RoundPanel {
                    SaveManagerContent(
                        context, saveInfo, listener, controller, loading, recoverable, saveState, flag, busy, message,
                        pendingOp, 0
                    ).invoke(this, currentComposer, 0)
                }
            }
        }
        return Unit
    }

    @androidx.compose.runtime.Composable
    private fun Panel() {
        val game = saveInfo
        val mutedColor = AppColors.muted
        val spacing = 10.dp
        // Header row: game icon, title column and refresh button
        Row(verticalAlignment = Alignment.CenterVertically) {
            val iconModifier = Modifier.size(48.dp).clip(MaterialTheme.shapes.large)
            val icon = game.icon
            if (icon != null) {
                val bitmap = remember(icon) { icon.toBitmap().asImageBitmap() }
                Image(bitmap, game.label, iconModifier, contentScale = ContentScale.Fit)
            } else {
                Icon(painterResource(R.drawable.ic_save_manage), game.label, iconModifier)
            }
            Spacer(Modifier.width(spacing))
            // The title uses titleLarge; the subtitle below uses bodySmall with the muted colour.
            Column(Modifier.weight(1f)) {
                Text(game.label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                Text(game.packageName, color = mutedColor, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    style = MaterialTheme.typography.bodySmall)
            }
            // Refresh is enabled only when loading is false and the busy flag reads false. For
            // example, loading false with busy true gives a disabled button.
            val onRefresh = remember(controller, context, game) {
                RefreshSaveAction(controller, loading, message, recoverable, context, game, saveState, flag)
            }
            IconButton(onClick = onRefresh, modifier = Modifier.testTag("game-save-refresh"),
                enabled = !loading.value && !busy.value) {
                Icon(painterResource(R.drawable.refresh), "刷新")
            }
        }
        // A 10-unit spacer separates the header row from the status section.
        Spacer(Modifier.height(spacing))
        // Exactly one status section follows: a progress row while loading is true, otherwise a
        // section driven by saveState.
        val status = saveState.value
        if (loading.value) {
            // The indicator is 18 units square and sits before the muted text, after an 8-unit gap.
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("\u6b63\u5728\u8fde\u63a5\u5b58\u6863\u670d\u52a1", color = mutedColor)
            }
        } else if (status == null) {
            // A null SaveBridgeInfo shows the current message in the alert colour, or a fixed
            // fallback text when the message is blank.
            Text(
                message.value.ifBlank { "\u5f53\u524d APK \u672a\u96c6\u6210\u5b58\u6863\u7ba1\u7406\u529f\u80fd" },
                color = AppColors.alert,
            )
            // The recovery button appears only when no status exists and recoverable is true. It
            // is disabled while the busy flag is set. The final argument 0 separates this
            // SaveLaunchAction from the ones built with 1 for initialize and 2 for the pending
            // launch.
            if (recoverable.value) {
                val onRecover = remember(context, game, listener) { SaveLaunchAction(context, game, message, listener, 0) }
                Button(onClick = onRecover, enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().padding(top = spacing).testTag("game-save-launch-recovery")) {
                    Text("启动游戏")
                }
            }
        } else {
            // The colour comes from isReady and not from the branch taken in bridgeStatusText, so
            // the text and its colour are worked out independently.
            Text(bridgeStatusText(status), color = if (status.isReady) mutedColor else AppColors.alert,
                style = MaterialTheme.typography.bodySmall)
            // When the game activity is not alive, a hint and an initialize button follow.
            if (!status.gameActivityAlive) {
                Text(
                    "\u5b58\u6863\u7ba1\u7406\u4ec5\u5728\u6e38\u620f\u524d\u53f0\u6216\u540e\u53f0\u5b58\u6d3b\u65f6\u53ef\u7528\u3002",
                    Modifier.padding(top = 6.dp), mutedColor, style = MaterialTheme.typography.bodySmall,
                )
                val onInitialize = remember(context, game, listener) { SaveLaunchAction(context, game, message, listener, 1) }
                Button(onClick = onInitialize, enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().padding(top = spacing).testTag("game-save-initialize")) {
                    Text("启动游戏")
                }
            }
            // A pending operation adds a hint and a launch-game button placed 8 units below it,
            // disabled while busy.
            if (pendingOp.value != null) {
                Text(
                    "\u64cd\u4f5c\u5df2\u6682\u5b58\u3002\u8bf7\u5207\u56de\u6e38\u620f\uff0cRen'Py \u4f1a\u5728\u4e0b\u4e00\u4e2a\u4ea4\u4e92\u5b89\u5168\u70b9\u6267\u884c\u3002",
                    Modifier.padding(top = 6.dp), mutedColor, style = MaterialTheme.typography.bodySmall,
                )
                val onLaunch = remember(context, game, listener) { SaveLaunchAction(context, game, message, listener, 2) }
                OutlinedButton(onClick = onLaunch, enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp).testTag("game-save-pending-launch-game")) {
                    Text("切回游戏")
                }
            }
        }
        // Shown only when saveState is non-null, because the null branch already printed the
        // message. It is muted while a pending operation exists and uses the alert colour
        // otherwise.
        if (message.value.isNotBlank() && status != null) {
            Text(message.value, Modifier.padding(top = 8.dp),
                if (pendingOp.value == null) AppColors.alert else mutedColor)
        }
    }
}

/** The bridge's state in one line: its protocol, whether the game is in front, and its versions, or what is wrong. */
internal fun bridgeStatusText(current: SaveBridgeInfo): String {
    val alive = current.gameActivityAlive
    val rpyProtocol = current.rpyProtocolVersion
    val protocol = current.protocolVersion
    val code = current.status
    // A negative protocol number skips its check, so only a known value other than 2 counts as a
    // mismatch. For example, rpyProtocolVersion -1 with protocolVersion 2 moves on to the
    // registered check, while rpyProtocolVersion 3 stops here whatever the other fields hold.
    return if (rpyProtocol >= 0 && rpyProtocol != 2) {
        "\u6e38\u620f\u7aef RPY \u4e0e\u5f53\u524d\u5b58\u6863\u534f\u8bae\u4e0d\u517c\u5bb9\uff0c\u9700\u8981\u91cd\u65b0\u6253\u5305\u6e38\u620f"
    } else if (protocol >= 0 && protocol != 2) {
        "\u5f53\u524d\u7ba1\u7406\u5668\u4e0d\u652f\u6301\u6b64\u5b58\u6863\u534f\u8bae\u7248\u672c"
    } else if (!current.rpyRegistered || code == "NOT_INITIALIZED") {
        "\u5b58\u6863\u529f\u80fd\u5c1a\u672a\u767b\u8bb0\uff0c\u8bf7\u542f\u52a8\u6e38\u620f\u8fdb\u5165\u4e3b\u754c\u9762"
    } else if (code == "RPY_VERSION_MISMATCH") {
        "\u6e38\u620f\u5b58\u6863\u767b\u8bb0\u5df2\u5931\u6548\uff0c\u9700\u8981\u91cd\u65b0\u6253\u5305\u6216\u542f\u52a8\u65b0\u7248\u6e38\u620f"
    } else if (!current.saveDirectoryReady) {
        "\u5b58\u6863\u76ee\u5f55\u5c1a\u672a\u5c31\u7eea\uff0c\u8bf7\u542f\u52a8\u6e38\u620f\u8fdb\u5165\u4e3b\u754c\u9762"
    } else if (code == "GAME_OFFLINE" || !alive) {
        "\u6e38\u620f\u5f53\u524d\u4e0d\u5728\u7ebf"
    } else if (code == "OK") {
        val mode = if (current.gameForeground) "\u524d\u53f0" else "\u540e\u53f0"
        val versionText = current.gameVersion.ifBlank { "\u672a\u63d0\u4f9b\u6e38\u620f\u7248\u672c" }
        val renpyText = if (current.renpyVersion.isBlank()) "" else " \u00b7 Ren'Py " + current.renpyVersion
        "\u534f\u8bae $protocol \u00b7 $mode \u00b7 $versionText$renpyText"
    } else if (code == "WRONG_PACKAGE_PREFIX") {
        "\u6e38\u620f\u5305\u540d\u4e0d\u7b26\u5408\u5b58\u6863\u7ba1\u7406\u534f\u8bae"
    } else if (code == "UNSUPPORTED") {
        "\u6e38\u620f\u7aef\u4e0d\u652f\u6301\u5f53\u524d\u5b58\u6863\u534f\u8bae\u6216\u64cd\u4f5c"
    } else {
        // Any other code shows the bridge's message; when that is blank, a prefix and the code,
        // or a fixed unknown label when the code is blank as well.
        current.message.ifBlank { "\u5b58\u6863\u670d\u52a1\u72b6\u6001\uff1a" + code.ifBlank { "\u672a\u77e5" } }
    }
}
