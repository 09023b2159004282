// Replacement of the app's PHP API (…/PatreonAuth/app_api.php?action=…) on 127.0.0.1, answering from ApiState; Patreon (sign-in and binding, never a paid tier), Aifadian and CDK are stand-ins that answer unpaid/unbound/refused.
package stubs.api

import com.fenrotix.game.data.AuthResponse
import com.fenrotix.game.data.BaseResponse
import com.fenrotix.game.data.CategoriesResponse
import com.fenrotix.game.data.CommentDto
import com.fenrotix.game.data.CommentsResponse
import com.fenrotix.game.data.DeviceStatusResponse
import com.fenrotix.game.data.DownloadResponse
import com.fenrotix.game.data.EmailCodeResponse
import com.fenrotix.game.data.FavoriteToggleResponse
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.MembershipResponse
import com.fenrotix.game.data.NameAvailabilityResponse
import com.fenrotix.game.data.PatreonUrlResponse
import com.fenrotix.game.data.PostResponse
import com.fenrotix.game.data.PostsResponse
import com.fenrotix.game.data.TagsResponse
import com.fenrotix.game.data.TierDto
import com.fenrotix.game.data.TrafficSyncResponse
import com.fenrotix.game.data.UserResponse
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

class ApiServer private constructor(seedFile: File, port: Int) {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
  val origin = "http://127.0.0.1:${server.address.port}"
  val apiUrl = origin + API_PATH
  val state = ApiState(json.decodeFromString(Seed.serializer(), seedFile.readText().replace("{base}", origin)), origin)

  /** What the server wrote to its log, e.g. the email codes it "sends". */
  val log = CopyOnWriteArrayList<String>()
  private val random = SecureRandom()

  init {
    server.createContext("/") { exchange ->
      try {
        serve(exchange)
      } catch (e: Exception) {
        // A body that is not JSON or a form ends here; the client sees its "HTTP 400" message
        send(exchange, 400, "text/plain", e.toString().encodeToByteArray())
      } finally {
        exchange.close()
      }
    }
    server.start()
  }

  fun stop() = server.stop(0)

  /** Test code only: makes an account paid at a member level (3 or 4) until expireAt (seconds). */
  fun setPaid(username: String, level: Int = 4, expireAt: Long = now() + 30 * 86400L) = synchronized(state) {
    val account = state.account(username) ?: error("no account $username")
    account.paidLevel = level
    account.paidUntil = expireAt
  }

  private class Call(val action: String, val params: Map<String, String>, val token: String) {
    operator fun get(key: String) = params[key].orEmpty()
  }

  private class Refusal(val msg: String, val status: Int = 200) : Exception(msg)

  private fun refuse(msg: String, status: Int = 200): Nothing = throw Refusal(msg, status)

  private fun serve(exchange: HttpExchange) {
    val path = exchange.requestURI.path
    val query = parseForm(exchange.requestURI.rawQuery.orEmpty())
    when {
      path == API_PATH -> {
        val body = exchange.requestBody.readBytes().decodeToString()
        val params = query + if (body.trimStart().startsWith("{")) {
          json.parseToJsonElement(body).jsonObject.mapValues { (_, v) -> (v as? JsonPrimitive)?.content ?: v.toString() }
        } else {
          parseForm(body)
        } + ("oauth_state" to exchange.requestHeaders.getFirst("X-App-OAuth-State").orEmpty())
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ").trim()
        val call = Call(query["action"].orEmpty().removeSuffix(".php"), params, token)
        val (status, text) = try {
          200 to synchronized(state) { answer(call) }
        } catch (e: Refusal) {
          e.status to encode(BaseResponse.serializer(), BaseResponse(code = 0, msg = e.msg))
        }
        send(exchange, status, "application/json; charset=utf-8", text.encodeToByteArray())
      }
      path == PATREON_AUTH_PATH -> {
        val back = query["return_uri"].orEmpty().ifBlank { "exampleapp://auth" }
        exchange.responseHeaders.add("Location", "$back?" + synchronized(state) { authorize(query["state"].orEmpty()) })
        send(exchange, 302, "text/plain", ByteArray(0))
      }
      path.startsWith("/images/") -> send(exchange, 200, "image/png", placeholderPng(path))
      path.startsWith("/avatar/") -> {
        val bytes = synchronized(state) { state.accounts.firstOrNull { it.id == path.substringAfterLast('/').substringBefore('.').toIntOrNull() }?.avatar }
        if (bytes == null) send(exchange, 404, "text/plain", ByteArray(0)) else send(exchange, 200, "image/jpeg", bytes)
      }
      query["id"] == UPDATE_POST.toString() -> {
        val page = synchronized(state) { state.update?.let(::updatePage) }
        if (page == null) send(exchange, 404, "text/html; charset=utf-8", "<h1>404</h1>".encodeToByteArray())
        else send(exchange, 200, "text/html; charset=utf-8", page.encodeToByteArray())
      }
      else -> {
        // The site page of a post, whose resource grid GameResourceParser reads
        val id = path.trimEnd('/').substringAfterLast('/').toIntOrNull() ?: query["id"]?.toIntOrNull()
        val post = state.seed.posts.firstOrNull { it.id == id }
        if (post == null) send(exchange, 404, "text/html; charset=utf-8", "<h1>404</h1>".encodeToByteArray())
        else send(exchange, 200, "text/html; charset=utf-8", sitePage(post).encodeToByteArray())
      }
    }
  }

  private fun answer(call: Call): String {
    val now = now()
    return when (call.action) {
      "ping" -> encode(BaseResponse.serializer(), BaseResponse(code = 1, msg = "pong", status = "ok"))
      "login" -> login(call, now)
      "register" -> register(call, now)
      "check_name" -> {
        val name = call["name"].ifBlank { call["username"] }
        val problem = nameProblem(name)
        encode(NameAvailabilityResponse.serializer(), NameAvailabilityResponse(1, problem ?: "账号可用", problem == null))
      }
      "device_status" -> {
        val lock = state.locks[lockKey(call)] ?: Lock()
        encode(
          DeviceStatusResponse.serializer(),
          DeviceStatusResponse(1, "", lock.banned(now), lock.permanent, lock.banUntil, lock.lockLevel, lock.failCount, now),
        )
      }
      "logout" -> {
        state.sessions.remove(call.token)
        encode(BaseResponse.serializer(), BaseResponse(code = 1, msg = "已退出登录"))
      }
      "me", "member_status" -> userReply(signedIn(call, now), now, "")
      "member_refresh" -> {
        // A refresh renews the session and answers both the AuthResponse and UserResponse fields
        val account = signedIn(call, now)
        val expiresAt = now + SESSION_SECONDS
        state.sessions[call.token] = account.id to expiresAt
        encode(AuthResponse.serializer(), AuthResponse(1, "", call.token, expiresAt, state.user(account, now)))
      }
      "membership", "member_profile_get" -> membership(signedIn(call, now), now)
      "posts" -> posts(call, now)
      "post" -> {
        val post = seedPost(call["id"])
        encode(PostResponse.serializer(), PostResponse(1, "", state.post(post, account(call, now), now, detail = true)))
      }
      "categories" -> encode(CategoriesResponse.serializer(), CategoriesResponse(1, "", state.categories()))
      "tags" -> encode(TagsResponse.serializer(), TagsResponse(1, "", state.tags()))
      "download" -> {
        val post = seedPost(call["id"])
        val allowed = state.level(account(call, now), now) <= post.requiredLevel
        val msg = if (allowed) "" else "该资源需要 ${ApiState.levelName(post.requiredLevel)} 及以上会员"
        encode(
          DownloadResponse.serializer(),
          DownloadResponse(1, msg, allowed && post.downloads.isNotEmpty(), state.access(post, allowed), if (allowed) post.downloads else emptyList()),
        )
      }
      "fav_toggle", "favorites_toggle" -> {
        val account = signedIn(call, now)
        val id = seedPost(call["id"]).id
        val added = account.favourites.remove(id) == null
        if (added) account.favourites[id] = now
        encode(
          FavoriteToggleResponse.serializer(),
          FavoriteToggleResponse(1, if (added) "已收藏" else "已取消收藏", if (added) "added" else "removed", added),
        )
      }
      "favs", "favorites" -> {
        val account = signedIn(call, now)
        val posts = account.favourites.entries.reversed().map { (id, _) -> state.seed.posts.first { it.id == id } }
        page(call, posts.map { state.post(it, account, now, detail = false) }, 12)
      }
      "comments" -> {
        val account = signedIn(call, now)
        val mine = state.comments.filter { it.accountId == account.id }.sortedByDescending { it.postTime }
        val size = call["page_size"].toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = call["page"].toIntOrNull()?.coerceAtLeast(1) ?: 1
        val items = mine.drop((page - 1) * size).take(size).map { c ->
          val post = state.seed.posts.firstOrNull { it.id == c.postId }
          CommentDto(c.id, c.postId, post?.title.orEmpty(), "$origin/${c.postId}", c.content, "<p>${c.content}</p>", c.postTime)
        }
        encode(CommentsResponse.serializer(), CommentsResponse(1, "", page, size, mine.size, (mine.size + size - 1) / size, items))
      }
      "comment_delete" -> {
        val account = signedIn(call, now)
        val id = call["id"].toIntOrNull()
        if (!state.comments.removeIf { it.id == id && it.accountId == account.id }) refuse("评论不存在或无权删除")
        encode(BaseResponse.serializer(), BaseResponse(code = 1, msg = "评论已删除"))
      }
      "profile_update" -> profileUpdate(call, signedIn(call, now), now)
      "avatar" -> {
        val account = signedIn(call, now)
        val data = call["avatar_base64"].substringAfter("base64,")
        account.avatar = runCatching { Base64.getDecoder().decode(data) }.getOrNull()?.takeIf { it.isNotEmpty() }
          ?: refuse("头像数据无效")
        account.avatarVersion++
        userReply(account, now, "头像已更新")
      }
      "send_email_code", "client_email_code" -> sendEmailCode(call, now)
      "verify_email" -> {
        val account = signedIn(call, now)
        val code = checkCode(call, now)
        if (!code.email.equals(account.email, ignoreCase = true)) refuse("邮箱与账号不一致")
        account.emailVerified = true
        userReply(account, now, "邮箱验证成功")
      }
      "email_change" -> {
        val account = signedIn(call, now)
        val code = checkCode(call, now)
        if (state.accountByEmail(code.email).let { it != null && it !== account }) refuse("邮箱已被使用")
        account.email = code.email
        account.emailVerified = true
        userReply(account, now, "邮箱已更换")
      }
      "password_reset", "password_reset_confirm" -> {
        val code = checkCode(call, now)
        val account = state.accountByEmail(code.email) ?: refuse("邮箱未注册")
        passwordProblem(call["password"], call["repassword"])?.let { refuse(it) }
        account.password = call["password"]
        // A new password ends every session of the account
        state.sessions.values.removeIf { it.first == account.id }
        encode(BaseResponse.serializer(), BaseResponse(code = 1, msg = "密码已重置，请重新登录"))
      }
      "cdk_redeem" -> {
        signedIn(call, now)
        refuse("CDK 无效或已被使用")
      }
      "report_usage", "traffic_sync" -> {
        val account = signedIn(call, now)
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("Asia/Shanghai") }.format(Date(now * 1000))
        val key = account.id to day
        val used = maxOf((state.traffic[key] ?: 0L) + (call["delta_bytes"].toLongOrNull() ?: 0L).coerceAtLeast(0L), call["local_used_bytes"].toLongOrNull() ?: 0L)
        state.traffic[key] = used
        val level = state.level(account, now)
        val limit = ApiState.dailyLimit(level)
        encode(
          TrafficSyncResponse.serializer(),
          TrafficSyncResponse(1, "", day, used, limit, ApiState.levelName(level), limit == 0L || used >= limit, now, now),
        )
      }
      "patreon_oauth_url" -> {
        val oauthState = randomHex(16)
        state.oauthStates += oauthState
        val authUrl = "$origin$PATREON_AUTH_PATH?state=$oauthState&return_uri=" + URLEncoder.encode(call["return_uri"], "UTF-8")
        encode(PatreonUrlResponse.serializer(), PatreonUrlResponse(1, "", authUrl, authUrl, oauthState, randomHex(16)))
      }
      // A login code is good once, under the OAuth state it was given for
      "exchange_code", "exchange_device_code" -> {
        val (id, oauthState) = state.loginCodes.remove(call["code"]) ?: refuse("授权码无效或已过期")
        if (oauthState != call["oauth_state"]) refuse("授权码无效或已过期")
        session(state.accounts.first { it.id == id }, now, "登录成功")
      }
      "patreon_bind" -> bindPatreon(call, now) {
        val account = state.account(call["username"]) ?: state.accountByEmail(call["username"])
        account?.takeIf { it.password == call["password"] } ?: refuse("用户名或密码错误")
      }
      "patreon_register" -> bindPatreon(call, now) { newAccount(call) }
      "patreon_sync", "patreon_sync_avatar", "patreon_unbind" -> {
        val account = signedIn(call, now)
        when {
          account.patreon.isEmpty() -> userReply(account, now, "尚未绑定 Patreon", code = 0)
          call.action == "patreon_sync" -> userReply(account, now, "Patreon 暂无有效赞助，会员未变更")
          call.action == "patreon_sync_avatar" -> userReply(account, now, "Patreon 账号没有头像", code = 0)
          else -> {
            account.patreon = ""
            userReply(account, now, "已解绑 Patreon")
          }
        }
      }
      "aifadian_sync_membership", "aifadian_unbind" -> userReply(signedIn(call, now), now, "尚未绑定爱发电", code = 0)
      else -> refuse("未知操作：${call.action}", 404)
    }
  }

  private fun login(call: Call, now: Long): String {
    val key = lockKey(call)
    val lock = state.locks.getOrPut(key) { Lock() }
    fun locked(msg: String) = encode(
      AuthResponse.serializer(),
      AuthResponse(0, msg, banned = lock.banned(now), permanent = lock.permanent, banUntil = lock.banUntil, lockLevel = lock.lockLevel, failCount = lock.failCount),
    )
    if (lock.banned(now)) return locked(if (lock.permanent) "该设备已被永久锁定" else "登录失败次数过多，请稍后再试")
    val name = call["username"].ifBlank { call["name"] }
    val account = state.account(name) ?: state.accountByEmail(name)
    if (account == null || account.password != call["password"]) {
      // Every fifth wrong password locks the device for longer; the third lock is for good
      lock.failCount++
      if (lock.failCount >= MAX_FAILS) {
        lock.failCount = 0
        lock.lockLevel++
        lock.banUntil = now + 15 * 60L * lock.lockLevel
        lock.permanent = lock.lockLevel >= 3
      }
      return locked("用户名或密码错误")
    }
    lock.failCount = 0
    return session(account, now, "登录成功")
  }

  private fun register(call: Call, now: Long) = session(newAccount(call), now, "注册成功")

  private fun newAccount(call: Call): Account {
    val username = call["username"]
    val email = call["email"].trim()
    (nameProblem(username)
      ?: "请输入有效邮箱".takeUnless { EMAIL.matches(email) }
      ?: "邮箱已被使用".takeIf { state.accountByEmail(email) != null }
      ?: passwordProblem(call["password"], call["repassword"]))?.let { refuse(it) }
    return state.addAccount(username, call["password"], call["alias"].trim(), email)
  }

  // The Patreon stand-in's authorisation of its one patron for an OAuth state: signed in when bound, else asked to bind
  private fun authorize(oauthState: String): String {
    if (!state.oauthStates.remove(oauthState)) return "status=error&message=" + URLEncoder.encode("Patreon 授权已失效，请重新登录", "UTF-8")
    val patron = state.seed.patreonEmail
    val bound = state.accounts.firstOrNull { it.patreon == patron }
    val code = randomHex(16)
    if (bound != null) {
      state.loginCodes[code] = bound.id to oauthState
      return "status=login&code=$code"
    }
    state.patreonTokens[code] = patron
    val local = state.accountByEmail(patron)
    return "status=needs_bind&patreon_token=$code&local_exists=${if (local == null) 0 else 1}&local_account=${local?.username.orEmpty()}"
  }

  // A bind token is used up only once the account is found or made
  private fun bindPatreon(call: Call, now: Long, account: () -> Account): String {
    val patron = state.patreonTokens[call["patreon_token"]] ?: refuse("Patreon 授权已失效，请重新登录")
    val bound = account()
    state.patreonTokens.remove(call["patreon_token"])
    bound.patreon = patron
    return session(bound, now, "绑定成功")
  }

  private fun session(account: Account, now: Long, msg: String): String {
    val token = randomHex(32)
    val expiresAt = now + SESSION_SECONDS
    state.sessions[token] = account.id to expiresAt
    return encode(AuthResponse.serializer(), AuthResponse(1, msg, token, expiresAt, state.user(account, now)))
  }

  private fun posts(call: Call, now: Long): String {
    val account = account(call, now)
    val cate = call["cate"].toIntOrNull() ?: 0
    val tag = call["tags"].toIntOrNull() ?: 0
    val q = call["q"].trim()
    val found = state.seed.posts
      .filter { (cate <= 0 || it.category == cate) && (tag <= 0 || tag in it.tags) }
      .filter { q.isEmpty() || it.title.contains(q, ignoreCase = true) || it.intro.contains(q, ignoreCase = true) }
      .sortedWith(compareByDescending<SeedPost> { it.isTop }.thenByDescending { it.postTime })
    return page(call, found.map { state.post(it, account, now, detail = false) }, 10)
  }

  private fun page(call: Call, all: List<GamePostDto>, defaultSize: Int): String {
    val size = call["page_size"].toIntOrNull()?.coerceIn(1, 100) ?: defaultSize
    val page = call["page"].toIntOrNull()?.coerceAtLeast(1) ?: 1
    val items = all.drop((page - 1) * size).take(size)
    return encode(PostsResponse.serializer(), PostsResponse(1, "", page, size, all.size, (all.size + size - 1) / size, items))
  }

  private fun membership(account: Account, now: Long): String {
    val user = state.user(account, now)
    val providers = listOf(
      MembershipProviderDto("local", "本站会员", account.paidUntil > 0, user.localActive, user.tierName, account.paidUntil),
      MembershipProviderDto("patreon", "Patreon", account.patreon.isNotEmpty(), creatorUrl = PATREON_CREATOR, canBind = true),
      MembershipProviderDto("aifadian", "爱发电", creatorUrl = AIFADIAN_CREATOR, canBind = true),
    )
    val tiers = listOf(TierDto("local-4", ApiState.levelName(4), 4), TierDto("local-3", ApiState.levelName(3), 3))
    return encode(MembershipResponse.serializer(), MembershipResponse(1, "", user, tiers, PATREON_CREATOR, providers))
  }

  private fun profileUpdate(call: Call, account: Account, now: Long): String {
    val email = call["email"].trim().ifBlank { account.email }
    if (!EMAIL.matches(email)) refuse("请输入有效邮箱")
    if (state.accountByEmail(email).let { it != null && it !== account }) refuse("邮箱已被使用")
    val password = call["password"]
    if (password.isNotEmpty()) passwordProblem(password, call["repassword"])?.let { refuse(it) }
    if (!email.equals(account.email, ignoreCase = true)) account.emailVerified = false
    account.email = email
    account.alias = call["alias"].trim().ifBlank { account.alias }
    account.intro = call["intro"]
    if (password.isNotEmpty()) account.password = password
    return userReply(account, now, if (password.isNotEmpty()) "密码已修改" else "资料已保存")
  }

  private fun sendEmailCode(call: Call, now: Long): String {
    val email = call["email"].trim()
    if (!EMAIL.matches(email)) refuse("请输入有效邮箱")
    val account = account(call, now)
    val purpose = call["purpose"].ifBlank { if (account == null) "password_reset" else "verify" }
    when {
      purpose == "register" && state.accountByEmail(email) != null -> refuse("邮箱已被使用")
      purpose == "password_reset" && state.accountByEmail(email) == null -> refuse("邮箱未注册")
      purpose != "register" && purpose != "password_reset" && account == null -> refuse("请先登录", 401)
    }
    val wait = (state.lastCodeSent[email.lowercase()] ?: 0L) + CODE_COOLDOWN - now
    if (wait > 0) {
      return encode(EmailCodeResponse.serializer(), EmailCodeResponse(0, "发送过于频繁，请稍后再试", retryAfter = wait.toInt()))
    }
    val token = randomHex(16)
    val code = (random.nextInt(900000) + 100000).toString()
    state.codes[token] = EmailCode(email, code, purpose, account?.id ?: 0, now + 600)
    state.lastCodeSent[email.lowercase()] = now
    val line = "email code for $email ($purpose): $code"
    log += line
    println("[api-stub] $line")
    return encode(EmailCodeResponse.serializer(), EmailCodeResponse(1, "验证码已发送", token, CODE_COOLDOWN.toInt()))
  }

  // A code is good once, for the email it was sent to, within ten minutes
  private fun checkCode(call: Call, now: Long): EmailCode {
    val code = state.codes[call["email_token"]]
    if (code == null || code.expiresAt < now || !code.email.equals(call["email"].trim(), ignoreCase = true)) refuse("验证码已失效，请重新获取")
    if (code.code != call["email_code"].trim()) refuse("验证码错误")
    state.codes.remove(call["email_token"])
    return code
  }

  private fun userReply(account: Account, now: Long, msg: String, code: Int = 1) =
    encode(UserResponse.serializer(), UserResponse(code, msg, state.user(account, now)))

  private fun account(call: Call, now: Long): Account? {
    val (id, expiresAt) = state.sessions[call.token] ?: return null
    return state.accounts.firstOrNull { it.id == id && expiresAt > now }
  }

  private fun signedIn(call: Call, now: Long) = account(call, now) ?: refuse("请先登录", 401)

  private fun seedPost(id: String) = state.seed.posts.firstOrNull { it.id == id.toIntOrNull() } ?: refuse("文章不存在")

  private fun lockKey(call: Call) = call["device_code"].ifBlank { "name:" + call["username"].ifBlank { call["name"] }.lowercase() }

  private fun nameProblem(name: String): String? = when {
    !USERNAME.matches(name) -> "账号只能使用 6-30 位英文字母和数字，不允许空格或标点"
    state.account(name) != null -> "账号已被使用"
    else -> null
  }

  private fun passwordProblem(password: String, repassword: String): String? = when {
    password.length !in 6..64 -> "密码长度需为 6-64 位"
    password != repassword -> "两次输入的密码不一致"
    else -> null
  }

  private fun sitePage(post: SeedPost): String {
    val info = post.resource
    val grid = if (info == null) "" else {
      val fields = listOf(
        "版本号" to info.version, "更新时间" to info.updatedAt, "体积大小" to info.size,
        "适配平台" to info.platforms.joinToString(" / "), "引擎" to info.engine, "中文来源" to info.chineseSource,
      )
      fields.joinToString("", "<section class=\"gta-grid\" id=\"gta-grid-${post.id}\">", "</section>") { (k, v) ->
        "<div class=\"gta-grid-item\"><span>$k</span><strong>$v</strong></div>"
      }
    }
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${post.title}</title></head>" +
      "<body><article><h1>${post.title}</h1>${post.contentHtml}$grid</article></body></html>"
  }

  // The update post: the version in the resource grid, the changelog section, the hash and the download links
  private fun updatePage(update: SeedUpdate): String =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>App 更新</title></head><body><article><h1>App 更新</h1>" +
      "<section class=\"gta-grid\" id=\"gta-grid-$UPDATE_POST\"><div class=\"gta-grid-item\"><span>版本号</span><strong>v${update.version}</strong></div></section>" +
      update.changelog.joinToString("", "<p>更新日志：</p>") { "<p>$it</p>" } + "<p>下载地址</p>" +
      (if (update.sha256.isBlank()) "" else "<p>SHA-256：${update.sha256}</p>") +
      update.links.joinToString("") { "<p><a href=\"${it.url}\">${it.label}</a></p>" } + "</article></body></html>"

  // A plain square in a colour taken from the file name, so each seed image is a real PNG
  private fun placeholderPng(path: String): ByteArray {
    val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().run {
      color = Color(path.hashCode() and 0xFFFFFF)
      fillRect(0, 0, 64, 64)
      dispose()
    }
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
  }

  private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
    exchange.responseHeaders.add("Content-Type", type)
    exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  private fun randomHex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

  private fun <T> encode(serializer: KSerializer<T>, value: T) = json.encodeToString(serializer, value)

  companion object {
    const val API_PATH = "/zb_users/plugin/PatreonAuth/app_api.php"
    private const val UPDATE_POST = 348
    private const val PATREON_AUTH_PATH = "/patreon/authorize"
    private const val PATREON_CREATOR = "https://www.patreon.com/example"
    private const val AIFADIAN_CREATOR = "https://afdian.com/a/example"
    private const val SESSION_SECONDS = 30 * 86400L
    private const val CODE_COOLDOWN = 60L
    private const val MAX_FAILS = 5
    private val USERNAME = Regex("^[A-Za-z0-9]{6,30}$")
    private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }

    fun now() = System.currentTimeMillis() / 1000

    /** Starts a server with the seed data on [port] (0: a free one) and points the app's client at it. */
    fun start(seedFile: File = File("stubs/api/seed.json"), port: Int = 0): ApiServer {
      val server = ApiServer(seedFile, port)
      System.setProperty("fenrotix.apiUrl", server.apiUrl)
      return server
    }

    private fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
      URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
  }
}
