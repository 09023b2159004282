package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors

/** A muted title over its text: one block of an info page. */
@Composable
fun LabeledTexts(title: String, body: String) {
    Column(Modifier.fillMaxWidth().padding(top = 6.dp)) {
        Text(title, color = AppColors.mutedText, style = MaterialTheme.typography.labelMedium)
        Text(body)
    }
}

/**
 * A platform a resource runs on: [icon] names its picture ("android.svg", …), which the app does not
 * ship, so the [label] stands alone as a small rounded chip.
 */
@Composable
fun GameResourceIcon(icon: String, label: String) {
    Text(
        label,
        Modifier.background(AppColors.logoBackground, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = AppColors.categoryText,
        style = MaterialTheme.typography.labelMedium,
    )
}
