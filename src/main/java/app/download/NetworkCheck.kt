package app.download

import android.content.Context
import app.api.PatreonAuthClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

private class NetworkCheck(
    private val context: Context,
    private val apiClient: PatreonAuthClient,
    private val url: String
) {
    /**
     * Runs the reachability check on the IO dispatcher; the result may be null.
     */
    suspend operator fun invoke(): Boolean? =
        withContext(Dispatchers.IO) { context.canReachUrlLikeBrowser(url, apiClient, "") }
}

/**
 * Whether [url] answers a GET sent with a browser's headers through [client]'s HTTP client, with
 * [referer] when it is not blank: any answer but a server error counts; null when none came.
 */
fun Context.canReachUrlLikeBrowser(url: String, client: PatreonAuthClient, referer: String): Boolean? = runCatching {
    val builder = Request.Builder().url(url)
    PatreonAuthClient.applyBrowserHeaders(client, builder)
    if (referer.isNotBlank()) builder.header("Referer", referer)
    client.httpClient.newCall(builder.build()).execute().use { it.code < 500 }
}.getOrNull()
