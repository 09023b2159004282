/*
 * Draws two fixed placeholders that take no inputs: a spinner centred across the full width, and a
 * line asking the user to log in, each inset by 16 dp.
 */
package app.download

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ComposableIntAction's argument-less parts (AppConstants.showLoadingIndicator, showLoginPrompt)

@Composable
fun LoadingIndicator() {
    // The full width lets Alignment.Center put the spinner in the horizontal middle rather than at
    // the start.
    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
fun LoginPrompt() {
    Text("请先登录", Modifier.padding(16.dp))
}
