/*
 * Checks the hand-off from a finished APK download to the system installer. The test writes a
 * small file that starts with the ZIP signature into the app's Downloads folder. It records that
 * file as fully downloaded under the task's cache key and runs the open call that the downloads
 * tab uses. The intent that call starts is launched as ApkInstallActivity, and its installer
 * request and help link are then read from that activity's shadow.
 */
package com.fenrotix.game

import android.content.Intent
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import app.download.AppConstants
import app.download.LinkUtils
import app.download.ProgressDns
import app.download.StoredDownloadTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A finished APK of the downloads tab opens the install page, which hands it to the installer and opens the vendor's help. */
@RunWith(RobolectricTestRunner::class)
class InstallHandOffTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test fun aFinishedApkReachesTheInstallerAndTheHelpPageOpens() {
        // The shadow package manager reports that this app may request package installs.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "love-story.apk")
            .apply { writeBytes(byteArrayOf(0x50, 0x4B, 0x03, 0x04) + ByteArray(4096)) }
        val task = StoredDownloadTask(7, "Love Story", "", "Android", "http://127.0.0.1:1/love-story.apk", "apk", 0L, 1L, 8, apk.length(), apk.length())
        // Progress is saved under the key formatCacheKey derives from the task, with downloaded
        // and total both equal to the file's length and actualPath set to the file, which is where
        // the open call finds it.
        ProgressDns.saveProgress(app, AppConstants.formatCacheKey(task), 8, apk.length(), apk.length(), actualPath = apk.path)

        // What the downloads tab's 打开 runs for the task
        LinkUtils.openDownloadedFile(app, task)
        // The intent the open call started is launched as a scenario, and use closes it at the
        // end.
        ActivityScenario.launch<ApkInstallActivity>(shadowOf(app).nextStartedActivity).use { scenario ->
            var installer: Intent? = null
            // Polls until the page has started an activity for result, reading it inside
            // onActivity because the shadow belongs to the running activity.
            rule.waitUntil(20_000) { scenario.onActivity { installer = shadowOf(it).nextStartedActivityForResult?.intent }; installer != null }
            assertTrue(installer!!.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false))
            // A file in the app's own storage is shared in place through its FileProvider
            assertEquals("content://com.fenrotix.game.fileprovider/external_files/Download/love-story.apk", installer!!.dataString)

            // The help button is scrolled into view before the tap, and the intent it starts is
            // checked for the help page's address.
            rule.onNodeWithText("打开品牌官方帮助").performScrollTo().performClick()
            scenario.onActivity {
                assertEquals("https://support.google.com/pixelphone/answer/7391672?hl=zh-Hans", shadowOf(it).nextStartedActivity.dataString)
            }
        }
    }
}
