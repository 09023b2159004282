/*
 * Tests ApkInstallActivity under Robolectric by launching it with intent extras and watching which
 * activity it starts for a result. One test denies install permission, then grants it around the
 * settings screen. The others copy a temp file and check either what the installer intent carries
 * or that nothing is kept. Because the copy finishes asynchronously, awaitStarted polls the main
 * looper instead of reading the started activity at once.
 */
package com.fenrotix.game

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The install-permission step, the copy into filesDir/install-apks and the installer hand-off. */
@RunWith(RobolectricTestRunner::class)
class ApkInstallActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The extras are applied to the launching intent before setup drives the activity through its
     * lifecycle.
     */
    private fun launch(extras: Intent.() -> Unit) =
        Robolectric.buildActivity(ApkInstallActivity::class.java, Intent(app, ApkInstallActivity::class.java).apply(extras)).setup().get()

    @Test fun permissionOnlyOpensTheInstallSourceSettingsAndReturnsOkOnceAllowed() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val activity = launch { putExtra("permission_only", true); putExtra("finish_when_allowed", true) }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        // The settings screen is opened for this app's own package.
        assertEquals(Uri.parse("package:com.fenrotix.game"), settings.intent.data)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The result code from settings is CANCELED, yet the activity finishes with RESULT_OK,
        // because permission is now granted.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test fun aDownloadedApkIsCopiedAndHandedToTheInstaller() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // 68 bytes: the four given leading bytes, then 0 through 63; the copy must match them byte
        // for byte.
        val bytes = byteArrayOf(0x50, 0x4B, 0x03, 0x04) + ByteArray(64) { it.toByte() }
        val source = File.createTempFile("game", ".apk").apply { writeBytes(bytes); deleteOnExit() }
        val activity = launch { putExtra("apk_source", Uri.fromFile(source).toString()); putExtra("apk_display_name", "Game.apk") }
        val installer = awaitStarted(activity)!!.intent

        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertTrue(installer.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false))
        val copies = File(app.filesDir, "install-apks").listFiles()!!.toList()
        // Past its first segment, the content URI's path must be install-apks/<copied name>, so
        // the installer receives the copy through the file provider, not the source file.
        assertEquals(listOf("install-apks/${copies.single().name}"), installer.data!!.pathSegments.drop(1).let { listOf(it.joinToString("/")) })
        assertEquals("com.fenrotix.game.fileprovider", installer.data!!.authority)
        assertArrayEquals(bytes, copies.single().readBytes())
    }

    @Test fun aFileThatIsNoApkIsRefusedAndNotKept() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val source = File.createTempFile("notes", ".apk").apply { writeText("not an archive"); deleteOnExit() }
        val activity = launch { putExtra("apk_source", Uri.fromFile(source).toString()) }
        // A text file is refused: nothing is started, and install-apks exists but holds no file
        // (listFiles!! would throw if the directory were missing).
        assertNull(awaitStarted(activity))
        assertEquals(emptyList<File>(), File(app.filesDir, "install-apks").listFiles()!!.toList())
    }

    /** The copy runs on Dispatchers.IO and reports back on the main looper. */
    private fun awaitStarted(activity: ApkInstallActivity): org.robolectric.shadows.ShadowActivity.IntentForResult? {
        // Up to 200 rounds of 10 ms, about 2 s of real time, running main-looper tasks each round;
        // null means nothing was started in that time.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivityForResult?.let { return it }
            Thread.sleep(10)
        }
        return null
    }
}
