package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Suspend action that fetches the page for [pageId] on the IO dispatcher. */
internal fun checkUpdateSuspend(
    pageId: String,
): suspend () -> Any? = {
    withContext(Dispatchers.IO) {
        // Nothing is fetched until the returned lambda is invoked.
        FetchPageSuspend(pageId)
    }
}

/** The site's post [pageId] read as the update post; the request blocks, so callers run it on IO. */
internal fun FetchPageSuspend(pageId: String): UpdateInfo =
    okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("${AppConstants.updatePageOrigin()}/?id=$pageId").build()).execute().use { response ->
        val html = response.body?.string().orEmpty()
        check(response.isSuccessful) { "更新页面返回异常（HTTP ${response.code}）" }
        check(html.isNotBlank()) { "更新页面内容为空" }
        AppConstants.parseUpdateInfo(AppConstants.parseHtml(html), html, response.request.url.toString())
    }
