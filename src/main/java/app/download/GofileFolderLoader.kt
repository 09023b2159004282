/*
 * Turns a Gofile folder or file link into a ResolvedDownloadFolder in three steps, each of which
 * must succeed before the next: get a guest account token, make a website token by running the
 * downloaded script in a hidden WebView, then request the folder contents. The network steps share
 * one OkHttp client. The WebView step is a suspendCancellableCoroutine on the main thread that
 * runs until the page client, the timeout task or a cancellation ends it. Each failure becomes an
 * error with a message the caller can show.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Shared by all three requests. DNS goes through DohDnsResolver, with a 15 s connect timeout and a
 * 30 s read timeout.
 */
private val gofileClient = OkHttpClient.Builder()
    .connectTimeout(15, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .dns(DohDnsResolver)
    .build()

/**
 * Reads a Gofile folder (`gofile.io/d/<id>`) through the site's content API, as its page does: a
 * guest account token, the website token that `wt.obf.js` makes from it (run in a hidden WebView),
 * then `/contents/<id>`. Its files download with the account token as their cookie.
 */
@Suppress("FunctionName")
suspend fun GofileFolderLoader(context: Context, url: String): ResolvedDownloadFolder {
    // The content ID is the last path segment; a path of /d/abc gives "abc".
    val contentId = Uri.parse(url).pathSegments.lastOrNull().orEmpty()
    if (contentId.isBlank()) error("无法识别 Gofile 链接")
    val api = LinkUtils.hostUrl("api.gofile.io")
    val accountRequest = Request.Builder().url("$api/accounts").post(ByteArray(0).toRequestBody()).build()
    val token = gofileClient.newCall(accountRequest).execute().use { response ->
        if (!response.isSuccessful) error("Gofile 账户令牌获取失败（HTTP ${response.code}）")
        // The token is read from data.token. A missing field gives a blank token, which the next
        // check rejects.
        JSONObject(response.body?.string().orEmpty()).optJSONObject("data")?.optString("token").orEmpty()
    }
    if (token.isBlank()) error("Gofile 账户令牌为空")
    @Suppress("UNCHECKED_CAST")
    val script = withContext(Dispatchers.IO, GofileTokenFetcher(gofileClient, null) as suspend CoroutineScope.() -> String)
    // The current time in milliseconds divided by 14,400,000, as a whole number. It is passed to
    // the script and stored in the auth, so it stays the same for the whole load.
    val window = System.currentTimeMillis() / 14_400_000L
    // Switches to the main thread because the WebView must be created and driven there.
    val (websiteToken, language) = withContext(Dispatchers.Main) { readWebsiteToken(context, this, script, token, window) }
    val auth = GofileWebAuth(token, websiteToken, language.ifBlank { null }, window)
    val contentRequest = Request.Builder()
        .url("$api/contents/$contentId?cache=true")
        .header("Authorization", "Bearer ${auth.token}")
        .header("X-Website-Token", auth.websiteToken)
        .header("X-BL", auth.language ?: "en-US")
        .build()
    val json = gofileClient.newCall(contentRequest).execute().use { response ->
        JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
    }
    val data = json.optJSONObject("data")
    if (json.optString("status") != "ok" || data == null) error("Gofile 文件夹读取失败：${json.optString("status").ifBlank { "无响应" }}")
    // A link to one file lists that file alone.
    val children = data.optJSONObject("children")
        ?.let { map -> map.keys().asSequence().mapNotNull { map.optJSONObject(it) }.toList() }
        ?: listOf(data)
    // Children without a name are dropped. Folders point to their own Gofile page, built from code
    // or else id. Files carry a custom-scheme URI that packs the id, name, direct link and source
    // folder URL.
    val entries = children.filter { it.optString("name").isNotBlank() }.map { child ->
        val id = child.optString("id")
        val name = child.optString("name")
        if (child.optString("type") == "folder") {
            val source = "https://gofile.io/d/${child.optString("code").ifBlank { id }}"
            ParsedDownloadEntry(joinWithPipe(name, source, id), id, name, source, ItemType.Folder, 0L, "gofile-folder", url)
        } else {
            val link = child.optString("link")
            // The file server takes the account token as a cookie, read back where the download starts.
            CookieManager.getInstance().setCookie(link, "accountToken=${auth.token}")
            val source = Uri.Builder().scheme("sampleapp-gofile").authority("download").appendQueryParameter("id", id)
                .appendQueryParameter("name", name).appendQueryParameter("direct", link).appendQueryParameter("source", url)
                .build().toString()
            ParsedDownloadEntry(joinWithPipe(name, source, id), id, name, source, ItemType.File, child.optLong("size"), name.detectFileType(source), url)
        }
    }
    // Raises an error here, so callers never receive an empty folder.
    if (entries.isEmpty()) error("Gofile 文件夹为空")
    return ResolvedDownloadFolder(data.optString("name").ifBlank { "Gofile 文件" }, url, "已通过 Gofile 接口读取文件列表", entries)
}

/**
 * Loads a blank gofile.io page in a hidden WebView, runs the token script there and then its
 * `appdata.wt`: the website token and the page's language, or the script's error or its timeout.
 */
private suspend fun readWebsiteToken(
    context: Context,
    scope: CoroutineScope,
    script: String,
    accountToken: String,
    window: Long,
): Pair<String, String> = suspendCancellableCoroutine { continuation ->
    val parent = context.findActivity()?.window?.decorView as? ViewGroup
    // Fails at once when the context has no activity window to attach the WebView to.
    if (parent == null) {
        continuation.resumeWithException(IllegalStateException("无法运行 Gofile 令牌生成器"))
        return@suspendCancellableCoroutine
    }
    val handler = Handler(Looper.getMainLooper())
    // Passed to both the page client and the timeout task.
    val done = Ref.BooleanRef()
    val webViewRef = Ref.ObjectRef<WebView>()
    // Wraps appdata.wt in try/catch so it always returns a JSON string, holding either the website
    // token and language or an error. JSONObject.quote makes the account token a valid JS string
    // literal.
    val call =
        "(function(){try{var lang=navigator.language||'en-US';" +
            "return JSON.stringify({websiteToken:String(appdata.wt(${JSONObject.quote(accountToken)},lang,$window)),language:lang});" +
            "}catch(e){return JSON.stringify({error:String(e)});}})()"
    @Suppress("UNCHECKED_CAST")
    val waiting = continuation as CancellableContinuation<Any?>
    webViewRef.element = WebView(context).apply {
        // Nearly transparent and later added at 1x1 pixel, so the page runs while attached but
        // cannot be seen.
        alpha = 0.01f
        settings.javaScriptEnabled = true
        webViewClient = WebPageLoadClient(Ref.BooleanRef(), done, script, call, waiting, handler, scope, parent, webViewRef)
    }
    // Cleanup is posted to the main looper because the view belongs to it. Removing all callbacks
    // also drops the pending timeout.
    continuation.invokeOnCancellation {
        handler.post {
            handler.removeCallbacksAndMessages(null)
            DriveFileScraper.destroyWebView(parent, webViewRef)
        }
    }
    parent.addView(webViewRef.element, ViewGroup.LayoutParams(1, 1))
    // If nothing completes within 15 s, the timeout task ends the wait.
    handler.postDelayed(TimeoutTask(done, waiting, handler, scope, parent, webViewRef), 15_000L)
    // The gofile.io base URL gives the blank page that origin for the scripts run in it.
    webViewRef.element.loadDataWithBaseURL("https://gofile.io/", "<html><body></body></html>", "text/html", "utf-8", null)
}
