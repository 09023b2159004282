/*
 * Runs PatreonAuthClient end to end against an ApiServer stub that is started fresh before each
 * test. A successful login stores its token in the shared SessionStore.cachedSession, and start
 * and stop reset it so no session carries over from one test to the next. Later calls such as
 * fetchStatus, fetchById and deleteComment depend on that cached session. Some endpoints are
 * reached through call objects run by run, others through the client's suspend methods.
 */
package app.api

import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.CommentsResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiServer

// The client against the stubs/api replacement, whose seed holds player01 (secret123) with two comments
@RunWith(RobolectricTestRunner::class)
class PatreonAuthClientTest {
  private lateinit var server: ApiServer
  private lateinit var client: PatreonAuthClient

  @Before
  fun start() {
    server = ApiServer.start()
    // This is cleared before the client is built, so the client starts without a session left by
    // an earlier test.
    SessionStore.cachedSession = null
    client = PatreonAuthClient(SessionStore(RuntimeEnvironment.getApplication()))
  }

  @After
  fun stop() {
    SessionStore.cachedSession = null
    server.stop()
  }

  // The Java endpoint bodies run the way the client runs them
  @Suppress("UNCHECKED_CAST")
  private fun <T> run(body: Any): T = runBlocking { withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T) }

  private fun login(name: String, password: String): AuthResponse {
    val body = buildJsonObject {
      put("username", name)
      put("password", password)
      put("device_code", "test-device")
    }
    val response = run<AuthResponse>(LoginRequest(client, body, null))
    // Only code 1 installs a session; a failed login leaves the cached session as it was, and the
    // !! assumes a successful login always carries a user.
    if (response.code == 1) SessionStore.cachedSession = Session(response.token, response.user!!.id)
    return response
  }

  @Test
  fun loginRightAndWrong() {
    val wrong = login("player01", "wrong-pass")
    assertEquals(0, wrong.code)
    // The first wrong password gives a failCount of 1.
    assertEquals(1, wrong.failCount)
    assertTrue(wrong.token.isEmpty())

    val right = login("player01", "secret123")
    assertEquals(1, right.code)
    assertEquals("player01", right.user?.name)
    // fetchStatus succeeds only because the login above cached its session.
    assertEquals("玩家一号", runBlocking { client.fetchStatus() }.user?.alias)
  }

  @Test
  fun registerAndTakenName() = runBlocking {
    assertFalse(client.checkNameAvailability(mapOf("name" to "player01")).available)
    assertTrue(client.checkNameAvailability(mapOf("name" to "newplayer7")).available)
    fun account(name: String, email: String) = buildJsonObject {
      put("username", name)
      put("alias", "新玩家")
      put("email", email)
      put("password", "hunter22")
      put("repassword", "hunter22")
    }
    val made = client.registerCall(account("newplayer7", "new7@mail.test"))
    assertEquals(1, made.code)
    assertTrue(made.token.isNotBlank())

    // This name differs from newplayer7 only in letter case and is still refused, so this stub
    // compares names without regard to case.
    val taken = client.registerCall(account("NewPlayer7", "other@mail.test"))
    assertEquals(0, taken.code)
    assertEquals("账号已被使用", taken.msg)
    assertFalse(client.checkNameAvailability(mapOf("name" to "newplayer7")).available)
  }

  @Test
  fun passwordResetByEmailCode() = runBlocking {
    val sent = client.sendEmailCode("password_reset", "player01@mail.test")
    assertEquals(1, sent.code)
    // The stub logs the code it sent, and the text after the last ": " in its newest entry is that
    // code.
    val code = server.log.last().substringAfterLast(": ")

    val wrongCode = client.resetPassword("player01@mail.test", sent.token, "000000", "newpass1", "newpass1")
    assertEquals(0, wrongCode.code)
    assertEquals(1, client.resetPassword("player01@mail.test", sent.token, code, "newpass1", "newpass1").code)
    // The code is spent once used
    assertEquals(0, client.resetPassword("player01@mail.test", sent.token, code, "newpass2", "newpass2").code)

    // After the reset the old password fails and the new one works.
    assertEquals(0, login("player01", "secret123").code)
    assertEquals(1, login("player01", "newpass1").code)
  }

  @Test
  fun favouriteToggleAndList() = runBlocking {
    login("player01", "secret123")
    // Each fetchById here flips the post's favourite flag and returns the new state, so 103 is
    // favourited first, then 101.
    assertTrue(client.fetchById(103).isFavorite)
    assertTrue(client.fetchById(101).isFavorite)
    // The list reads 101 then 103 even though 103 was favourited first.
    assertEquals(listOf(101, 103), client.fetchCompactPage(1).items.map { it.id })

    // A second fetch of 103 flips it back, which leaves 101 as the only favourite.
    assertFalse(client.fetchById(103).isFavorite)
    val left = client.fetchCompactPage(1).items
    assertEquals(listOf(101), left.map { it.id })
    assertTrue(left.single().isFavorite)
  }

  @Test
  fun commentListAndDelete() {
    login("player01", "secret123")
    val comments = run<CommentsResponse>(CommentsFetch(client, mapOf("page" to "1"), null))
    assertEquals(2, comments.total)
    val first = comments.items.first()
    assertEquals("星之旅人", first.postTitle)

    val deleted = runBlocking { client.deleteComment(buildJsonObject { put("id", first.id) }) }
    assertEquals(1, deleted.code)
    // Deleting the same id again fails with code 0.
    assertEquals(0, runBlocking { client.deleteComment(buildJsonObject { put("id", first.id) }) }.code)
    assertEquals(listOf(comments.items[1].id), run<CommentsResponse>(CommentsFetch(client, mapOf("page" to "1"), null)).items.map { it.id })
  }

  @Test
  fun memberOnlyDownloadRefusedUnpaid() = runBlocking {
    login("player01", "secret123")
    val refused = client.getDownload(102)
    assertFalse(refused.canDownload)
    assertTrue(refused.downloads.isEmpty())
    // The refusal still reports the level the post needs, here 4.
    assertEquals(4, refused.access.requiredLevel)
    // A post open to every member still lists its links
    assertEquals(2, client.getDownload(101).downloads.size)

    server.setPaid("player01", level = 4)
    // Once the stub marks player01 as paid at level 4, the same post lists its two links.
    assertEquals(2, client.getDownload(102).downloads.size)
  }
}
