/*
 * Handles the result of the installer screen that an ApkInstallActivity launched, with value
 * choosing how. When value is 0, it only refreshes the installer state and tries to continue
 * automatically. Any other value clears installerActive and autoContinue, sets a note from the
 * result, and then refreshes.
 */
package app.download

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.fenrotix.game.ApkInstallActivity

class ApkInstallResultCallback(
    private val resource: ApkInstallActivity,
    private val value: Int
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        when (value) {
            0 -> {
                resource.refreshInstallerState()
                resource.tryAutoContinue()
            }
            else -> {
                resource.installerActive.value = false
                resource.autoContinue = false
                if (result.resultCode == Activity.RESULT_OK) {
                    resource.setNote("系统已完成安装")
                } else {
                    // A missing intent or extra reads as 0. Only a negative code, e.g. -3, gets
                    // the failure note that shows the code; 0 gets the note saying installation
                    // can be continued.
                    val installCode = result.data?.getIntExtra("android.intent.extra.INSTALL_RESULT", 0) ?: 0
                    resource.setNote(
                        when {
                            installCode < 0 -> "系统未完成安装（代码 $installCode），可查看下方系统说明后重试"
                            else -> "安装界面已关闭；如尚未安装，可点击继续安装。文件已保留，无需重新下载。"
                        }
                    )
                }
                resource.refreshInstallerState()
            }
        }
    }
}
