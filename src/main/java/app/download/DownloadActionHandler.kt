/*
 * Handles two UI callbacks selected by kind: copying a download link to the clipboard with a
 * status message, and completing a pending VPN permission request from an activity result.
 */
package app.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.VpnService
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.CompletableDeferred

class DownloadActionHandler(private val context: Context, private val stateHolder: MutableState<Any?>, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        when (kind) {
            // On success the status becomes the Chinese for "link copied"; when copyDownloadLink
            // returns false it becomes "download link is empty".
            0 -> stateHolder.value = (if (copyDownloadLink(this.context, item as DownloadDto)) "链接已复制" else "下载链接为空")
            else -> {
                // Granted when the permission activity returned RESULT_OK or no VPN consent is needed.
                val permissionGranted: Boolean = (item as ActivityResult).resultCode == -1 || VpnService.prepare(this.context) == null
                @Suppress("UNCHECKED_CAST")
                val pendingRequest = stateHolder.value as CompletableDeferred<Boolean>?
                if (pendingRequest != null) {
                    // The deferred is read before the holder is cleared; a deferred that is
                    // already completed ignores this value.
                    pendingRequest.complete(permissionGranted)
                }
                // The holder is cleared even when nothing was waiting.
                this.stateHolder.value = null
            }
        }
        return Unit
    }
}

/** Puts the method's link on the clipboard; false when the method has no link. */
fun copyDownloadLink(context: Context, download: DownloadDto): Boolean {
    // Trimming first means a URL of only whitespace counts as empty, and the clip never carries
    // surrounding spaces.
    val url = download.url.trim()
    if (url.isEmpty()) return false
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(download.label, url))
    return true
}
