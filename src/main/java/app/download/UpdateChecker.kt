/*
 * Runs one automatic update check. It returns early when auto-checking is off or a newer release
 * is already recorded, then waits 800 ms, fetches update info and compares versions to set
 * statusMessage. The checking flag is true from the end of that wait until the call returns.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.UpdateNotifier
import kotlinx.coroutines.delay

class UpdateChecker(
    val updateService: PatreonAuthClient,
    val context: Context,
    val onUpdateFound: UpdateNotifier,
    val autoCheckEnabled: MutableState<Boolean>,
    val latestResult: MutableState<UpdateInfo?>,
    val checking: MutableState<Boolean>,
    val statusMessage: MutableState<String>,
    val updateInfo: MutableState<UpdateInfo?>
) {
    suspend fun check() {
        // latestResult is set only when a newer version is found, so after a failure or an
        // up-to-date result a later call checks again.
        if (!autoCheckEnabled.value || latestResult.value != null) return
        delay(800)
        checking.value = true
        statusMessage.value = "正在检测最新版本"
        updateService.closeConnections()
        val result = AppConstants.fetchUpdateInfo(context, updateService, 25_000L, true)
        // On failure updateInfo keeps its previous value.
        if (result == null) {
            statusMessage.value = "更新检测失败，请稍后重试"
            checking.value = false
            return
        }
        updateInfo.value = result
        val currentVersion = AppConstants.getAppVersion(context)
        val latestVersion = result.version
        if (AppConstants.isNewerVersion(latestVersion, currentVersion)) {
            statusMessage.value = "发现新版本 $latestVersion"
            checking.value = false
            onUpdateFound.notifyUpdateFound()
            latestResult.value = result
            return
        }
        // The same helper with its arguments swapped picks between the two remaining messages.
        statusMessage.value =
            if (AppConstants.isNewerVersion(currentVersion, latestVersion)) "当前版本已高于线上版本"
            else "当前已是最新版本"
        checking.value = false
    }
}
