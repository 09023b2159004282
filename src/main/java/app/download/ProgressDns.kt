/*
 * Holds two roles. It stores per-download progress as JSON in private SharedPreferences, keyed by
 * the download key after LinkUtils.hashStringSha256. It also acts as an OkHttp Dns that answers
 * DoH provider hosts from their listed addresses. loadProgress returns a zero-byte, status-0
 * sample when nothing is stored or the JSON fails to parse.
 */
package app.download

import android.content.Context
import okhttp3.Dns
import org.json.JSONObject

object ProgressDns : Dns {
    @Volatile
    var cache: List<ResolvedDownloadFolder>? = null

    fun loadProgress(context: Context, key: String): DownloadProgressSample {

        // saveProgress hashes the key the same way, which is what lets the two calls find the same
        // entry.
        val raw = context.applicationContext.getSharedPreferences("fenrotix_mogudrive_progress", Context.MODE_PRIVATE)
            .getString(LinkUtils.hashStringSha256(key), "")
            .orEmpty()
        if (raw.isBlank()) return DownloadProgressSample(0L, 0L, 0)
        return runCatching {
            val json = JSONObject(raw)
            DownloadProgressSample(
                downloadedBytes = json.optLong("downloaded", 0L),
                totalBytes = json.optLong("total", 0L),
                status = json.optInt("status", 0),
                reason = json.optInt("reason", 0),
                path = json.optString("path").orEmpty()
            )
        }.getOrElse { DownloadProgressSample(0L, 0L, 0) }
    }

    fun saveProgress(
        context: Context,
        key: String,
        status: Int,
        downloadedBytes: Long,
        totalBytes: Long,
        failureReason: Int = 0,
        actualPath: String = ""
    ) {

        // Negative byte counts are stored as 0.
        val payload = JSONObject()
            .put("status", status)
            .put("downloaded", downloadedBytes.coerceAtLeast(0L))
            .put("total", totalBytes.coerceAtLeast(0L))
            .put("reason", failureReason)
            .put("path", actualPath)
            .put("updated_at", System.currentTimeMillis())
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        context.applicationContext.getSharedPreferences("fenrotix_mogudrive_progress", Context.MODE_PRIVATE)
            .edit()
            .putString(LinkUtils.hashStringSha256(key), payload.toString())
            .apply()
    }

    override fun lookup(hostname: String): List<java.net.InetAddress> {
        // Provider hosts match case-insensitively and resolve from the provider's ips list rather
        // than the system resolver.
        val provider = DohDnsResolver.providers.firstOrNull { it.host.equals(hostname, ignoreCase = true) }
        return if (provider != null) {
            provider.ips.map(java.net.InetAddress::getByName)
        } else {
            try {
                // A NullPointerException from the system resolver is rethrown as
                // UnknownHostException, the type Dns.lookup declares, with the original kept as
                // its cause.
                java.net.InetAddress.getAllByName(hostname).toList()
            } catch (error: NullPointerException) {
                throw java.net.UnknownHostException("Broken system behaviour for dns lookup of ${hostname}").apply {
                    initCause(error)
                }
            }
        }
    }
}
