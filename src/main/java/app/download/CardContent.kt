/*
 * Lays out card content in a column padded 18 dp on every side, spacing children 10 dp apart when
 * contentAlignment is 0 and packing them at the top with no gap for any other value.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.CardContent(
    contentAlignment: Int,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = if (contentAlignment == 0) Arrangement.spacedBy(10.dp) else Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content
    )
}
