/*
 * Watches a content URI derived from onChange.uri, including its descendants, while enabled is
 * true. Changes go through a DebouncedContentObserver on a main-looper Handler, which triggers a
 * DownloadsRefreshRunnable that updates the downloads and progress states. The effect restarts
 * only when context or onChange changes.
 */
package app.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState

@Composable
fun MediaStoreRefreshEffect(
    enabled: Boolean,
    context: Context,
    onChange: VpnConfig,
    refreshScope: I2.c_2,
    downloadsState: MutableState<*>,
    progressState: MutableState<*>
) {
    DisposableEffect(context, onChange) {
        // When disabled, nothing is registered, so the dispose step has nothing to undo.
        if (!enabled) return@DisposableEffect onDispose { }
        val handler = Handler(Looper.getMainLooper())
        val runnable = DownloadsRefreshRunnable(refreshScope, downloadsState, progressState, context, onChange)
        val observer = DebouncedContentObserver(handler, runnable)
        val uri = TitleText.contentUriOf(onChange.uri)
        context.contentResolver.registerContentObserver(uri, true, observer)
        onDispose {
            // A refresh still queued on the handler is removed before unregistering, so no refresh
            // runs after the effect leaves composition.
            handler.removeCallbacks(runnable)
            context.contentResolver.unregisterContentObserver(observer)
        }
    }
}
