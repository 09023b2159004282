/*
 * Builds one of five unrelated pieces of Compose content, chosen by kind: a send-code button
 * label, a delete confirmation body, a detail card entry, three checkable menu items, or
 * navigation bar items. The three untyped values are cast to whatever each branch needs. The
 * caller must therefore pair each kind with matching values and scope type, or a
 * ClassCastException follows. The secondary constructor lets callers pass the first two values
 * swapped. Each branch reads its values at composition time and skips work when the change bits
 * allow it.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.IntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenrotix.game.data.GameResourceInfoDto
import java.util.Locale

class SwitchingComposableLambda(
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?,
    private val kind: Int
) : Function3<Any, Composer, Int, Unit> {

    // Same values, with the first two passed in reverse order.
    @Suppress("UNUSED_PARAMETER")
    constructor(secondary: Any?, primary: Any?, tertiary: Any?, kind: Int, swapped: Boolean) :
        this(primary, secondary, tertiary, kind)

    @Composable
    override fun invoke(scope: Any, composer: Composer, changed: Int) {
        // Kinds 0 and 4 or more expect a RowScope, and kinds 1 to 3 expect a ColumnScope. Any kind
        // outside 0 to 3, including negatives, falls through to the navigation bar.
        when (kind) {
            0 -> {
                scope as RowScope
                composeOutlinedButton(scope, composer, changed)
            }
            1 -> {
                scope as ColumnScope
                composeDeleteDialog(scope, composer, changed)
            }
            2 -> {
                scope as ColumnScope
                composeDetailCard(scope, composer, changed)
            }
            3 -> {
                scope as ColumnScope
                composeDropdownMenu(scope, composer, changed)
            }
            else -> {
                scope as RowScope
                composeNavigationBar(scope, composer, changed)
            }
        }
    }

    @Composable
    @Suppress("UNUSED_PARAMETER")
    private fun composeOutlinedButton(scope: RowScope, composer: Composer, changed: Int) {
        // Skips only when bit 0x10 of changed is set, the low bit is clear and the composer allows
        // skipping. The scope itself is never checked here.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val recipient = primary as String
            val sending = secondary as MutableState<Boolean>
            val remaining = tertiary as IntState
            // Label priority: sending wins, then a positive countdown shown as seconds (remaining
            // 5 gives "5s"). After that, a nonblank recipient picks the resend label, and
            // otherwise the initial label is shown.
            Text(
                text = if (sending.value) {
                    "发送中"
                } else if (remaining.intValue > 0) {
                    "${remaining.intValue}s"
                } else if (recipient.isNotBlank()) {
                    "重新发送"
                } else {
                    "发送验证码"
                },
                fontSize = 12.sp
            )
        }
    }

    @Composable
    @Suppress("UNUSED_PARAMETER")
    private fun composeDeleteDialog(scope: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            val target = primary as PendingDownloadDelete
            val cancel = secondary as () -> Unit
            val confirm = tertiary as () -> Unit
            Text(
                text = target.title,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleLarge
            )
            Text("${"删除会同时删除已下载文件，并清理正在下载的临时文件。正在下载的任务会先取消。"}", color = ColorPalette.accent)
            // The count comes from target.tasks.size, so three tasks render "共 3 个任务".
            Text(
                text = "${"共 "}${target.tasks.size}${" 个任务"}",
                color = ColorPalette.muted,
                style = MaterialTheme.typography.labelMedium
            )
            // Both buttons take weight 1f and split the row evenly with a 10 dp gap. The test tags
            // let UI tests find them.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedButton(
                    onClick = cancel,
                    modifier = Modifier.weight(1f).testTag("download-delete-cancel"),
                    content = ComposableContent.deleteCancelLabel
                )
                Button(
                    onClick = confirm,
                    modifier = Modifier.weight(1f).testTag("download-delete-confirm"),
                    content = ComposableContent.deleteConfirmLabel
                )
            }
        }
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    @Suppress("UNUSED_PARAMETER")
    private fun composeDetailCard(scope: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The roles follow a different order here: primary is the title, tertiary is the
            // displayed value and secondary is the resource info.
            val title = primary as String
            val value = tertiary as String
            val info = secondary as GameResourceInfoDto
            Column(
                modifier = Modifier.padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = title,
                    color = ColorPalette.accent,
                    style = MaterialTheme.typography.labelMedium
                )
                // The title string selects the layout. A matching title whose data is empty or
                // blank falls through to the plain text branch.
                if (title == "适配平台" && info.platforms.isNotEmpty()) {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each platform is shown through its toString.
                        info.platforms.forEach { platform -> Text(text = platform.toString()) }
                    }
                } else if (title == "引擎" && value.isNotBlank()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Lowercasing with Locale.ROOT keeps the key independent of the device
                        // locale. An engine "Unity" gives the key "unity" and the icon path
                        // "engines/unity.svg", which is drawn only if engineMap has that key. The
                        // text beside the icon is value, not info.engine.
                        val engineKey = info.engine.lowercase(Locale.ROOT)
                        if (engineMap.containsKey(engineKey)) {
                            IconResource("engines/$engineKey.svg", null)
                        }
                        Text(
                            text = value,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                } else {
                    Text(
                        text = value.ifBlank { "--" },
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }

    @Composable
    @Suppress("UNUSED_PARAMETER")
    private fun composeDropdownMenu(scope: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // On screen the items appear in the order secondary, primary, tertiary. Each onClick
            // is a StateAction remembered per state object with its own code (21, 22 or 23), so a
            // handler is rebuilt only when its state instance changes.
            val firstState = secondary as MutableState<Boolean>
            DropdownMenuItem(
                text = ComposableContent.menuItemFirstText,
                onClick = remember(firstState) { StateAction(21, firstState) },
                leadingIcon = { Checkbox(checked = firstState.value, onCheckedChange = null) }
            )
            val secondState = primary as MutableState<Boolean>
            DropdownMenuItem(
                text = ComposableContent.menuItemSecondText,
                onClick = remember(secondState) { StateAction(22, secondState) },
                leadingIcon = { Checkbox(checked = secondState.value, onCheckedChange = null) }
            )
            val thirdState = tertiary as MutableState<Boolean>
            DropdownMenuItem(
                text = ComposableContent.menuItemThirdText,
                onClick = remember(thirdState) { StateAction(23, thirdState) },
                leadingIcon = { Checkbox(checked = thirdState.value, onCheckedChange = null) }
            )
        }
    }

    @Composable
    private fun composeNavigationBar(scope: RowScope, composer: Composer, changed: Int) {
        // Records whether the scope changed unless the caller already did
        var dirty = changed
        // Adds 4 when the composer reports the scope changed and 2 otherwise, but only if the
        // caller left the scope bits (6) empty.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        // These casts run before the skip check, so wrong types fail even when the content would
        // be skipped.
        val items = secondary as List<NavItem>
        val selectedKey = primary as String
        val onSelect = tertiary as (String) -> Unit
        // Composes unless dirty shows the scope unchanged (2), bit 0x10 set and the low bit clear
        // while the composer is skipping. For example, changed = 0x10 with an unchanged scope
        // gives dirty 0x12 = 18, which skips.
        if ((dirty and 0x13) != 18 || !composer.skipping) {
            items.forEach { item ->
                scope.NavigationBarItem(
                    selected = selectedKey == item.key,
                    onClick = remember(onSelect, item) { { onSelect(item.key) } },
                    icon = { item.icon() },
                    modifier = Modifier.testTag("nav-${item.key}"),
                    label = { Text(item.title) }
                )
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
