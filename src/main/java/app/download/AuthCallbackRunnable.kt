package app.download

import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.compose.runtime.MutableState

// Shows the authorization progress and hands the request URL to the callback.
class AuthCallbackRunnable(
    val onUrl: (Uri) -> Unit,
    val request: WebResourceRequest,
    val loading: MutableState<Boolean>,
    val statusMessage: MutableState<String>
) : Runnable {
    override fun run() {
        LinkUtils.pixelDrainHosts
        // Both states are set before onUrl runs, so the callback sees loading true and the
        // message.
        loading.value = true
        statusMessage.value = "正在完成 Patreon 授权"
        val url = request.url
        onUrl.invoke(url)
    }
}
