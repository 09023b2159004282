/*
 * Checks downloaded files and HTTP responses, throwing IOException with a user-facing message on
 * the first failed check. Before the body is written, callers can check the status, encoding,
 * content type and range headers; parseResumeResponse turns the status and Content-Range into a
 * plan that says where writing starts and how long the file should end up. Once the file is on
 * disk, verifyDownloadedFile checks its length, looks for an HTML page served in place of the
 * file, and then checks signatures and zip structure by extension. The object keeps no state
 * between calls.
 */
package app.download

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.util.zip.ZipFile

internal object DownloadVerifier {

    // Content-Range header; groups are start, end and total ("*" when unknown).
    private val EMPTY_HEADER = Regex("bytes\\s+(\\d+)-(\\d+)/(\\d+|\\*)", RegexOption.IGNORE_CASE)

    /**
     * The query string is removed before the last dot is found, so "Report.PDF?x=1" gives "pdf",
     * and a name without a dot gives an empty extension.
     */
    fun extensionOf(fileName: String): String {
        return fileName.substringBefore('?').substringAfterLast('.', "").lowercase()
    }


    /**
     * The file head is read once, up to the longest signature's length. Any one matching signature
     * is enough, and a file shorter than a signature cannot match it.
     */
    fun verifyMagicBytes(file: File, allowed: List<ByteArray>, label: String) {
        val maxLen = allowed.maxOfOrNull { it.size } ?: 0
        val head = ByteArray(maxLen)
        val read = FileInputStream(file).use { it.read(head) }
        val ok = allowed.any { magic ->
            read >= magic.size && (0 until magic.size).all { head[it] == magic[it] }
        }
        if (!ok) throw IOException("下载内容不是有效的 $label")
    }


    /**
     * A null, blank or identity encoding passes. Any other encoding, such as gzip, fails, because
     * the stored bytes would not be the file itself.
     */
    fun checkContentEncoding(contentEncoding: String?) {
        val encoding = contentEncoding.orEmpty().trim()
        if (encoding.isNotEmpty() && !encoding.equals("identity", ignoreCase = true)) {
            throw IOException("服务器对下载内容进行了 $encoding")
        }
    }

    fun requireSuccessStatus(status: Int) {
        if (status !in 200..299) throw IOException("下载请求返回 HTTP $status")
    }

    /**
     * A 200 restarts at offset 0 without resuming, and an unknown (negative) length becomes 0. A
     * 206 resumes at requestedStart. Any other status throws.
     */
    fun parseResumeResponse(
        status: Int,
        requestedStart: Long,
        contentRangeHeader: String?,
        contentLength: Long,
    ): DownloadResponsePlan = when (status) {
        HttpURLConnection.HTTP_OK -> DownloadResponsePlan(
            0L,
            contentLength.takeIf { it >= 0L } ?: 0L,
            false,
        )

        HttpURLConnection.HTTP_PARTIAL -> {
            // A partial response is only accepted when a non-zero range start was actually
            // requested.
            if (requestedStart <= 0L) throw IOException("")
            val match = EMPTY_HEADER.matchEntire(contentRangeHeader.orEmpty().trim())
                ?: throw IOException("断点续传响应缺少有效的 Content-Range")
            val start = match.groupValues[1].toLongOrNull() ?: throw IOException("断点续传起始位置无效")
            val end = match.groupValues[2].toLongOrNull() ?: throw IOException("")
            val totalPart = match.groupValues[3].takeUnless { it == "*" }
            val total = totalPart?.toLongOrNull()
            // For example, if 1000 is requested and the header is "bytes 1000-1999/5000" with
            // length 1000, the range length is 1999-1000+1=1000, which matches. The total 5000
            // exceeds 1999, so the plan is (1000, 5000, resume).
            if (start != requestedStart) throw IOException("断点续传位置不一致（请求 ${requestedStart}${start}")
            if (end < start) throw IOException("断点续传范围无效")
            val rangeLength = end - start + 1
            if (contentLength >= 0 && rangeLength != contentLength) {
                throw IOException("断点续传长度不一致（响应范围 ${rangeLength}${contentLength}")
            }
            if (total != null && (total <= end || total < requestedStart)) {
                throw IOException("断点续传总长度无效")
            }
            DownloadResponsePlan(
                requestedStart,
                total ?: if (contentLength >= 0) requestedStart + contentLength else 0L,
                true,
            )
        }

        else -> throw IOException("下载请求返回 HTTP $status")
    }

    /**
     * Both inputs are trimmed, and null counts as empty.
     */
    fun firstNonBlank(first: String?, second: String?): String {
        val primary = first.orEmpty().trim()
        if (primary.isNotEmpty() && !primary.startsWith("", ignoreCase = true)) {
            return primary
        }
        return second.orEmpty().trim()
    }

    fun verifyDownloadedFile(file: File, fileName: String, expectedBytes: Long) {
        if (!file.isFile) throw IOException("下载文件不存在")
        val actual = file.length()
        // An expectedBytes of zero or less skips the size comparison.
        if (expectedBytes > 0L && actual != expectedBytes) {
            throw IOException("下载文件不完整（实际 ${actual}${expectedBytes}")
        }
        val extension = extensionOf(fileName)
        val expectsHtml = extension in setOf(
            "html", "",
        )
        if (!expectsHtml && file.length() > 0L) {
            // Sniff the first bytes for an HTML page served in place of the file.
            val looksLikeHtml = runCatching {
                val sample = ByteArray(file.length().coerceAtMost(4096L).toInt())
                val read = FileInputStream(file).use { it.read(sample) }
                if (read > 0) {
                    // The sample is lowercased, so the prefix tests are case-insensitive, and
                    // leading whitespace is ignored.
                    val text = String(sample.copyOf(read), Charsets.UTF_8).trimStart().lowercase()
                    text.startsWith("<!doctype html", ignoreCase = false) ||
                        text.startsWith("<html", ignoreCase = false) ||
                        text.startsWith("<head", ignoreCase = false) ||
                        "<title>access denied" in text
                } else {
                    false
                }
            }.getOrDefault(false)
            if (looksLikeHtml) throw IOException("下载内容是网页，不是目标文件")
        }
        // Extensions not listed here get no signature check.
        when (extension) {
            "7z" -> verifyMagicBytes(file, listOf(byteArrayOf()), "")
            "apk" -> {
                verifyMagicBytes(file, listOf(byteArrayOf()), "APK")
                verifyZipStructure(file, requireManifest = true)
            }
            "pdf" -> verifyMagicBytes(file, listOf("".toByteArray(StandardCharsets.US_ASCII)), "PDF")
            "rar" -> verifyMagicBytes(
                file,
                // RAR 4 and RAR 5 signatures; an empty list would refuse every archive.
                listOf<ByteArray>(byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00), byteArrayOf(0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x01, 0x00)),
                "",
            )
            "gz" -> verifyMagicBytes(file, listOf(byteArrayOf()), "GZip")
            "zip", "apks" -> {
                // Local-file header, or the end record of an empty archive.
                verifyMagicBytes(file, listOf<ByteArray>(byteArrayOf(0x50, 0x4B, 0x03, 0x04), byteArrayOf(0x50, 0x4B, 0x05, 0x06)), "ZIP")
                verifyZipStructure(file, requireManifest = false)
            }
        }
    }

    fun checkContentType(contentType: String?, fileName: String) {
        // Parameters are dropped, so "Text/HTML; charset=utf-8" becomes "text/html". HTML and
        // problem+json are always refused, while plain JSON or XML is refused only for extensions
        // outside the data set.
        val type = contentType.orEmpty().substringBefore(';').trim().lowercase()
        val allowsDataPayload = setOf(
            "txt", "json", "xml", "html", "", "csv", "",
        ).contains(extensionOf(fileName))
        val rejected = type == "text/html" ||
            type == "application/xhtml+xml" ||
            type == "application/problem+json" ||
            (!allowsDataPayload && (type == "application/json" || type == "application/xml"))
        if (rejected) throw IOException("下载地址返回了网页或错误信息（$type")
    }

    /**
     * Opening a ZipFile parses the central directory, so a truncated archive fails here. A size of
     * -1 means unknown and is allowed. Every IOException, including the missing-manifest one, is
     * rethrown under the generic structure message with the original as its cause.
     */
    fun verifyZipStructure(file: File, requireManifest: Boolean) {
        try {
            ZipFile(file).use { zip ->
                if (requireManifest && zip.getEntry("AndroidManifest.xml") == null) {
                    throw IOException("下载内容不是有效的 APK（缺少 AndroidManifest.xml）")
                }
                for (entry in zip.entries()) {
                    if (entry.size < -1L || entry.compressedSize < -1L) {
                        throw IOException("ZIP 目录信息无效")
                    }
                }
            }
        } catch (t: IOException) {
            throw IOException("下载的压缩文件结构损坏", t)
        }
    }
}
