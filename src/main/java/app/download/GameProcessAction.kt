/*
 * Starts or stops an installed game from a click. When gameInfo is true, it asks the
 * ActivityManager to kill the package's background processes; otherwise it starts the package's
 * launch intent, and it shows a toast on failure. Either way, it then recomputes runningPackages
 * from AppConstants.getOtherAppPackages so observers see the new set.
 */
package app.download

import android.app.ActivityManager
import android.content.Context
import androidx.compose.runtime.MutableState
import android.widget.Toast

class GameProcessAction(
    private val gameInfo: Boolean,
    private val context: Context,
    private val saveInfo: InstalledGame,
    private val runningPackages: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        if (gameInfo) {
            val packageName = saveInfo.packageName
            AppConstants.pixelDrainHosts
            // "activity" is the Context.ACTIVITY_SERVICE key.
            val systemService = context.getSystemService("activity") as ActivityManager
            try {
                systemService.killBackgroundProcesses(packageName)
                Toast.makeText(context, ChineseText.transliterate("已请求关闭游戏"), 0).show()
            } catch (e: Throwable) {
                Toast.makeText(context, "关闭失败", 0).show()
            }
        } else {
            val packageName2 = saveInfo.packageName
            AppConstants.pixelDrainHosts
            val launchIntentForPackage = context.packageManager.getLaunchIntentForPackage(packageName2)
            if (launchIntentForPackage != null) {
                try {
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which startActivity needs when
                    // context is not an Activity.
                    context.startActivity(launchIntentForPackage.addFlags(268435456))
                } catch (e: Throwable) {
                    Toast.makeText(context, "启动失败", 0).show()
                }
            } else {
                Toast.makeText(context, "无法启动该游戏", 0).show()
            }
        }
        runningPackages.value = AppConstants.getOtherAppPackages(context)
    }
}
