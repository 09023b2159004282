/*
 * Wraps the app's PHP member API. Most public suspend methods build a query URL with buildUrl,
 * switch to Dispatchers.IO and send the request through the private get or post helpers. Those
 * helpers attach a Bearer token from SessionStore when asked and turn the reply into a typed
 * response through decodeResponse. Patreon login keeps state on the instance: startPatreonAuth
 * clears the cookie jar and fills oauthState and appState, and exchangeDeviceCode requires both,
 * so the two must run in that order on the same object. The remaining endpoints hand an object to
 * runBody instead of using these helpers.
 */
package app.api

import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.BaseResponse
import com.fenrotix.game.data.CdkRedeemResponse
import com.fenrotix.game.data.CommentsResponse
import com.fenrotix.game.data.CategoriesResponse
import com.fenrotix.game.data.DownloadResponse
import com.fenrotix.game.data.EmailCodeResponse
import com.fenrotix.game.data.FavoriteToggleResponse
import com.fenrotix.game.data.MembershipResponse
import com.fenrotix.game.data.NameAvailabilityResponse
import com.fenrotix.game.data.UserResponse
import com.fenrotix.game.data.PatreonUrlResponse
import com.fenrotix.game.data.PostResponse
import com.fenrotix.game.data.PostsResponse
import com.fenrotix.game.data.TagsResponse
import com.fenrotix.game.data.TrafficSyncResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * One instance holds the OAuth state between calls, and every request that includes a token reads
 * it fresh from session.
 */
class PatreonAuthClient(
  @JvmField val session: SessionStore,
) {
  // fenrotix.apiUrl points the app at another API host (the stubs/ replacement in runs and tests)
  @JvmField val apiUrl: String = System.getProperty("fenrotix.apiUrl", "https://game.example/zb_users/plugin/PatreonAuth/app_api.php")
  /**
   * ignoreUnknownKeys lets replies carry fields the data classes lack; without it such replies
   * would fail to decode and decodeResponse would report its generic unavailable message.
   */
  @JvmField val json = Json { ignoreUnknownKeys = true }
  @JvmField val httpClient = newHttpClient()
  private val cookieJar = PersistentCookieJar()
  /**
   * Built from httpClient, so it keeps the same timeouts. Redirects are off so startPatreonAuth
   * can read the Location header itself, and cookieJar makes the form post carry cookies set while
   * loading the auth page.
   */
  @JvmField val noRedirectClient = httpClient.newBuilder().run {
    followRedirects(false)
    followSslRedirects(false)
    cookieJar(cookieJar)
    build()
  }
  @JvmField val jsonMediaType = "application/json; charset=utf-8".toMediaType()

  /**
   * Both are empty until startPatreonAuth succeeds, and exchangeDeviceCode rejects the call while
   * either is blank.
   */
  @JvmField var oauthState: String = ""
  @JvmField var appState: String = ""

  companion object {
    fun newHttpClient(): OkHttpClient {
      return OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    }

    fun buildUrl(base: String, action: String, extra: Map<String, String>): String {
      val parts = buildList {
        add("action=" + URLEncoder.encode(action, "UTF-8"))
        for ((k, v) in extra) {
          add(URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v, "UTF-8"))
        }
      }
      return base + "?" + parts.joinToString("&")
    }

    @JvmStatic
    fun buildUrl(client: PatreonAuthClient, action: String, extra: Map<String, String>): String = buildUrl(client.apiUrl, action, extra)

    @JvmStatic
    fun applyBrowserHeaders(client: PatreonAuthClient, builder: Request.Builder) {
      builder
        .header(
          "User-Agent",
          "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 ExampleGame/0.0.28",
        )
        .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,application/json;q=0.8,*/*;q=0.7")
        .header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
        .header("Cache-Control", "no-cache")
    }

    /**
     * A null body yields "" instead of throwing. string() consumes and closes the body, so a
     * response can be read this way only once.
     */
    fun Response.readTextOrEmpty(): String {
      return body?.string().orEmpty()
    }

    @JvmStatic
    fun httpErrorMessage(response: Response, fallback: String): String = response.httpErrorMessage(fallback)

    // A 403 mentioning Cloudflare means the site's protection blocked the request
    @JvmName("httpErrorMessageOf")
    fun Response.httpErrorMessage(fallback: String): String {
      // Reads the body, so callers must not have consumed it already; decodeResponse only peeks
      // before calling here.
      val text = readTextOrEmpty()
      if (code == 403 && text.contains("Cloudflare", ignoreCase = true)) {
        return "Patreon 登录入口被站点安全策略拦截，请稍后重试"
      }
      // Any other failure appends the status to the fallback, e.g. fallback "查询失败" with status 500
      // gives "查询失败（HTTP 500）".
      return "$fallback（HTTP $code）"
    }
  }

  /**
   * Uses a page size of 20 and never sends a token, even when a session exists.
   */
  suspend fun fetchPage(page: Int): PostsResponse = withContext(Dispatchers.IO) {
    val url = buildUrl(
      apiUrl,
      "posts.php",
      mapOf(
        "page" to page.toString(),
        "page_size" to "20",
      ),
    )
    get(url, PostsResponse.serializer(), includeToken = false)
  }

  suspend fun fetchFilteredPage(
    page: Int,
    cate: Int?,
    tags: Int?,
    q: String?,
  ): PostsResponse = withContext(Dispatchers.IO) {
    // linkedMapOf keeps insertion order, so the query always starts with page, page_size, order
    // and sort, followed by any filters.
    val extra = linkedMapOf(
      "page" to page.toString(),
      "page_size" to "12",
      "order" to "newest",
      "sort" to "0",
    )
    // A null or non-positive id means no filter, e.g. cate = 0 leaves "cate" out; a blank q is
    // dropped the same way.
    if ((cate ?: 0) > 0) extra["cate"] = cate.toString()
    if ((tags ?: 0) > 0) extra["tags"] = tags.toString()
    if (!q.isNullOrBlank()) extra["q"] = q
    val url = buildUrl(apiUrl, "posts.php", extra)
    get(url, PostsResponse.serializer(), includeToken = !session.getToken().isNullOrBlank())
  }

  suspend fun fetchConfig(): CategoriesResponse = withContext(Dispatchers.IO) {
    val url = buildUrl(apiUrl, "categories.php", emptyMap())
    get(url, CategoriesResponse.serializer(), includeToken = false)
  }

  /**
   * Returns the URL to open for Patreon authorization. Clearing the cookies and both states first
   * means a failure partway through leaves nothing from an earlier attempt behind.
   */
  suspend fun startPatreonAuth(returnUrl: String): String {
    synchronized(cookieJar) {
      cookieJar.cookies.clear()
    }
    oauthState = ""
    appState = ""
    val start = withContext(Dispatchers.IO) {
      val url = buildUrl(
        apiUrl,
        "patreon_oauth_url.php",
        mapOf("return_uri" to returnUrl),
      )
      get(url, PatreonUrlResponse.serializer(), includeToken = !session.getToken().isNullOrBlank())
    }

    // The server must answer code 1 with an authUrl. Otherwise its msg becomes the exception, or a
    // fixed message when msg is blank or null.
    if (start.code != 1 || start.authUrl.isNullOrBlank()) {
      throw IllegalStateException(start.msg?.ifBlank { null } ?: "无法打开 Patreon 授权")
    }

    val directAuthUrl = start.directAuthUrl
    val directOauthState = start.oauthState
    val directAppState = start.appState
    // The short path is taken only when all three direct fields are non-blank; any one missing
    // falls through to scraping the page.
    if (!directAuthUrl.isNullOrBlank() && !directOauthState.isNullOrBlank() && !directAppState.isNullOrBlank()) {
      oauthState = directOauthState
      appState = directAppState
      return directAuthUrl
    }

    // Without a direct link, read the states from the auth page and submit its form
    return withContext(Dispatchers.IO) {
      val pageRequest = Request.Builder()
        .url(start.authUrl ?: "")
        .header("Accept", "text/html,application/xhtml+xml")
        .header("Cache-Control", "no-cache")
        .build()
      // The page is loaded through a client sharing cookieJar, so cookies it sets go out with the
      // form post below.
      val authPage = httpClient.newBuilder().cookieJar(cookieJar).build().newCall(pageRequest).execute().use { res ->
        if (!res.isSuccessful) {
          throw IllegalStateException(res.httpErrorMessage("无法读取 Patreon 授权页"))
        }
        res.readTextOrEmpty()
      }

      // The pattern needs the name attribute before value, separated by whitespace, in either
      // quote style; any other attribute order throws.
      oauthState = Regex("name=[\"']oauth_state[\"']\\s+value=[\"']([^\"']+)[\"']")
        .find(authPage)?.groupValues?.getOrNull(1)
        ?: throw IllegalStateException("无法读取 Patreon 安全参数")

      appState = Regex("name=[\"']app_state[\"']\\s+value=[\"']([^\"']+)[\"']")
        .find(authPage)?.groupValues?.getOrNull(1)
        ?: throw IllegalStateException("无法读取 App 回调参数")

      // The form needs a field whose name ends in a hex suffix; the matched text is posted as a
      // field set to "1" alongside both states.
      val placeholder = Regex("name=[\"']user_placeholder_[a-f0-9]+[\"']")
        .find(authPage)?.value
        ?: throw IllegalStateException("无法绑定 Patreon 登录表单")

      val form = FormBody.Builder()
        .add(placeholder, "1")
        .add("oauth_state", oauthState)
        .add("app_state", appState)
        .build()

      val req = Request.Builder()
        .url(start.authUrl ?: "")
        .post(form)
        .header("Accept", "text/html,application/xhtml+xml")
        .header("Content-Type", "application/x-www-form-urlencoded")
        .build()

      // A 301–308 reply supplies the next URL through its Location header. Otherwise the body is
      // searched for the first URL containing "patreon", in plain or JSON-escaped ("https:\/\/")
      // form, and the escapes are undone.
      var next: String? = null
      noRedirectClient.newCall(req).execute().use { res ->
        if (res.code in 301..308) {
          next = res.header("Location")
        }
        if (next.isNullOrBlank()) {
          val text = res.readTextOrEmpty()
          val patreonUrl = Regex("""(https?:\\\/\\\/[^"' <]+patreon[^"' <]+|https?:\/\/[^"' <]+patreon[^"' <]+)""", RegexOption.IGNORE_CASE)
            .find(text)
            ?.value
          next = patreonUrl?.replace("\\/", "/")
        }
      }

      // Falls back to start.authUrl when neither the redirect nor the body yielded a URL.
      next?.ifBlank { null } ?: start.authUrl
    }
  }

  suspend fun exchangeDeviceCode(
    code: String,
    deviceId: String,
    deviceCode: String,
  ): AuthResponse = withContext(Dispatchers.IO) {
    // Copying into locals means the values checked are exactly the ones sent, even if another call
    // resets the fields meanwhile. Only oauthState travels, in a header; appState is checked but
    // not sent.
    val oauthState = oauthState
    val appState = appState
    require(oauthState.isNotBlank() && appState.isNotBlank()) { "会话已失效，请重新登录" }

    val body = buildJsonObject {
      put("code", code)
      put("device", deviceId)
      put("device_code", deviceCode)
    }

    val url = buildUrl(apiUrl, "exchange_device_code.php", emptyMap())
    val req = Request.Builder()
      .url(url)
      .header("Accept", "application/json")
      .header("X-App-OAuth-State", oauthState)
      .post(body.toString().toRequestBody(jsonMediaType))
      .build()

    httpClient.newCall(req).execute().use { res ->
      val text = res.readTextOrEmpty()
      // A non-2xx reply uses its raw body text as the message, or a fixed one if blank. Decoding
      // errors here propagate unchanged rather than being mapped as in decodeResponse.
      if (!res.isSuccessful) throw IllegalStateException(text.ifBlank { "会员服务暂时不可用" })
      json.decodeFromString(AuthResponse.serializer(), text)
    }
  }

  /**
   * The token is always requested; with no stored token the header becomes "Bearer " with nothing
   * after it.
   */
  suspend fun refreshSession(): AuthResponse =
    withContext(Dispatchers.IO) {
      get(
        buildUrl(apiUrl, "member_refresh.php", emptyMap()),
        AuthResponse.serializer(),
        includeToken = true,
      )
    }

  suspend fun fetchStatus(): UserResponse = withContext(Dispatchers.IO) {
    get(
      buildUrl(apiUrl, "member_status.php", emptyMap()),
      UserResponse.serializer(),
      includeToken = true,
    )
  }

  suspend fun fetchProfile(): MembershipResponse = withContext(Dispatchers.IO) {
    get(
      buildUrl(apiUrl, "member_profile_get.php", emptyMap()),
      MembershipResponse.serializer(),
      includeToken = true,
    )
  }

  suspend fun updateProfile(
    alias: String,
    email: String,
    intro: String,
    password: String,
    repassword: String,
  ): UserResponse = withContext(Dispatchers.IO) {
    val body = buildJsonObject {
      put("alias", alias)
      put("email", email)
      put("intro", intro)
      // A blank password leaves out both password and repassword, even when repassword has text.
      if (password.isNotBlank()) {
        put("password", password)
        put("repassword", repassword)
      }
    }
    post(
      buildUrl(apiUrl, "profile_update.php", emptyMap()),
      body,
      UserResponse.serializer(),
      includeToken = true,
    )
  }

  suspend fun sendEmailCode(purpose: String, email: String): EmailCodeResponse = withContext(Dispatchers.IO) {
    val body = buildJsonObject {
      put("purpose", purpose)
      put("email", email)
    }
    post(
      buildUrl(apiUrl, "client_email_code.php", emptyMap()),
      body,
      EmailCodeResponse.serializer(),
      includeToken = purpose !in listOf("register", "password_reset"),
    )
  }

  suspend fun resetPassword(
    email: String,
    emailToken: String,
    emailCode: String,
    password: String,
    repassword: String,
  ): BaseResponse = withContext(Dispatchers.IO) {
    val body = buildJsonObject {
      put("email", email)
      put("email_token", emailToken)
      put("email_code", emailCode)
      put("password", password)
      put("repassword", repassword)
    }
    post(
      buildUrl(apiUrl, "password_reset_confirm.php", emptyMap()),
      body,
      BaseResponse.serializer(),
      includeToken = false,
    )
  }

  /**
   * Posts the id as a JSON number to the favorites toggle endpoint with the token.
   */
  suspend fun fetchById(postId: Int): FavoriteToggleResponse = withContext(Dispatchers.IO) {
    val body = buildJsonObject {
      put("id", postId)
    }
    post(
      buildUrl(apiUrl, "favorites_toggle.php", emptyMap()),
      body,
      FavoriteToggleResponse.serializer(),
      includeToken = true,
    )
  }

  /**
   * Reads a page of the favorites list, 12 items per page, with the token.
   */
  suspend fun fetchCompactPage(page: Int): PostsResponse = withContext(Dispatchers.IO) {
    get(
      buildUrl(
        apiUrl,
        "favorites.php",
        mapOf(
          "page" to page.toString(),
          "page_size" to "12",
        ),
      ),
      PostsResponse.serializer(),
      includeToken = true,
    )
  }

  suspend fun getDownload(postId: Int): DownloadResponse {
    val raw = withContext(Dispatchers.IO) {
      get(
        buildUrl(
          apiUrl,
          "download.php",
          mapOf("id" to postId.toString()),
        ),
        DownloadResponse.serializer(),
        includeToken = !session.getToken().isNullOrBlank(),
      )
    }
    // Without access no links are kept; otherwise only entries with a usable link
    return if (raw.code != 1 || !raw.canDownload || !raw.access.allowed) {
      raw.copy(canDownload = false, downloads = emptyList())
    } else {
      raw.copy(
        downloads = raw.downloads.filter { item ->
          val href = item.url.trim()
          href !in listOf("", "-")
        },
      )
    }
  }

  suspend fun reportUsage(
    deltaBytes: Long,
    localUsedBytes: Long,
    deviceCode: String,
    deviceId: String,
    clientDate: String,
    sampledAt: Long,
  ): TrafficSyncResponse = withContext(Dispatchers.IO) {
    val body = buildJsonObject {
      // Negative counts are clamped, e.g. deltaBytes = -5 is sent as 0; sampledAt goes out as a
      // JSON number.
      put("delta_bytes", deltaBytes.coerceAtLeast(0))
      put("local_used_bytes", localUsedBytes.coerceAtLeast(0))
      put("device_code", deviceCode)
      put("device", deviceId)
      put("client_date", clientDate)
      put("sampled_at", sampledAt)
    }
    post(
      buildUrl(apiUrl, "report_usage.php", emptyMap()),
      body,
      TrafficSyncResponse.serializer(),
      includeToken = true,
    )
  }

  suspend fun logout(): BaseResponse = withContext(Dispatchers.IO) {
    // Sends an empty JSON object with the token; nothing in session is changed here.
    post(
      buildUrl(apiUrl, "logout.php", emptyMap()),
      buildJsonObject { },
      BaseResponse.serializer(),
      includeToken = true,
    )
  }

  /**
   * Each delegating endpoint builds an object from this client, any params or body, and a trailing
   * null, then runs it through runBody. The result type comes only from the method's declared
   * return type.
   */
  suspend fun ping(): BaseResponse = runBody(Ping(this, null))

  // Drops pooled connections, so that the next request (the update check) opens a fresh one
  suspend fun closeConnections(): Unit = runBody(ClientCloseCall(this, null))

  suspend fun login(body: JsonObject): AuthResponse = runBody(LoginRequest(this, body, null))

  suspend fun fetchPost(params: Map<String, String>, authenticated: Boolean): PostResponse =
    runBody(PostRequest(this, params, authenticated, null))

  suspend fun fetchTags(): TagsResponse = runBody(TagsCall(this, null))

  suspend fun checkNameAvailability(params: Map<String, String>): NameAvailabilityResponse =
    runBody(NameAvailabilityCheck(this, params, null))

  suspend fun registerCall(body: JsonObject): AuthResponse = runBody(RegisterCall(this, body, null))

  suspend fun deleteComment(body: JsonObject): BaseResponse = runBody(CommentDeleteCall(this, body, null))

  /**
   * Comments are requested 20 per page.
   */
  suspend fun fetchComments(page: Int): CommentsResponse =
    runBody(CommentsFetch(this, mapOf("page" to page.toString(), "page_size" to "20"), null))

  suspend fun redeemCdk(body: JsonObject): CdkRedeemResponse = runBody(CdkRedeemCall(this, body, null))

  suspend fun avatarUpdateCall(body: JsonObject): UserResponse = runBody(AvatarUpdateCall(this, body, null))

  suspend fun syncAvatarCall(body: JsonObject): UserResponse = runBody(PatreonSyncAvatarCall(this, body, null))

  suspend fun unbindPatreon(body: JsonObject): UserResponse = runBody(PatreonUnbindCall(this, body, null))

  suspend fun syncPatreon(body: JsonObject): UserResponse = runBody(PatreonSyncCall(this, body, null))

  suspend fun bindPatreon(body: JsonObject): AuthResponse = runBody(BindPatreon(this, body, null))

  suspend fun registerPatreon(body: JsonObject): AuthResponse = runBody(RegisterPatreon(this, body, null))

  suspend fun verifyEmail(body: JsonObject): UserResponse = runBody(VerifyEmailCall(this, body, null))

  suspend fun changeEmail(body: JsonObject): UserResponse = runBody(EmailChangeCall(this, body, null))

  // The Java endpoint bodies are compiled suspend lambdas (SuspendLambda + Function2), run as withContext's block
  @Suppress("UNCHECKED_CAST")
  private suspend fun <T> runBody(body: Any): T = withContext(Dispatchers.IO, body as suspend CoroutineScope.() -> T)

  /**
   * The token header is added only when includeToken is true, and reads the session's current
   * token at build time.
   */
  private fun <T> get(url: String, deserializer: kotlinx.serialization.DeserializationStrategy<T>, includeToken: Boolean): T {
    val req = Request.Builder()
      .url(url)
      .header("Accept", "application/json")
      .run { if (includeToken) header("Authorization", "Bearer ${session.getToken().orEmpty()}") else this }
      .build()
    httpClient.newCall(req).execute().use { res ->
      val text = res.peekBody(Long.MAX_VALUE).string()
      return decodeResponse(res, text, deserializer, "查询失败")
    }
  }

  private fun <T> post(
    url: String,
    body: kotlinx.serialization.json.JsonObject,
    deserializer: kotlinx.serialization.DeserializationStrategy<T>,
    includeToken: Boolean,
  ): T {
    val req = Request.Builder()
      .url(url)
      .header("Accept", "application/json")
      .run { if (includeToken) header("Authorization", "Bearer ${session.getToken().orEmpty()}") else this }
      .post(body.toString().toRequestBody(jsonMediaType))
      .build()
    // Same flow as get, but the JSON object is serialized as the request body and failures use a
    // different fallback message.
    httpClient.newCall(req).execute().use { res ->
      val text = res.peekBody(Long.MAX_VALUE).string()
      return decodeResponse(res, text, deserializer, "请求失败")
    }
  }

  private fun <T> decodeResponse(
    response: Response,
    text: String,
    deserializer: kotlinx.serialization.DeserializationStrategy<T>,
    fallback: String,
  ): T {
    // For a non-2xx reply the server's own msg wins. For example, 500 with {"msg":"x"} throws "x",
    // while 500 with an HTML page throws the fallback with the status appended.
    if (!response.isSuccessful) {
      val fallbackBody = response.httpErrorMessage(fallback)
      val serialized = runCatching { json.decodeFromString(BaseResponse.serializer(), text) }.getOrNull()
      throw IllegalStateException(serialized?.msg?.ifBlank { null } ?: fallbackBody)
    }
    // A successful reply that does not fit the expected type is replaced by a fixed message, and
    // the original parsing error is dropped.
    return try {
      json.decodeFromString(deserializer, text)
    } catch (error: Exception) {
      throw IllegalStateException("会员服务暂时不可用")
    }
  }
}
