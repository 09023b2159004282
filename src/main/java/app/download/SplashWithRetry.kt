/*
 * Draws a centred splash column with the status text, a spinner while loading, and optional retry
 * and exit buttons. Pressing exit raises a remembered flag. The flag and the message state both
 * key a LaunchedEffect that runs ExitCountdown with the context, the flag and that state. The
 * column shows the message state's value, not [status] directly.
 */
package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The splash of the startup check and of the external-network gate: the status, a spinner while
 * [loading], 重试 ([onClick]) and 退出 App, which counts down ([ExitCountdown]) before the app closes.
 */
@Composable
fun SplashWithRetry(status: String, loading: Boolean, onClick: () -> Unit, canRetry: Boolean, canExit: Boolean) {
    val context = LocalContext.current
    val exiting = remember { mutableStateOf(false) }
    // Keyed on status, so a new status makes a fresh state and drops any text written into the old
    // one.
    val message = remember(status) { mutableStateOf(status) }
    // Runs at first composition as well. It restarts when exit sets the flag, or when a new status
    // swaps in a new message state.
    LaunchedEffect(exiting.value, message) { ExitCountdown(context, exiting, message).timerJob() }
    Column(Modifier.fillMaxSize().padding(24.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text(message.value, Modifier.testTag("splash-message"), textAlign = TextAlign.Center)
        if (loading) CircularProgressIndicator(Modifier.padding(top = 16.dp))
        if (canRetry) {
            Button(onClick, Modifier.padding(top = 16.dp).testTag("splash-retry")) { Text("重试") }
        }
        if (canExit) {
            // The button disables itself while the flag is true, so further clicks cannot change
            // the effect's key again.
            OutlinedButton({ exiting.value = true }, Modifier.testTag("splash-exit"), enabled = !exiting.value) { Text("退出 App") }
        }
    }
}
