/*
 * Renders a full-screen WebView for url inside the page padding, with a progress spinner on top
 * while visible is true and a message block at the bottom while text is non-blank. The WebView
 * factory receives both states and the create and dispose callbacks, so the page can drive the
 * overlays by changing those states.
 */
package app.download

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.theme.AccentColor
import app.theme.PageBackground

class SourceHeaderContent(
    private val visible: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val url: String,
    private val onCreate: (WebView) -> Unit,
    private val onDispose: (WebView) -> Unit
) {

    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(PageBackground)
                .padding(padding)
        ) {
            // The factory is rebuilt when visible, either callback or url changes; text is passed
            // in but is not a key, so a new text state alone keeps the old factory.
            val factory = remember(visible, onCreate, onDispose, url) {
                SourceWebViewFactory(visible, text, url, onCreate, onDispose)
            }
            // The update action is recreated only when url changes.
            val update = remember(url) { UrlAction(url, 2) }
            // AndroidView uses the factory to create the WebView and runs update on later
            // recompositions.
            AndroidView(factory = factory, modifier = Modifier.fillMaxSize(), update = update)

            // Progress indicator while the page is loading
            if (visible.value) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .padding(top = 18.dp),
                    color = AccentColor
                )
            }

            // Message shown at the bottom while there is text to show
            if (!text.value.isBlank()) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = text.value,
                        color = AccentColor,
                        textAlign = TextAlign.Center
                    )
                    // The same message text is also passed to MessageDetail, laid out full width
                    // just below the centered line.
                    MessageDetail(
                        text.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 8.dp)
                    )
                }
            }
        }
    }
}
