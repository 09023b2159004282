/*
 * Renders one of two dialog bodies inside a ColumnScope. One is a list of download methods with
 * app, copy and browser buttons for each entry; the other is a CDK activation card with a code
 * field, a status hint and cancel and confirm buttons. The two public constructors choose the mode
 * and store their differently typed arguments in shared untyped fields, which Content casts back
 * to that mode's types. The field names do not match their roles across modes: in list mode
 * onDismiss is the copy action and onSideEffect opens the browser, while in card mode they cancel
 * and submit.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.theme.ErrorColor
import app.theme.MutedTextColor
import com.fenrotix.game.data.DownloadDto
import kotlin.collections.List

// inCardForm selects the CDK activation card; otherwise the download-method list is shown
class DownloadDialogContent private constructor(
    private val inCardForm: Boolean,
    private val codeInput: String,
    private val dialogEnabled: Boolean,
    private val onInputChange: Function1<*, Unit>,
    private val options: Any,
    private val onDismiss: Function<Unit>,
    private val onSideEffect: Function<Unit>
) {
    /**
     * List-mode constructor: options is the DownloadDto list, dialogEnabled allows the app button,
     * and the three callbacks become the app, copy and browser click handlers, each receiving the
     * clicked entry.
     */
    constructor(
        options: List<DownloadDto>,
        codeInput: String,
        dialogEnabled: Boolean,
        onInputChange: (DownloadDto) -> Unit,
        onDismiss: (DownloadDto) -> Unit,
        onSideEffect: (DownloadDto) -> Unit
    ) : this(false, codeInput, dialogEnabled, onInputChange, options, onDismiss, onSideEffect)

    /**
     * Card-mode constructor: options is the hint text shown under the field, and dialogEnabled set
     * to true disables the field and both buttons. onInputChange receives each edit, onDismiss
     * cancels and onSideEffect submits.
     */
    constructor(
        dialogEnabled: Boolean,
        codeInput: String,
        onInputChange: (String) -> Unit,
        options: String,
        onDismiss: () -> Unit,
        onSideEffect: () -> Unit
    ) : this(true, codeInput, dialogEnabled, onInputChange, options, onDismiss, onSideEffect)

    @Composable
    fun ColumnScope.Content() {
        // The casts in both branches hold only because inCardForm was set by the matching
        // constructor. Keeping the primary constructor private stops the flag and the field types
        // from being mixed.
        if (!inCardForm) {
            FloatingContent()
        } else {
            CardContent()
        }
    }

    @Composable
    private fun ColumnScope.FloatingContent() {
        val entries = options as List<DownloadDto>
        // With zero or one entry, a single heading appears above everything: the host label of the
        // first entry at index 0, or the generic 下载方式 title when the list is empty. With two or
        // more entries, each entry gets its own heading inside the loop instead.
        if (entries.size <= 1) {
            val label = entries.firstOrNull()?.let { resolveHostLabel(it, 0) } ?: "下载方式"
            Text(label, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
        if (entries.isEmpty()) {
            Text("暂无可用下载方式", color = MutedTextColor)
        }
        // In list mode codeInput is not an input at all; it is shown as a small muted note when it
        // is not blank.
        if (codeInput.isNotBlank()) {
            Text(codeInput, color = MutedTextColor, style = MaterialTheme.typography.bodySmall)
        }
        entries.forEachIndexed { idx, dto ->
            if (entries.size > 1) {
                if (idx > 0) {
                    Spacer(Modifier.height(4.dp))
                }
                Text(
                    resolveHostLabel(dto, idx),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // The app button appears only when the dialog allows it and isRecognizedUrl accepts
            // this entry; copy and browser are offered for every entry.
            val canApp = dialogEnabled && isRecognizedUrl(dto)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                if (canApp) {
                    Button(
                        onClick = { (onInputChange as (DownloadDto) -> Unit)(dto) },
                        modifier = Modifier.fillMaxWidth().testTag("download-method-${idx + 1}-app")
                    ) {
                        Text("应用")
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    TextButton(
                        onClick = { (onDismiss as (DownloadDto) -> Unit)(dto) },
                        modifier = Modifier.weight(1f).testTag("download-method-${idx + 1}-copy"),
                    ) {
                        Text("复制")
                    }
                    TextButton(
                        onClick = { (onSideEffect as (DownloadDto) -> Unit)(dto) },
                        modifier = Modifier.weight(1f).testTag("download-method-${idx + 1}-browser")
                    ) {
                        Text("浏览器")
                    }
                }
            }
        }
    }

    @Composable
    private fun ColumnScope.CardContent() {
        val hint = options as String
        Column(
            modifier = Modifier.padding(20.dp)
        ) {
            Text("激活 CDK", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(
                "请输入 25 位激活码，可带或不带横线。",
                modifier = Modifier.padding(top = 6.dp),
                color = MutedTextColor,
                style = MaterialTheme.typography.bodySmall
            )
            // Here dialogEnabled works inversely: true disables the field, while in list mode true
            // enables the app button.
            TextField(
                value = codeInput,
                onValueChange = onInputChange as (String) -> Unit,
                enabled = !dialogEnabled,
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp).testTag("cdk-code-input"),
                label = { Text("激活码") },
                placeholder = { Text("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX") },
                singleLine = true
            )
            // The hint's color depends on its text: anything containing 成功 is drawn in green, and
            // any other text in the error color.
            if (hint.isNotBlank()) {
                Text(
                    hint,
                    modifier = Modifier.padding(top = 10.dp),
                    color = if (hint.contains("成功")) Color(0xFF247A50) else ErrorColor,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth().padding(top = 18.dp)
            ) {
                OutlinedButton(
                    onClick = onDismiss as () -> Unit,
                    modifier = Modifier.weight(1f).testTag("cdk-cancel"),
                    enabled = !dialogEnabled
                ) {
                    Text("取消")
                }
                // Confirm also needs non-blank input, so a code made only of whitespace keeps it
                // disabled.
                Button(
                    onClick = onSideEffect as () -> Unit,
                    modifier = Modifier.weight(1f).testTag("cdk-submit"),
                    enabled = !dialogEnabled && codeInput.isNotBlank()
                ) {
                    Text("确认")
                }
            }
        }
    }
}
