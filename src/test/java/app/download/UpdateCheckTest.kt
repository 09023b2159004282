package app.download

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

// The update check reads the site's update post (here one page on 127.0.0.1) and compares versions
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * 32 repeats of two hex digits give 64 characters, the length of a SHA-256 in hex.
     */
    private val sha = "ab".repeat(32)
    private val page = """<html><body><article><h1>App 更新</h1>
        <section class="gta-grid" id="gta-grid-348"><div class="gta-grid-item"><span>版本号</span><strong>v1.10.0</strong></div></section>
        <p>更新日志：</p><p>修复登录</p><p>新增头像同步</p><p>下载地址</p><p>SHA-256：$sha</p>
        <a href="https://pixeldrain.com/u/abc">PixelDrain</a><a href="https://drive.google.com/file/d/xyz/view">Google Drive</a><a href="/about">关于</a>
        </article></body></html>"""
    /**
     * Port 0 lets the system pick a free port, read back from server.address when building the
     * property.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val body = page.toByteArray()
            // Only the query id=348 gets 200; every other request gets 404 with the same body, so
            // the checker has to ask for that exact post.
            ex.sendResponseHeaders(if (ex.requestURI.query == "id=348") 200 else 404, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        server.stop(0)
        // Cleared so the next test does not reach a server that has stopped.
        System.clearProperty("fenrotix.apiUrl")
        // Runs the snapshot apply notice Compose posted for this test's state writes before Robolectric drops it
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `the check finds the newer version with its links, hash and changelog`() = runBlocking {
        System.setProperty("fenrotix.apiUrl", "http://127.0.0.1:${server.address.port}/zb_users/plugin/PatreonAuth/app_api.php")
        var notified = false
        val status = mutableStateOf("")
        val latest = mutableStateOf<UpdateInfo?>(null)
        val info = mutableStateOf<UpdateInfo?>(null)
        val checker = UpdateChecker(PatreonAuthClient(SessionStore(context)), context, { notified = true }, mutableStateOf(true), latest, mutableStateOf(false), status, info)
        checker.check()
        // The version is reported without the page's leading v.
        assertEquals("发现新版本 1.10.0", status.value)
        assertTrue(notified)
        val found = latest.value!!
        // The relative about link is left out; only the two download hosts remain, in page order.
        assertEquals(listOf("https://pixeldrain.com/u/abc", "https://drive.google.com/file/d/xyz/view"), found.downloadLinks.map { it.url })
        // The changelog is the lines after the changelog label and before the download label,
        // joined with a newline.
        assertEquals(sha to "修复登录\n新增头像同步", found.sha256 to found.changelog)
    }

    @Test
    fun `versions compare by their numbers and a small download is no APK`() {
        // Compared as numbers, 10 beats 9 even though "1.10" sorts before "1.9" as text.
        assertTrue(AppConstants.isNewerVersion("1.10", "1.9"))
        // A missing third part counts as equal to 0, so 1.2 is not newer than 1.2.0.
        assertFalse(AppConstants.isNewerVersion("1.2", "1.2.0"))
        val apk = File(context.cacheDir, "update.apk").apply { writeBytes(ByteArray(1024)) }
        val error = runCatching { ApkValidator(context, UpdateInfo("1.0", "", "", "", emptyList(), "", ""), apk).validate() }.exceptionOrNull()
        assertEquals("下载内容不是有效的 APK（文件过小）", error?.message)
        // A file that fails validation is deleted.
        assertFalse(apk.exists())
    }
}
