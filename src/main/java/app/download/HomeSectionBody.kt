package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/**
 * HomeSectionContent's card body: a labelled field, shown in clear while [visible] and masked
 * otherwise, with its cancel and confirm buttons.
 */
class HomeSectionBody(
    private val visible: Boolean,
    private val text: String,
    private val onTextChange: (String) -> Unit,
    private val label: String,
    private val onAction: () -> Unit,
    private val onCancel: () -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.compose {
            OutlinedTextField(
                text, onTextChange, Modifier.fillMaxWidth().testTag("home-section-field"), label = { Text(label) }, singleLine = true,
                visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onCancel, Modifier.testTag("home-section-cancel")) { Text("取消") }
                Button(onAction, Modifier.testTag("home-section-confirm"), enabled = text.isNotBlank()) { Text("确定") }
            }
        }
    }
}
