/*
 * Downloads one update APK with a single blocking OkHttp request and returns the stored file. The
 * client resolves hosts through DohDnsResolver, and the request carries fixed headers first, then
 * the caller's headers. The response is checked for status, encoding, type and length, then
 * streamed to a file by LinkUtils. The file's SHA-256 is checked only when a well-formed hash was
 * supplied. execute() blocks the calling thread until the whole body has been written.
 */
package app.download

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

internal class PixelDrainFetcher(
    private val context: Context,
    private val url: String,
    private val headers: Map<String, String>,
    private val expectedSize: Long,
    private val target: UpdateInfo,
    private val expectedSha256: String
) {
    fun download(): File {
        val appContext = context.applicationContext
        // A callTimeout of 0 turns off the overall time limit, so a large APK is bounded only by
        // the 45-second limit on each read.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .dns(DohDnsResolver)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()

        val request = Request.Builder()
            .url(LinkUtils.resolveDownloadUrl(url))
            .header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 FenrotixGame/0.0.9")
            .header("Accept", "application/vnd.android.package-archive,application/octet-stream,*/*")
            .header("Accept-Encoding", "identity")
            .header("Cache-Control", "no-transform")
            .apply {
                // These are applied after the defaults and header() replaces existing values, so
                // the caller can override User-Agent or Accept. Blank values are skipped so they
                // cannot erase a default.
                headers.forEach { (key, value) ->
                    if (value.isNotBlank()) header(key, value)
                }
            }
            .build()

        // use() closes the response and its body on every exit, including the throws below.
        client.newCall(request).execute().use { response ->
            if (LinkUtils.isDownloadPageUrl(url)) LinkUtils.checkResponseForErrors(response, "update.apk")
            DownloadVerifier.requireSuccessStatus(response.code)
            DownloadVerifier.checkContentEncoding(response.header("Content-Encoding"))
            DownloadVerifier.checkContentType(response.header("Content-Type"), "update.apk")

            val body = response.body ?: throw IllegalStateException("更新文件响应为空")
            val contentType = body.contentType()?.toString().orEmpty().lowercase()
            // For example, "text/html; charset=utf-8" or "application/json" is rejected. A missing
            // content type becomes an empty string and passes.
            if (contentType.startsWith("text/") || contentType.contains("json")) {
                throw IllegalStateException("下载地址返回了网页或错误信息，而不是 APK")
            }
            // OkHttp reports -1 when the length is unknown, so sizes are compared only when both
            // are known. For example, an expected 5000000 against a header of 4999000 throws.
            if (expectedSize > 0 && body.contentLength() > 0 && expectedSize != body.contentLength()) {
                throw IllegalStateException("PixelDrain 更新文件长度不一致（${body.contentLength()}/$expectedSize 字节）")
            }
            // When no size is expected, the header length is used, and that may be -1.
            val totalSize = if (expectedSize > 0) expectedSize else body.contentLength()
            val apk = LinkUtils.downloadApkToFile(appContext, target, totalSize) { body.byteStream() }
            val expected = expectedSha256.trim().lowercase()
            // The check is skipped unless the value is exactly 64 hex characters. On a mismatch
            // the file is deleted so no unverified APK is left behind.
            if (expected.matches(Regex("^[a-f0-9]{64}$")) && !LinkUtils.hashFileSha256(apk).equals(expected, ignoreCase = true)) {
                apk.delete()
                throw IllegalStateException("PixelDrain 更新文件 SHA-256 校验失败")
            }
            return apk
        }
    }
}
