/*
 * Prepares the APK on the IO dispatcher, then stores it in the host's state and lets the host
 * continue. Any failure clears the preparing flag and publishes the error's message, or a fallback
 * text when that message is blank.
 */
package app.download

import android.util.Log
import com.fenrotix.game.ApkInstallActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

suspend fun runApkInstallJob(host: ApkInstallActivity, url: String, fileName: String) {
    try {
        val prepared = withContext(Dispatchers.IO) {
            resolveApkSource(host, url, fileName)
        }
        host.preparedApk.value = prepared
        host.preparing.value = false
        host.tryAutoContinue()
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        host.preparing.value = false
        val message = error.message.orEmpty()
        host.errorMessage.value = if (message.isNotBlank()) {
            message
        } else {
            "无法准备安装文件，请检查文件和可用空间"
        }
        Log.w("AppApkInstall", "APK preparation failed", error)
    }
}
