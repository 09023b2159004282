/*
 * Renders the body of a dialog for importing a save file into a chosen slot. It shows a title and
 * a one-line message, then two pickers for slot page (1 to 99) and position within the page (1 to
 * 9), then the target file name and an overwrite warning. All state lives in MutableState holders
 * supplied by the caller, so edits made here reach the caller and trigger recomposition. The
 * continue button passes the source URI, slot name and shared states to startSaveImport. Cancel
 * only hides the dialog.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.api.SaveOperationResult
import app.config.VpnConfig
import app.theme.AppColors as ColorPalette
import kotlin.Function3
import kotlin.Unit

class ImportSaveSlotDialog(
  val slotName: String,
  val slotOccupied: Boolean,
  val controller: VpnConfig,
  val context: Context,
  val saveRepository: InstalledGame,
  val selectedIndex: MutableState<Int>,
  val targetSave: MutableState<SaveOperationResult?>,
  val sourceUri: Uri,
  val message: androidx.compose.runtime.MutableState<String>,
  val slotPage: androidx.compose.runtime.MutableIntState,
  val positionPage: androidx.compose.runtime.MutableIntState,
  val invalid: MutableState<Boolean>,
  val visible: MutableState<Boolean>,
  val loading: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
  override fun invoke(dialogScope: ColumnScope, composer: Composer, it: Int) {
    // Skips the whole body when the change flags masked with 17 equal 16 and the composer allows
    // skipping, so earlier output is kept. For example, 16 and 17 gives 16, which skips, while 17
    // and 17 gives 17, which recomposes.
    if ((it and 17 == 16) && composer.skipping) {
                composer.skipToGroupEnd()
            } else composer.compose {
                val typography = MaterialTheme.typography
                val bodyStyle = typography.bodySmall
                HtmlText(
                    html = "导入新存档",
                    fontWeight = FontWeight.Bold,
                    style = typography.titleLarge,
                )
                // The message is limited to one line and cut with an ellipsis, so a long status
                // cannot grow the dialog.
                HtmlText(
                    html = message.value,
                    modifier = 
                        Modifier.padding(top = 4.dp),
                    color = ColorPalette.textMutedColor,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = bodyStyle,
                )
                // Each picker uses weight with fill false, so it takes at most an equal share of
                // the column's height but may be shorter.
                Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The picker's page comes from slotPage, and onPageChange writes the
                        // choice back into the caller's state. The target name shown below comes
                        // from slotName as passed in, not from these pages.
                        showStartupPage(
                            label = "存档页",
                            page = slotPage.intValue,
                            range = 1..99,
                            valueText = { page -> page.toString() },
                            onPageChange = { page -> slotPage.intValue = page },
                            modifier = Modifier.weight(1f, fill = false),
                            testTag = "game-save-new-slot-page",
                        )
                        // Position is limited to 1 through 9 and stored in positionPage the same
                        // way.
                        showStartupPage(
                            label = "页内位置",
                            page = positionPage.intValue,
                            range = 1..9,
                            valueText = { position -> position.toString() },
                            onPageChange = { position -> positionPage.intValue = position },
                            modifier = Modifier.weight(1f, fill = false),
                            testTag = "game-save-new-slot-position",
                        )
                    }
                // The target file name is always slotName followed by ".save".
                HtmlText(
                    html = "目标：$slotName.save",
                    modifier = Modifier.padding(top = 10.dp),
                    color = ColorPalette.textMutedColor,
                    style = bodyStyle,
                )
                // The overwrite warning appears only when the caller reports the slot as occupied.
                if (slotOccupied) {
                    HtmlText(
                        html = "该位置已有存档，继续导入会覆盖原存档。",
                        modifier = 
                            Modifier.padding(top = 4.dp),
                        color = ColorPalette.warnColor,
                        style = bodyStyle,
                    )
                }
                // The button is disabled while invalid is true or targetSave already holds a
                // result, so a second import cannot start from this dialog until the caller clears
                // targetSave.
                Button(
                    enabled = !invalid.value && targetSave.value == null,
                    onClick = {
                        startSaveImport(
                            sourceUri = sourceUri,
                            slotName = slotName,
                            visible = visible,
                            controller = controller,
                            invalid = invalid,
                            loading = loading,
                            context = context,
                            saveRepository = saveRepository,
                            selectedIndex = selectedIndex,
                            targetSave = targetSave,
                        )
                    },
                    modifier = 
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 10.dp)
                            .testTag("game-save-new-slot-next"),
                ) {
                    HtmlText(html = "继续导入")
                }
                // Cancel clears only visible, and leaves the page, position and message states as
                // they were.
                OutlinedButton(
                    onClick = {
                        visible.value = false
                    },
                    modifier = 
                        Modifier
                            .fillMaxWidth()
                            .testTag("game-save-new-slot-cancel"),
                ) {
                    HtmlText(html = "取消")
                }
            }
  }
}
