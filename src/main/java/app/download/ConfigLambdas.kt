/*
 * Acts as a single one-argument function whose integer kind selects one small transformation. Some
 * kinds convert values, such as URI encoding, labels, hex bytes, trimming and prefix or scheme
 * checks. The others fill the JSON object or array builder they receive with routing configuration
 * taken from the rule lists in RalsaVoConfig. Kinds 15 and 16 build arrays from nested instances
 * of kinds 27/28 and 25/26, and kind 28 hands its tls object to JsonBlocks, so these kind numbers
 * must stay consistent with each other.
 */
package app.download

import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.ralsavo.JsonBlocks
import app.ralsavo.RalsaVoConfig
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalComposeUiApi::class)
class ConfigLambdas(val kind: Int) : (Any?) -> Any? {
    /**
     * Every branch casts arg to the type its kind expects, so passing the wrong type throws
     * ClassCastException; builder kinds mutate the receiver and return Unit.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        // Percent-encodes the string, e.g. "a b" becomes "a%20b".
        0 -> Uri.encode(arg as String)
        1 -> {
            (arg as SemanticsPropertyReceiver).testTagsAsResourceId = true
            Unit
        }
        2 -> {
            // A label of only spaces counts as blank and falls back to the name.
            val entry = arg as DisplayEntry
            (if (entry.label.isBlank()) entry.name else entry.label)
        }
        3 -> {
            arg as Boolean
            Unit
        }
        4 -> arg as Int
        // Kinds 5 and 6 build Chinese captions meaning "page N" and "item N" from the number
        // given.
        5 -> "第 " + (arg as Int) + " 页"
        6 -> "第 " + (arg as Int) + " 个"
        // Masking with 0xff keeps the value in 0..255, so byte -1 formats as "ff".
        7 -> "%02x".format((arg as Byte).toInt() and 0xff)
        8 -> "%02x".format(arg as Byte)
        // Lets decoding skip JSON keys that the target class doesn't declare instead of failing.
        9 -> {
            (arg as JsonBuilder).ignoreUnknownKeys = true
            Unit
        }
        10 -> (arg as ResolveInfo).serviceInfo?.packageName
        11 -> (arg as String).startsWith("com.exampledev.", ignoreCase = false)
        12 -> (arg as Throwable).cause
        13 -> (arg as Throwable).cause
        14 -> (arg as String).trim()
        15 -> {
            val builder = arg as JsonArrayBuilder
            // The unchecked cast holds because a receiver function type is an ordinary
            // one-argument function at runtime, so the builder arrives as arg; the local server
            // entry is added before the remote one.
            builder.addJsonObject(ConfigLambdas(kind = 27) as JsonObjectBuilder.() -> Unit)
            builder.addJsonObject(ConfigLambdas(kind = 28) as JsonObjectBuilder.() -> Unit)
            Unit
        }
        16 -> {
            val builder = arg as JsonArrayBuilder
            // The suffix rule routed to the local server is added ahead of the keyword rule routed
            // to the remote server, and the array keeps that order.
            builder.addJsonObject(ConfigLambdas(kind = 25) as JsonObjectBuilder.() -> Unit)
            builder.addJsonObject(ConfigLambdas(kind = 26) as JsonObjectBuilder.() -> Unit)
            Unit
        }
        17 -> {
            val builder = arg as JsonObjectBuilder
            // Route rule asking for protocol sniffing with a one-second timeout.
            builder.put("action", "sniff")
            builder.put("timeout", "1s")
            Unit
        }
        18 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("network", "udp")
            builder.put("port", 53)
            builder.put("action", "hijack-dns")
            Unit
        }
        19 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("package_name", RalsaVoConfig.toJsonArray(RalsaVoConfig.proxyPackages))
            builder.put("action", "route")
            builder.put("outbound", "proxy")
            Unit
        }
        20 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("domain_keyword", RalsaVoConfig.toJsonArray(RalsaVoConfig.proxyDomainKeywords))
            builder.put("action", "route")
            builder.put("outbound", "proxy")
            Unit
        }
        21 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("domain_suffix", RalsaVoConfig.toJsonArray(RalsaVoConfig.directDomainSuffixes))
            builder.put("action", "route")
            builder.put("outbound", "direct")
            Unit
        }
        22 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("domain_keyword", RalsaVoConfig.toJsonArray(listOf("cloudflare")))
            builder.put("action", "route")
            builder.put("outbound", "direct")
            Unit
        }
        23 -> (arg as String).contains("://", ignoreCase = false)
        24 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("ip_cidr", RalsaVoConfig.toJsonArray(RalsaVoConfig.directIpCidrs))
            builder.put("action", "route")
            builder.put("outbound", "direct")
            Unit
        }
        25 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("domain_suffix", RalsaVoConfig.toJsonArray(RalsaVoConfig.directDomainSuffixes))
            builder.put("server", "local")
            Unit
        }
        26 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("domain_keyword", RalsaVoConfig.toJsonArray(RalsaVoConfig.proxyDomainKeywords))
            builder.put("server", "remote")
            Unit
        }
        27 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("type", "local")
            builder.put("tag", "local")
            Unit
        }
        28 -> {
            val builder = arg as JsonObjectBuilder
            builder.put("type", "https")
            builder.put("tag", "remote")
            builder.put("server", "1.1.1.1")
            builder.put("path", "/dns-query")
            // This remote server goes out through the proxy outbound.
            builder.put("detour", "proxy")
            builder.putJsonObject("tls", JsonBlocks(1) as JsonObjectBuilder.() -> Unit)
            Unit
        }
        else -> {
            // Any kind outside 0..28 lands here and appends one IPv4 and one IPv6 address block to
            // the array.
            val builder = arg as JsonArrayBuilder
            builder.add("172.19.0.1/30")
            builder.add("fdfe:dcba:9876::1/126")
            Unit
        }
    }
}
