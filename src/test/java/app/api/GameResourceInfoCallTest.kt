/*
 * Runs GameResourceInfoCall against a local HttpServer whose only context, /7, answers with
 * whatever body and status the test last put in page and status. fetch points the client at that
 * server through the fenrotix.apiUrl system property and runs a new call each time, so every fetch
 * reads the current page. The tests compare the info parsed from a plain grid, from the same grid
 * inside a script, and from pages that lack it.
 */
package app.api

import com.fenrotix.game.data.GameResourceInfoDto
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

// The resource-info read of a post's site page: the grid, its copy in a script, and the pages that give none
@RunWith(RobolectricTestRunner::class)
class GameResourceInfoCallTest {
  private var page = ""
  private var status = 200
  /**
   * Port 0 lets the system pick a free port, which fetch reads back from site.address.port.
   */
  private val site = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/7") { exchange ->
      val bytes = page.toByteArray()
      // A length of -1 tells HttpServer there is no body, which an empty page needs; any other
      // page sends its exact byte count.
      exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    start()
  }

  @After fun stop() = site.stop(0)

  @Suppress("UNCHECKED_CAST")
  private fun fetch(): GameResourceInfoDto? {
    System.setProperty("fenrotix.apiUrl", "http://127.0.0.1:${site.address.port}/zb_users/plugin/PatreonAuth/app_api.php")
    val client = PatreonAuthClient(SessionStore(RuntimeEnvironment.getApplication()))
    // The cast lets the call object run as a suspend block on Dispatchers.IO, and runBlocking
    // holds the test until it returns.
    return runBlocking { withContext(Dispatchers.IO, GameResourceInfoCall(client, 7, null) as suspend CoroutineScope.() -> GameResourceInfoDto?) }
  }

  private val grid = """<section class="gta-grid" id="gta-grid-7">""" +
    """<div class="gta-grid-item"><span>版本号</span><strong>0.9</strong></div>""" +
    """<div class="gta-grid-item"><span>适配平台</span><strong><img alt="Windows"><img alt="Mac"><img alt="Mac"></strong></div>""" +
    """<div class="gta-grid-item"><span>引擎</span><strong>--</strong></div></section>"""

  @Test fun gridOrItsScriptCopyGivesTheInfo() {
    page = "<html><body>$grid</body></html>"
    val plain = fetch()!!
    // The duplicate Mac image shows up as a single "macos", and the "--" engine reads as an empty
    // string.
    assertEquals(listOf(true, "0.9", listOf("windows", "macos"), ""), listOf(plain.enabled, plain.version, plain.platforms, plain.engine))
    // a page that builds the grid with a script holds it as a JSON string literal
    page = "<html><script>var html = ${Json.encodeToString(grid)};</script></html>"
    assertEquals(plain, fetch())
  }

  @Test fun pagesWithoutTheGrid() {
    page = "<html><body><section class=\"gta-grid\" id=\"gta-grid-8\"></section></body></html>"
    assertFalse(fetch()!!.enabled)
    page = ""
    // An empty body with status 200 still gives a result, only a disabled one.
    assertFalse(fetch()!!.enabled)
    status = 404
    page = "missing"
    // A 404 gives no result at all, unlike the empty page above.
    assertNull(fetch())
  }
}
