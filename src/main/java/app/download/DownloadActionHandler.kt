package app.download

import android.content.Context
import android.net.VpnService
import androidx.compose.runtime.MutableState
import androidx.activity.result.ActivityResult
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.CompletableDeferred

class DownloadActionHandler(private val context: Context, private val stateHolder: MutableState<Any?>, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        when (kind) {
            0 -> stateHolder.value = (if (copyDownloadLink(this.context, item as DownloadDto)) "链接已复制" else "下载链接为空")
            else -> {
                // Granted when the permission activity returned RESULT_OK or no VPN consent is needed.
                val permissionGranted: Boolean = (item as ActivityResult).resultCode == -1 || VpnService.prepare(this.context) == null
                // Each pending request is answered at most once, because the state is cleared
                // right after.
                val pendingRequest = stateHolder.value as CompletableDeferred<Boolean>?
                if (pendingRequest != null) {
                    pendingRequest.complete(permissionGranted)
                }
                // The state is cleared even when no request was pending.
                this.stateHolder.value = null
            }
        }
        return Unit
    }
}

/** Puts a download's link on the clipboard; false when it has none. */
fun copyDownloadLink(context: Context, download: DownloadDto): Boolean {
    if (download.url.isBlank()) return false
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
    clipboard.setPrimaryClip(android.content.ClipData.newPlainText(download.label, download.url))
    return true
}
