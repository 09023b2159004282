package app.download

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.theme.AppColors

/**
 * The WebView of [SourceHeaderContent]: [visible] holds while a page loads, [text] takes a failed
 * page's message; [onCreate] gets the view before [url] loads, [onDispose] once it leaves the window.
 */
class SourceWebViewFactory(
    private val visible: MutableState<Boolean>,
    private val text: MutableState<String>,
    private val url: String,
    private val onCreate: (WebView) -> Unit,
    private val onDispose: (WebView) -> Unit,
) : (Context) -> WebView {
    override fun invoke(context: Context): WebView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                visible.value = true
                text.value = ""
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                visible.value = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A failed image or script leaves the page usable; only the page itself counts
                if (request?.isForMainFrame != true) return
                visible.value = false
                text.value = "页面加载失败：${error?.description ?: ""}"
            }
        }
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) = Unit

            override fun onViewDetachedFromWindow(view: View) = onDispose(this@apply)
        })
        onCreate(this)
        loadUrl(this@SourceWebViewFactory.url)
    }
}

/** AndroidView's update of the page (kind 2): the view loads [url] unless it shows it already. */
class UrlAction(private val url: String, private val kind: Int) : (WebView) -> Unit {
    override fun invoke(view: WebView) {
        if (view.url != url) view.loadUrl(url)
    }
}

/** A page message's text, selectable so that it can be copied. */
@Composable
fun MessageDetail(message: String, modifier: Modifier = Modifier) {
    SelectionContainer(modifier) {
        Text(message, color = AppColors.mutedText, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}
