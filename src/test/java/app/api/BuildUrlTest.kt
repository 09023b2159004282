package app.api

import org.junit.Assert.assertEquals
import org.junit.Test

class BuildUrlTest {
  // The Kotlin calls name actions with ".php", the Java bodies without; both go out as given,
  // action first, then the extras form-encoded in their order.
  @Test
  fun actionFirstThenExtrasFormEncoded() {
    val base = "http://127.0.0.1:1/zb_users/plugin/PatreonAuth/app_api.php"
    assertEquals(
      "$base?action=posts.php&page=2&q=%E6%98%9F+a%26b",
      PatreonAuthClient.buildUrl(base, "posts.php", linkedMapOf("page" to "2", "q" to "星 a&b")),
    )
    assertEquals("$base?action=check_name&name=player01", PatreonAuthClient.buildUrl(base, "check_name", mapOf("name" to "player01")))
  }
}
