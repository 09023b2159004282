/*
 * Bundles four callbacks into one function object. The constructor used fixes a mode, and invoke
 * branches on it. Mode 0 passes a string and five states to applyMemberGate. Modes 1 and 2 launch
 * an import or upload task for a non-null Uri. Mode 3 builds a WebView from a Context and loads a
 * URL. Each branch casts the generic slots back to the types its constructor stored there.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// One class serves four callbacks; mode selects which one runs
private class ActionLambda private constructor(
    private val mode: Int,
    private val state: MutableState<*>,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
) : (Any?) -> Any? {

    /**
     * Mode 1 slots: second holds the extra state, third the scope, fourth the context and fifth
     * the target.
     */
    constructor(scope: CoroutineScope, state: MutableState<*>, second: MutableState<*>, context: Context, target: ImportTarget) :
        this(1, state, second, scope, context, target)

    /**
     * Mode 2 slots differ from mode 1: second holds the scope, third the context, fourth the
     * client and fifth the callback.
     */
    constructor(scope: CoroutineScope, context: Context, client: PatreonAuthClient, callback: (Any?) -> Any?, state: MutableState<*>) :
        this(2, state, scope, context, client, callback)

    constructor(state: MutableState<*>, second: MutableState<*>, third: MutableState<*>, fourth: MutableState<*>, fifth: MutableState<*>) :
        this(0, state, second, third, fourth, fifth)

    /**
     * Mode 3 slots: third is the URL to load, and fourth and fifth are the two callbacks handed to
     * RouteWebViewClient.
     */
    constructor(state: MutableState<*>, second: MutableState<*>, url: String, onPageEvent: (Any?) -> Any?, onRouteEvent: (Any?) -> Any?) :
        this(3, state, second, url, onPageEvent, onRouteEvent)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (mode) {
            0 -> {
                val it = arg as String
                applyMemberGate(
                    state,
                    second as MutableState<*>,
                    third as MutableState<*>,
                    fourth as MutableState<*>,
                    fifth as MutableState<*>,
                    it
                )
                return Unit
            }
            1 -> {
                // A null Uri launches nothing and still returns Unit.
                val uri = arg as Uri?
                if (uri != null) {
                    val task = UriImportTask(state, fourth as Context, fifth as ImportTarget, uri, second as MutableState<*>, null)
                    (third as CoroutineScope).launch(block = task)
                }
                return Unit
            }
            2 -> {
                val uri = arg as Uri?
                if (uri != null) {
                    val task = UriUploadTask(third as Context, uri, fourth as PatreonAuthClient, fifth as (Any?) -> Any?, state, null)
                    (second as CoroutineScope).launch(block = task)
                }
                return Unit
            }
            else -> {
                val context = arg as Context
                val view = WebView(context)
                // -1 is MATCH_PARENT, so the view fills its parent in both directions.
                view.layoutParams = ViewGroup.LayoutParams(-1, -1)
                view.settings.javaScriptEnabled = true
                view.settings.domStorageEnabled = true
                view.settings.loadWithOverviewMode = true
                view.settings.useWideViewPort = true
                view.settings.setSupportMultipleWindows(false)
                view.settings.userAgentString =
                    "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9"
                CookieManager.getInstance().setAcceptCookie(true)
                // Cookies are enabled globally, and third-party cookies are accepted for this view
                // only.
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true)
                view.webViewClient = RouteWebViewClient(
                    fourth as (Any?) -> Any?,
                    state,
                    second as MutableState<*>,
                    fifth as (Any?) -> Any?
                )
                view.loadUrl(third as String)
                // Only this branch returns something other than Unit: the configured view, with
                // loading already started.
                return view
            }
        }
    }
}
