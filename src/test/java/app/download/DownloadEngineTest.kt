/*
 * Serves seeded random files and one real zip from a temporary folder through FileHosts, and
 * points the app's link handling at that server with the LinkUtils.HOSTS_PROPERTY system property,
 * so resolvers and the download engine run end to end without the network. A test resolves a link
 * into entries, wraps one in a StoredDownloadTask, starts it with AppConstants.startDownload, then
 * polls the progress store keyed by AppConstants.formatCacheKey until a wanted status appears.
 * Success is judged by comparing the saved file's SHA-256 with the source file's. The property
 * must be set before any resolver runs, and teardown clears it and closes the server.
 */
package app.download

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.fenrotix.game.data.DownloadDto
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.hosts.FileHosts

@RunWith(RobolectricTestRunner::class)
class DownloadEngineTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var hosts: FileHosts
    private val context get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        val root = folder.newFolder("hosts")
        for (path in listOf("games/a.bin", "games/b.bin", "games/c.bin", "drive/doc.bin")) {
            // Seeding Random with the path's hash makes each file's bytes repeatable, and the size
            // is 200,000 plus the path length, so "games/a.bin" is 200,011 bytes and each file's
            // size differs from the others.
            File(root, path).apply { parentFile!!.mkdirs() }.writeBytes(Random(path.hashCode()).nextBytes(200_000 + path.length))
        }
        // A real archive: the downloaders check a .zip's signature and structure.
        ZipOutputStream(File(root, "mogu/save.zip").apply { parentFile!!.mkdirs() }.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("game/save1.dat"))
            // The fixed seed keeps the archive's entry bytes the same on every run.
            zip.write(Random(3).nextBytes(200_000))
        }
        hosts = FileHosts(root)
        // Set only after the server exists, since the property's value is the server's base URL.
        System.setProperty(LinkUtils.HOSTS_PROPERTY, hosts.baseUrl)
    }

    @After fun stop() {
        System.clearProperty(LinkUtils.HOSTS_PROPERTY)
        hosts.close()
        // Runs the snapshot apply notice Compose posted for this test's state writes before Robolectric drops it
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Maps a hosts-relative path back to the file the server sends, which is the reference for
     * expected size and hash.
     */
    private fun source(path: String) = File(folder.root, "hosts/$path")

    /**
     * Lowercase hex, two digits per byte, so a digest is 64 characters, the same form as the
     * sha256 query parameter checked in the PixelDrain test.
     */
    private fun sha256(file: File) = MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /**
     * Blocks on the resolver and throws a NullPointerException if it returns null, so an unhandled
     * link ends the test at once.
     */
    private fun resolve(url: String) = runBlocking { DownloadUrlResolver().resolve(DownloadDto(label = "资源", url = url), url)!! }

    /**
     * Only name, url, type and createdAt come from the arguments; the queue test passes createdAt
     * 1 and 2 so its two tasks differ there.
     */
    private fun task(entry: ParsedDownloadEntry, createdAt: Long) =
        StoredDownloadTask(7, "游戏", "", entry.name, entry.url, entry.type, 0L, createdAt, 0, 0L, 0L)

    /**
     * Uses the same cache key that the queue test hashes to locate the partial file.
     */
    private fun progress(task: StoredDownloadTask) = ProgressDns.loadProgress(context, AppConstants.formatCacheKey(task))

    /**
     * Polls every 20 ms for up to 20 s and returns the first sample whose status is in statuses;
     * check runs before each read so a rule can be asserted all through the wait, and a timeout
     * throws with the last status seen.
     */
    private fun awaitStatus(task: StoredDownloadTask, vararg statuses: Int, check: () -> Unit = {}): DownloadProgressSample {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            check()
            progress(task).takeIf { it.status in statuses }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("status ${progress(task).status}, wanted ${statuses.toList()}")
    }

    @Test fun mediaFireFileAndFolderResolveToNamedSizedEntries() {
        val key = hosts.idOf("games/a.bin")
        val file = resolve("${hosts.baseUrl}/file/$key/a.bin/file").entries.single()
        assertEquals("a.bin" to source("games/a.bin").length(), file.name to file.sizeBytes)
        val task = task(file, 1)
        AppConstants.startDownload(context, task, false, true)
        // Waiting for 8 or 16 lets a failed task end the wait early, so a failure shows as a hash
        // mismatch instead of a timeout.
        assertEquals(sha256(source("games/a.bin")), sha256(File(awaitStatus(task, 8, 16).path)))

        // The resolver object is invoked as a function; its listing must keep the three files in
        // name order with the source files' sizes.
        val listing = runBlocking { DownloadTargetResolver(context, DownloadDto(url = "${hosts.baseUrl}/folder/${hosts.idOf("games")}/games"))()!! }
        assertEquals("games", listing.title)
        assertEquals(listOf("a.bin", "b.bin", "c.bin").map { it to source("games/$it").length() }, listing.entries.map { it.name to it.sizeBytes })

        // A folder the API cannot list falls back to reading its page, which needs an activity's window.
        Dispatchers.setMain(Dispatchers.Unconfined)
        // runCatching holds the resolver's exception so that resetMain on the next line still
        // runs.
        val unlisted = runCatching { runBlocking { DownloadTargetResolver(context, DownloadDto(url = "${hosts.baseUrl}/folder/x1/folder"))() } }
        Dispatchers.resetMain()
        assertEquals("Unknown or invalid FolderKey", unlisted.exceptionOrNull()?.message)
    }

    @Test fun pixelDrainFileDownloadsWithItsSha256() {
        // The public host prefix is swapped for the local base URL, so the resolver sees
        // PixelDrain's path shape while requests reach FileHosts.
        val entry = resolve("https://pixeldrain.net/u/${hosts.idOf("games/a.bin")}".replace("https://pixeldrain.net", hosts.baseUrl)).entries.single()
        // The resolved URL carries the expected digest as its sha256 query parameter.
        assertEquals(sha256(source("games/a.bin")), android.net.Uri.parse(entry.url).getQueryParameter("sha256"))
        val task = task(entry, 1)
        AppConstants.startDownload(context, task, false, true)
        val done = awaitStatus(task, 8, 16)
        assertEquals(8, done.status)
        assertEquals(sha256(source("games/a.bin")), sha256(File(done.path)))
    }

    @Test fun hashMismatchEndsTheTaskFailed() {
        // The replacement body has the same length as the real file, so the size still matches and
        // only the hash check can tell.
        hosts.corrupt["games/c.bin"] = Random(1).nextBytes(source("games/c.bin").length().toInt())
        val entry = resolve("${hosts.baseUrl}/d/games").entries.first { it.name == "c.bin" }
        val task = task(entry, 1)
        AppConstants.startDownload(context, task, false, true)
        assertEquals(16, awaitStatus(task, 8, 16).status)
    }

    @Test fun googleDriveFolderListsAndFilePassesTheConfirmPage() {
        assertEquals(listOf("doc.bin"), resolve("${hosts.baseUrl}/drive/folders/${hosts.idOf("drive")}").entries.map { it.name })
        val id = hosts.idOf("drive/doc.bin")
        val entry = resolve("${hosts.baseUrl}/file/d/$id/view").entries.single()
        assertEquals("doc.bin", entry.name)
        val task = task(entry, 1)
        AppConstants.startDownload(context, task, false, true)
        val done = awaitStatus(task, 8, 16)
        assertEquals(sha256(source("drive/doc.bin")), sha256(File(done.path)))
        // Some request must have hit /download? with confirm=t and a uuid parameter, showing the
        // download went through the confirm step.
        assertTrue(hosts.requests.any { it.contains("/download?") && it.contains("confirm=t") && it.contains("uuid=") })
    }

    @Test fun lockedMoguShareUnlocksJoinsChunksAndRefusesWrongCode() {
        hosts.moguShare("x7k2", "mogu", password = "4821")
        // Code 0000 is wrong for this share, so resolving must throw with the wrong-code message.
        val wrong = runCatching { runBlocking { MoguShareResolver("${hosts.baseUrl}/s/x7k2?pwd=0000").resolve() } }
        assertEquals("提取码错误", wrong.exceptionOrNull()?.message)

        // The right code comes inside pasted text with labels around the URL, so the resolver has
        // to pick both the link and the code out of it.
        val entry = runBlocking { MoguShareResolver("链接：${hosts.baseUrl}/s/x7k2 提取码：4821").resolve() }.entries.single()
        assertEquals("save.zip" to source("mogu/save.zip").length(), entry.name to entry.sizeBytes)
        val task = task(entry, 1)
        AppConstants.startDownload(context, task, false, true)
        val done = awaitStatus(task, 8, 16)
        assertEquals(sha256(source("mogu/save.zip")), sha256(File(done.path)))
        // The file must have been fetched in exactly four chunk requests, and the joined result
        // must hash like the zip.
        assertEquals(4, hosts.requests.count { it.contains("/api/share/chunk?") })
    }

    @Test fun gofileTokenScriptLoads() {
        @Suppress("UNCHECKED_CAST")
        val fetch = GofileTokenFetcher(okhttp3.OkHttpClient(), null) as suspend CoroutineScope.() -> String
        assertTrue(runBlocking { kotlinx.coroutines.withContext(Dispatchers.IO, fetch) }.contains("appdata.wt"))
    }

    @Test fun queueRunsOneAtATimeAndResumesFromTheStoredOffset() {
        // Slows each served block by 25 ms so the first download is still running when it is
        // paused.
        hosts.delayPerBlockMillis = 25
        val entries = resolve("${hosts.baseUrl}/d/games").entries
        val first = task(entries.first { it.name == "a.bin" }, 1)
        val second = task(entries.first { it.name == "b.bin" }, 2)
        // Saved before starting so DownloadStore.load(context)[0] later returns the first task's
        // stored record.
        DownloadStore.save(context, listOf(first, second))
        listOf(first, second).forEach { AppConstants.startDownload(context, it, true, true) }
        val poller = CoroutineScope(Dispatchers.Default)
        poller.launch { pollTransferStats(context, mutableStateOf(emptyList()), mutableStateOf(emptyMap()), mutableStateOf(emptyMap())) }
        // Fails if both tasks report status 2 at once; passed as check so it runs on every poll.
        val oneAtATime = { assertFalse(progress(first).status == 2 && progress(second).status == 2) }
        try {
            awaitStatus(first, 2, check = oneAtATime)
            // With the first task at 2, the second must still be at 1.
            assertEquals(1, progress(second).status)
            // Robolectric's clock stands still, so progress is saved only as a download stops: watch its partial file.
            val part = File(context.cacheDir, "downloads/${LinkUtils.hashStringSha256(AppConstants.formatCacheKey(first))}/download.part")
            val until = System.currentTimeMillis() + 20_000
            while (part.length() == 0L && System.currentTimeMillis() < until) Thread.sleep(10)
            AppConstants.pauseDownload(context, DownloadStore.load(context)[0], true)
            val paused = awaitStatus(first, 4)
            // The stored offset must lie strictly between zero and the file size.
            assertTrue(paused.downloadedBytes in 1 until source("games/a.bin").length())

            AppConstants.startDownload(context, DownloadStore.load(context)[0], true, true)
            awaitStatus(second, 8, check = oneAtATime)
            val done = awaitStatus(first, 8, check = oneAtATime)
            // A request ending in the paused offset's range shows the resume continued from the
            // stored byte count.
            assertTrue(hosts.requests.any { it.endsWith("[bytes=${paused.downloadedBytes}-]") })
            assertEquals(sha256(source("games/a.bin")), sha256(File(done.path)))
        } finally {
            // Stops the poller whether or not the assertions passed.
            runBlocking { poller.coroutineContext.job.cancelAndJoin() }
        }
    }
}
