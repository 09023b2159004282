/*
 * Drives the resolver paths that read a page through a hidden WebView. Robolectric's WebView
 * renders nothing, so each path ends only by its timeout or by a callback fed directly. Before
 * each test, a local file-host server starts and LinkUtils is pointed at it through a system
 * property; both are undone after the test. The first two tests poll the main looper until the
 * expected number of WebViews is attached under the activity's decor view. They then move the
 * looper clock past the timeouts and check that no WebView is left. The third hands a prepared row
 * list straight to WebResultCallback2 and checks the folder it yields.
 */
package app.download

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.DownloadDto
import java.io.File
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.hosts.FileHosts

/** The paths that only a hidden WebView reaches (Robolectric's WebView loads no page). */
@RunWith(RobolectricTestRunner::class)
class WebViewPathsTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var hosts: FileHosts
    private lateinit var activity: Activity
    /**
     * A getter, not a stored value, because activity is lateinit and only assigned in start.
     */
    private val root get() = activity.window.decorView as ViewGroup
    /**
     * Counts WebViews recursively: a WebView counts 1 and is not descended into, any other
     * ViewGroup adds its children's counts, and any other view adds 0. For example, decor view,
     * then a content frame, then one WebView gives 1.
     */
    private fun webViews(group: ViewGroup = root): Int = (0 until group.childCount).sumOf { i ->
        group.getChildAt(i).let { if (it is WebView) 1 else (it as? ViewGroup)?.let(::webViews) ?: 0 }
    }

    @Before fun start() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        File(folder.root, "empty").mkdirs()
        hosts = FileHosts(folder.root)
        // The download code finds the local server through this property, so it is set before any
        // test resolves a link and cleared in stop so it does not carry over.
        System.setProperty(LinkUtils.HOSTS_PROPERTY, hosts.baseUrl)
    }

    @After fun stop() {
        System.clearProperty(LinkUtils.HOSTS_PROPERTY)
        hosts.close()
    }

    @Test fun driveFolderWithoutFilesInItsSourceEndsInTheViewsTimeout() {
        val url = "${hosts.baseUrl}/drive/folders/${hosts.idOf("empty")}"
        // The resolver runs on the main dispatcher, so it only makes progress while the test idles
        // the main looper; runCatching turns its failure into a Result checked at the end.
        val result = CoroutineScope(Dispatchers.Main).async {
            runCatching { DownloadTargetResolver(activity, DownloadDto(label = "资源", url = url))() }
        }
        // The page source is read off the main thread; then the folder view is attached to the window.
        val until = System.currentTimeMillis() + 20_000
        // Real wall-clock polling, up to 20 s, because the page source is read on another thread;
        // each round runs queued main-looper tasks, then sleeps 10 ms.
        while (webViews() == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(1, webViews())
        // Advances Robolectric's paused looper clock by 20 s, firing the view's timeout without
        // waiting that long in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(result.isCompleted)
        assertEquals("Google Drive 页面解析超时", result.getCompleted().exceptionOrNull()?.message)
        // After the timeout, the hidden WebView has been removed from the window again.
        assertEquals(0, webViews())
    }

    @Test fun gofileLinkAndUnreachableUpdatePostAreReadFromTheirPagesUntilTheirTimeouts() {
        val main = CoroutineScope(Dispatchers.Main)
        val gofile = main.async {
            runCatching { DownloadTargetResolver(activity, DownloadDto(label = "资源", url = "https://gofile.io/d/abc123"))() }
        }
        // Loopback port 1 is unreachable, so the update check's request fails and its post has to
        // be read from its page.
        System.setProperty("fenrotix.apiUrl", "http://127.0.0.1:1/api/")
        // The update check is given 25 s, the span the looper clock is later moved on by.
        val update = main.async { AppConstants.fetchUpdateInfo(activity, PatreonAuthClient(SessionStore(activity)), 25_000L, true) }
        val until = System.currentTimeMillis() + 20_000
        // Each of the two paths attaches one hidden WebView, so the loop waits until 2 are present
        // or 20 s pass.
        while (webViews() < 2 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        System.clearProperty("fenrotix.apiUrl")
        assertEquals(2, webViews())
        // The content API came first: its token script runs in no WebView here, so that step ends after 15 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        // Waits again for two WebViews, bounded by 40 s of real time counted from the first start.
        while (webViews() < 2 && System.currentTimeMillis() < until + 20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // 25 s more covers the update check's limit; both deferreds must be complete here, since
        // getCompleted throws on an unfinished one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25))
        // The token step's reason ends the page read
        assertEquals("Gofile 令牌生成器执行超时", gofile.getCompleted().exceptionOrNull()?.message)
        // A failed update check completes with null rather than an exception.
        assertEquals(null, update.getCompleted())
        assertEquals(0, webViews())
    }

    @Test fun driveViewRowsBecomeArchiveEntriesWithoutLabelsOrRepeats() {
        // Attached to the window first, so the final check shows the callback removed it.
        val view = WebView(activity).also { root.addView(it) }
        // Five rows: game.apk with a size, a row named Download, notes.txt, data.zip with an empty
        // id, and an exact repeat of the first row; single() below requires that only one entry
        // remains.
        val rows = JSONArray()
            .put(JSONObject().put("name", "game.apk").put("id", "A1").put("size", "1.5 MB"))
            .put(JSONObject().put("name", "Download").put("id", "A2"))
            .put(JSONObject().put("name", "notes.txt").put("id", "A3"))
            .put(JSONObject().put("name", "data.zip").put("id", ""))
            .put(JSONObject().put("name", "game.apk").put("id", "A1").put("size", "1.5 MB"))
        val page = "https://drive.google.com/drive/folders/F1"
        // The callback resumes this continuation; the rows are passed JSON-quoted, as a JavaScript
        // string result arrives.
        val folder = runBlocking {
            suspendCancellableCoroutine<ResolvedDownloadFolder> { cont ->
                val webViewRef = Ref.ObjectRef<WebView>().apply { element = view }
                WebResultCallback2(cont, this@runBlocking, root, page, Ref.BooleanRef(), webViewRef)
                    .onReceiveValue(JSONObject.quote(rows.toString()))
            }
        }
        val entry = folder.entries.single()
        // 1.5 MB read with binary units: 1.5 × 1024 × 1024 = 1,572,864 bytes.
        assertEquals("game.apk" to 1_572_864L, entry.name to entry.sizeBytes)
        assertEquals(ItemType.File, entry.kind)
        // The entry's URL is a Drive link built from the row id, so parsing it back yields A1.
        assertEquals("A1", AppConstants.parseGoogleDriveUri(entry.url)?.fileId)
        assertEquals("已从 Google Drive 页面读取文件列表", folder.note)
        assertFalse(root.indexOfChild(view) >= 0)
    }
}
