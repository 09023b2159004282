/*
 * Wraps any column of content in a full-width Card with 16 dp rounded corners and the
 * CardBackground colour, holding no state of its own.
 */
package app.download

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.CardBackground

/** Rounded full-width card that the user and detail panels stack their rows in. */
@Composable
fun RoundPanel(content: @Composable ColumnScope.() -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = CardBackground),
    ) {
        // The padding sits inside the card, so content starts 16 dp in from the rounded edge and
        // stacks top to bottom.
        Column(Modifier.fillMaxWidth().padding(16.dp), content = content)
    }
}
