package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Runs the script again each time a result arrives, until finished is set. The returned value
 * itself is ignored. The same shared state goes to WebResultCallback2 so it can stop or continue.
 */
class PageScriptCallback(private val finished: Ref.BooleanRef, private val webView: WebView, private val script: String, private val retryCallback: WebPageLoadClient, private val onResult: D2.l_2<*>, private val handler: Handler, private val completion: D2.B_2, private val container: ViewGroup, private val attempt: Ref.IntRef) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        if (!finished.element) {
            webView.evaluateJavascript(script, WebResultCallback2(retryCallback, finished, onResult, handler, completion, container, attempt))
        }
    }
}
