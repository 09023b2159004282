/*
 * Checks two rules about download links: which link shapes the app handles itself, and how the
 * download button's DownloadOptionAction answers for a post before and after the membership gate.
 * The first test runs isRecognizedUrl over two fixed lists. The second starts ApiServer, shares
 * message, option and dialog states across three clicks, and reads the message each click leaves
 * behind.
 */
package app.download

import androidx.compose.runtime.mutableStateOf
import app.api.PatreonAuthClient
import app.api.SessionStore
import com.fenrotix.game.data.DownloadDto
import com.fenrotix.game.data.GamePostDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class DownloadRulesTest {
    @Test fun appDownloadIsOfferedOnlyForLinksTheAppReads() {
        val app = listOf(
            "https://pixeldrain.com/u/Star101a", "https://www.mediafire.com/file/k1/star.apk/file",
            "https://www.mediafire.com/folder/f1/games", "https://drive.google.com/file/d/Rain102/view",
            "https://drive.google.com/drive/folders/F1", "https://mogudrive.example/s/Garden103 提取码：4821",
            "fenrotix-pixeldrain://download?id=1", "https://gofile.io/d/Rain102b",
        )
        // Other drives' share codes are no MoguDrive shares
        val browser = listOf(
            "https://pan.baidu.com/s/1abc", "https://pan.quark.cn/s/x9",
            "https://mega.nz/file/abc", "https://example.com/game.apk",
        )
        // Filtering each list and comparing with the whole list reports exactly which accepted
        // links were dropped, in order; the second check shows that share-style links from other
        // drives are not taken.
        assertEquals(app, app.filter { isRecognizedUrl(DownloadDto(url = it)) })
        assertEquals(emptyList<String>(), browser.filter { isRecognizedUrl(DownloadDto(url = it)) })
    }

    @Test fun downloadButtonAsksNothingOfTheServerPastTheGate() {
        // Stopped in finally so the server never outlives this test.
        val api = ApiServer.start()
        try {
            val client = PatreonAuthClient(SessionStore(RuntimeEnvironment.getApplication()))
            val message = mutableStateOf("")
            val shown = mutableStateOf(false)
            val options = mutableStateOf(emptyList<DownloadDto>())
            // Every click writes into the same message, options and shown states; the default
            // Unconfined scope runs launched work straight away on the calling thread, so the
            // message is set by the time click returns.
            fun click(post: GamePostDto, available: Boolean, member: Boolean, scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)) = DownloadOptionAction(
                scope, message, mutableStateOf(false), mutableStateOf(""), options, shown,
                client, post, {}, available, member,
            ).invoke()
            // No links wins over no membership
            click(GamePostDto(id = 104), available = false, member = false)
            assertEquals("暂无下载方式", message.value)
            click(GamePostDto(id = 101), available = true, member = false)
            assertEquals("会员专属", message.value)
            // Past the gate the server still refuses a post above the account's level
            runBlocking { click(GamePostDto(id = 102), available = true, member = true, scope = this) }
            assertTrue(message.value.startsWith("该资源需要"))
            assertFalse(shown.value)
            // A refused post leaves the options dialog closed and its list empty.
            assertTrue(options.value.isEmpty())
        } finally {
            api.stop()
        }
    }
}
