/*
 * Handles the string that a WebView script evaluation returns while a MediaFire link is being
 * resolved. The raw value is unquoted first. A MEDIAFIRE_PROBLEM: or MEDIAFIRE_WAIT: prefix,
 * matched without regard to case, stores the trimmed remainder in the shared message ref. Any
 * other text goes to MediaFireResolver.dispatchCandidate, together with the shared continuation,
 * refs, handler and container.
 */
package app.download

import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope

class MediaFireResultCallback(
    val scope: CancellableContinuation<Unit>,
    val coroutineScope: CoroutineScope,
    val handler: Handler,
    val container: ViewGroup,
    val fileName: String,
    val retryCountRef: Ref.BooleanRef,
    val messageRef: Ref.ObjectRef<String>,
    val urlRef: Ref.ObjectRef<String?>
) : ValueCallback<String?> {

    override fun onReceiveValue(value: String?) {
        val response = AppConstants.unquoteJsonString(value)
        if (response.startsWith("MEDIAFIRE_PROBLEM:", ignoreCase = true)) {
            messageRef.element = response.removePrefix("MEDIAFIRE_PROBLEM:").trim()
            // Only the problem case is logged, while a wait message is stored without a log entry.
            Log.w(TAG, "MediaFire direct page problem: ${messageRef.element}")
        } else if (response.startsWith("MEDIAFIRE_WAIT:", ignoreCase = true)) {
            messageRef.element = response.removePrefix("MEDIAFIRE_WAIT:").trim()
        } else {
            // Any response without either prefix counts as a candidate, including an empty one.
            MediaFireResolver.dispatchCandidate(
                fileName,
                handler,
                retryCountRef,
                scope,
                urlRef,
                coroutineScope,
                container,
                response
            )
        }
    }

    companion object {
        private const val TAG = "FenrotixDownload"
    }
}
