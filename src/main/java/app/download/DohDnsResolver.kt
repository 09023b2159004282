/*
 * Supplies OkHttp with host addresses from the system resolver, DNS-over-HTTPS, or both. lookup
 * always tries the system resolver first; resolveViaDoh walks the providers in list order and
 * returns the first non-empty answer, and queryProvider makes one JSON request per provider
 * through a lazily built client. A failing provider is logged and skipped, so DoH yields an empty
 * list rather than throwing.
 */
package app.download

import android.net.Uri
import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Resolves hosts with the system resolver and falls back to DNS-over-HTTPS.
 * Gofile hosts get the DoH answers first.
 */
object DohDnsResolver : Dns {
    /**
     * List order is the order resolveViaDoh tries them; host is used in log lines and url is
     * formatted with the encoded hostname.
     */
    internal val providers =
        listOf(
            DohEndpoint("dns.alidns.com", "https://dns.alidns.com/resolve?name=%s&type=A", listOf("223.5.5.5", "223.6.6.6")),
            DohEndpoint("doh.pub", "https://doh.pub/dns-query?name=%s&type=A", listOf("1.12.12.12", "120.53.53.53")),
            DohEndpoint("cloudflare-dns.com", "https://cloudflare-dns.com/dns-query?name=%s&type=A", listOf("1.1.1.1", "1.0.0.1")),
            DohEndpoint("dns.google", "https://dns.google/resolve?name=%s&type=A", listOf("8.8.8.8", "8.8.4.4")),
        )

    /**
     * A default OkHttpClient rather than one using this resolver, so provider hosts are looked up
     * through the system DNS.
     */
    private val client by lazy { OkHttpClient() }

    private fun resolveViaDoh(hostname: String): List<InetAddress> {
        for (provider in providers) {
            runCatching { queryProvider(provider, hostname) }
                .onSuccess { if (it.isNotEmpty()) return it }
                .onFailure { Log.w("GameDownload", "DoH failed for $hostname via ${provider.host}: ${it.message}") }
        }
        return emptyList()
    }

    private fun queryProvider(provider: DohEndpoint, hostname: String): List<InetAddress> {
        val request = Request.Builder()
            .url(provider.url.format(Uri.encode(hostname)))
            .addHeader("Accept", "application/dns-json")
            .build()
        // A non-2xx status throws, and a missing body becomes an empty string that JSONObject
        // rejects; either way resolveViaDoh moves on.
        val body = client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("DoH HTTP ${response.code}")
            response.body?.string()
        }.orEmpty()
        val json = JSONObject(body)
        val answers = json.optJSONArray("Answer") ?: JSONArray()
        return buildList {
            for (index in 0 until answers.length()) {
                val answer = answers.optJSONObject(index) ?: continue
                // Only type 1 (A) records whose data looks like dotted IPv4 are kept, so other
                // record types in the answer are skipped.
                if (answer.optInt("type") != 1) continue
                val addressText = answer.optString("data")
                if (addressText.matches(Regex("""\d{1,3}(?:\.\d{1,3}){3}"""))) {
                    add(InetAddress.getByName(addressText))
                }
            }
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        val systemAddresses =
            runCatching { InetAddress.getAllByName(hostname).toList() }
                .getOrElse { emptyList() }

        // For gofile.io and its subdomains, DoH addresses come first and system ones follow,
        // deduplicated by address text: DoH [a] plus system [a, b] gives [a, b].
        if (hostname.equals("gofile.io", ignoreCase = true) || hostname.endsWith(".gofile.io", ignoreCase = true)) {
            val dohAddresses = resolveViaDoh(hostname)
            if (dohAddresses.isNotEmpty()) {
                if (systemAddresses.isNotEmpty()) {
                    Log.i("GameDownload", "Using DoH-first DNS for Gofile host $hostname")
                }
                return (dohAddresses + systemAddresses).distinctBy { it.hostAddress }
            }
        }

        if (systemAddresses.isNotEmpty()) return systemAddresses

        val dohAddresses = resolveViaDoh(hostname)
        if (dohAddresses.isNotEmpty()) {
            Log.w("GameDownload", "System DNS failed for $hostname, using DoH fallback")
            return dohAddresses
        }

        // Both sources came up empty, so the system lookup runs again to let its own
        // UnknownHostException reach the caller, with a NullPointerException wrapped into one.
        return try {
            InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
        }
    }
}
