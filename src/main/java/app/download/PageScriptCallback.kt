/*
 * Result callback for a WebView script evaluation that ignores the returned value. While
 * loadedFlag is still false, it evaluates script again with a WebResultCallback2 that carries the
 * same client, flag, continuation, handler, scope, view and reference. Once the flag is true, it
 * does nothing.
 */
package app.download

import android.os.Handler
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class PageScriptCallback(private val loadedFlag: Ref.BooleanRef, private val webView: WebView, private val script: String, private val client: WebPageLoadClient, private val cancellableContinuation: CancellableContinuation<*>, private val handler: Handler, private val scope: CoroutineScope, private val viewGroup: ViewGroup, private val objectRef: Ref.ObjectRef<*>) : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
        if (!loadedFlag.element) {
            webView.evaluateJavascript(script, WebResultCallback2(client, loadedFlag, cancellableContinuation, handler, scope, viewGroup, objectRef))
        }
    }
}
