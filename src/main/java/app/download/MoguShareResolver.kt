/*
 * Resolves a MoguDrive share link into a folder of downloadable file entries. resolve builds one
 * OkHttp client with a ShareCookieJar and uses it for every request, fetches the share metadata,
 * and, if the share is locked, posts the code and password to the unlock endpoint before fetching
 * the metadata again. Each usable metadata item becomes a ParsedDownloadEntry. Its URL is an
 * in-app URI that carries the name, size, chunk size, chunk base, direct URL, id and md5. Failures
 * surface as IllegalStateException, using the server's message when it is non-blank.
 */
package app.download

import android.net.Uri
import cookies.ShareCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

internal class MoguShareResolver(
    private val rawInput: String
) {

    /**
     * Throws for an unrecognised link, a reply without ok true, a missing or rejected password, a
     * share still locked after unlocking, or no usable items; errors from execute propagate
     * unchanged.
     */
    suspend fun resolve(): ResolvedDownloadFolder {
        val target = AppConstants.parseShareLink(rawInput)
            ?: throw IllegalStateException("无法识别 MoguDrive 分享链接")
        val cookieJar = ShareCookieJar()
        val client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .cookieJar(cookieJar)
            .build()

        var meta = fetchMeta(target, client)
        // A missing ok flag counts as false, so a reply lacking it is treated as a failure.
        if (!meta.optBoolean("ok", false)) {
            throw IllegalStateException(meta.optString("message").ifBlank { "MoguDrive 分享解析失败" })
        }

        // Only one unlock attempt is made; the check below rejects a share that stays locked.
        if (meta.optBoolean("locked", false)) {
            if (target.password.isBlank()) throw IllegalStateException("MoguDrive 分享需要提取码")
            val unlockBody = JSONObject()
                .put("code", target.code)
                .put("password", target.password)
                .toString()
            val unlockRequest = Request.Builder()
                .url(AppConstants.buildRedirectUrl(target.entryUrl, "/api/share/unlock", emptyMap()))
                .method("POST", unlockBody.toRequestBody(AppConstants.jsonMedia))
                .header("User-Agent", USER_AGENT)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .build()
            client.newCall(unlockRequest).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // An empty body becomes an empty object so the fallback message is used; a
                // non-JSON body throws JSONException before the status is checked.
                val json = if (body.isBlank()) JSONObject("{}") else JSONObject(body)
                if (!response.isSuccessful) {
                    throw IllegalStateException(json.optString("message").ifBlank { "MoguDrive 提取码验证失败" })
                }
                // An HTTP success alone is not accepted; the body must also report ok true.
                if (!json.optBoolean("ok", false)) {
                    throw IllegalStateException(json.optString("message").ifBlank { "MoguDrive 提取码验证失败" })
                }
            }
            // The re-fetch uses the same client and cookie jar as the unlock call.
            meta = fetchMeta(target, client)
        }

        if (meta.optBoolean("locked", false)) {
            throw IllegalStateException("MoguDrive 分享仍处于加密状态")
        }

        val shareTitle = meta.optJSONObject("share")
            ?.optString("title")
            .orEmpty()
            .ifBlank { "MoguDrive 文件" }
        // A missing or non-positive chunk_size falls back to 31,457,280 bytes, which is 30 × 1024
        // × 1024.
        val chunkSize = meta.optLong("chunk_size", 31_457_280L).takeIf { it > 0L } ?: 31_457_280L
        val items = meta.optJSONArray("items") ?: JSONArray()
        val downloadEntries = buildList {
            for (i in 0 until items.length()) {
                // Non-object items and items with a blank name or blank chunk_url_base are skipped
                // silently; size defaults to 0 when absent.
                val item = items.optJSONObject(i) ?: continue
                val name = item.optString("original_name").trim()
                if (name.isBlank()) continue
                val size = item.optLong("size", 0L)
                val chunkBase = item.optString("chunk_url_base").trim()
                if (chunkBase.isBlank()) continue
                val resolvedChunkBase = AppConstants.resolveUrl(target.entryUrl, chunkBase)
                // download_url may be blank; it is still resolved against the entry URL and used
                // for file type detection.
                val directUrl = AppConstants.resolveUrl(target.entryUrl, item.optString("download_url").trim())
                // In-app URI carrying everything the chunked downloader needs
                val encodedData = Uri.Builder()
                    .scheme("fenrotix-mogudrive")
                    .authority("download")
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("size", size.toString())
                    .appendQueryParameter("chunk_size", chunkSize.toString())
                    .appendQueryParameter("chunk_base", resolvedChunkBase)
                    .appendQueryParameter("direct", directUrl)
                    .appendQueryParameter("file_id", item.optInt("id", 0).toString())
                    .appendQueryParameter("md5", item.optString("md5").orEmpty())
                    .build()
                    .toString()
                // The key joins name, encoded URI and id; the id falls back to "0", so items
                // without one all get the id string "0".
                add(
                    ParsedDownloadEntry(
                        key = AppConstants.joinWithPipe(name, encodedData, item.optInt("id", 0).toString()),
                        id = item.optInt("id", 0).toString(),
                        name = name,
                        url = encodedData,
                        kind = ItemType.File,
                        sizeBytes = size,
                        type = AppConstants.detectFileType(name, directUrl),
                        sourceUrl = rawInput
                    )
                )
            }
        }
        // Checked after filtering, so a share whose items all lack a name or chunk base fails
        // here.
        if (downloadEntries.isEmpty()) {
            throw IllegalStateException("MoguDrive 分享未返回可下载文件")
        }
        return ResolvedDownloadFolder(
            title = shareTitle,
            sourceUrl = rawInput,
            note = "已读取 MoguDrive 分享，下载时将使用 App 内分块下载并本地拼接",
            entries = downloadEntries
        )
    }

    companion object {
        private const val USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9"

        /**
         * Sends the share code as a query parameter; a non-2xx status throws with the HTTP code,
         * and a non-JSON body throws JSONException from the constructor.
         */
        private fun fetchMeta(
            target: MoguDriveShareTarget,
            client: OkHttpClient
        ): JSONObject {
            val request = Request.Builder()
                .url(
                    AppConstants.buildRedirectUrl(
                        target.entryUrl,
                        "/api/share/meta",
                        mapOf("code" to target.code)
                    )
                )
                .header("User-Agent", USER_AGENT)
                .header("Accept", "application/json")
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw IllegalStateException("MoguDrive 分享信息返回异常（HTTP ${response.code}）")
                }
                return JSONObject(body)
            }
        }
    }
}
