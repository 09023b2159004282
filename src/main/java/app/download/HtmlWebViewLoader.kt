/*
 * Shows an HTML fragment in a WebView embedded in Compose, with its height held in a MutableState
 * shared with the caller. On each update the fragment is wrapped in a fixed page whose styles
 * scale media to the width and whose script retargets links to open in the same view. That page is
 * loaded only when it differs from the copy kept in the WebView's tag; otherwise measurePageHeight
 * is called again with the same sizing values. PageLoadClient, set once in the factory, receives
 * the same values and height state.
 */
package app.download

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.download.LinkUtils.measurePageHeight

@Composable
internal fun HtmlWebView(
    html: String,
    textSizeSp: Float,
    loadingState: MutableState<Dp>,
    density: Density,
    paddingDp: Float
) {
    // JavaScript is enabled so the embedded script that rewrites link targets can run.
    AndroidView(
        factory = { context -> WebView(context).apply { settings.javaScriptEnabled = true; webViewClient = PageLoadClient(context, density, textSizeSp, paddingDp, loadingState) } },
        modifier = Modifier
            .fillMaxWidth()
            .height(loadingState.value)
            .padding(horizontal = paddingDp.dp),
        update = { webView ->
            val html = """
                <html><head><meta name="viewport" content="width=device-width, initial-scale=1">
                <style>
                html,body{margin:0;padding:0;background:transparent;}
                body{font-family:sans-serif;color:#262322;line-height:1.65;font-size:16px;overflow-wrap:anywhere;}
                img,video{display:block;max-width:100%;width:auto;height:auto;object-fit:contain;border-radius:0;}
                iframe{display:block;max-width:100%;width:100%;border:0;}
                a,a:visited{color:inherit;text-decoration:none;}
                h1,h2{font-size:20px}
                *{box-sizing:border-box;}
                </style>
                <script>
                document.addEventListener('DOMContentLoaded',function(){
                  document.querySelectorAll('a[href]').forEach(function(link){
                    link.target='_self';
                    link.rel='noopener noreferrer';
                  });
                });
                </script>
                </head><body>$html</body></html>
            """.trimIndent()

            if (webView.tag != html) {
                // Before a new page loads, the height is reset to textSizeSp taken as dp, so the
                // old page's height is not carried over.
                loadingState.value = textSizeSp.dp
                // Storing the full wrapped page in the tag lets later updates with the same
                // content skip reloading.
                webView.tag = html
                webView.loadDataWithBaseURL("https://content.example/", html, "text/html", "UTF-8", null)
            } else {
                measurePageHeight(textSizeSp, paddingDp, loadingState, density, webView)
            }
        }
    )
}
