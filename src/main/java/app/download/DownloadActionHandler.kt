package app.download

import android.content.Context
import android.net.VpnService
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.DownloadDto

class DownloadActionHandler(private val context: Context, private val stateHolder: MutableState<Any?>, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        when (kind) {
            0 -> stateHolder.value = (if (copyDownloadLink(this.context, item as DownloadDto)) "链接已复制" else "下载链接为空")
            else -> {
                // Granted when the permission activity returned RESULT_OK or no VPN consent is needed.
                val permissionGranted: Boolean = (item as e.a_2).d == -1 || VpnService.prepare(this.context) == null
                // Each pending request is answered at most once, because the state is cleared
                // right after.
                val pendingRequest = stateHolder.value as D2.q_2?
                if (pendingRequest != null) {
                    (pendingRequest as D2.r_2).U(permissionGranted)
                }
                // The state is cleared even when no request was pending.
                this.stateHolder.value = null
            }
        }
        return Unit
    }
}
