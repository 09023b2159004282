/*
 * Builds one section of a tunnel configuration per call, with `kind` choosing the section and
 * `mode` deciding which optional parts appear. Each branch casts its argument to the builder type
 * that section expects, so passing the wrong builder throws ClassCastException. Kind 3 and the
 * fallback branch nest further instances (kinds 0 and 1) with the same mode, so one mode value
 * decides the inbound, the DNS choice and the route tree together.
 */
package app.ralsavo

import app.download.ConfigLambdas
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Fills one section of the sing-box config; [kind] selects which one. */
class ConfigBuilderBlock(
    val kind: Int,
    val mode: ProxyMode,
) : (Any) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any) {
        when (kind) {
            0 -> {
                p1 as JsonObjectBuilder
                p1.put("type", "tun")
                p1.put("tag", "tun-in")
                p1.putJsonArray("address", ConfigLambdas(29) as JsonArrayBuilder.() -> Unit)
                p1.put("mtu", 9000)
                p1.put("auto_route", true)
                p1.put("strict_route", false)
                p1.put("stack", "mixed")
                // Only in AppOnly is the tun inbound limited to the packages that JsonBlocks(0)
                // copies from NodeRepository.includedPackages. In other modes the key is absent.
                if (mode == ProxyMode.AppOnly) {
                    p1.putJsonArray("include_package", (JsonBlocks(0) as JsonArrayBuilder.() -> Unit))
                }
            }
            1 -> {
                p1 as JsonArrayBuilder
                p1.addJsonObject(ConfigLambdas(17) as JsonObjectBuilder.() -> Unit)
                p1.addJsonObject(ConfigLambdas(18) as JsonObjectBuilder.() -> Unit)
                // The two unconditional rules come first and the five AppOnly rules follow them,
                // in this order in the array. In other modes the array has only two entries.
                if (mode == ProxyMode.AppOnly) {
                    p1.addJsonObject(ConfigLambdas(19) as JsonObjectBuilder.() -> Unit)
                    p1.addJsonObject(ConfigLambdas(20) as JsonObjectBuilder.() -> Unit)
                    p1.addJsonObject(ConfigLambdas(21) as JsonObjectBuilder.() -> Unit)
                    p1.addJsonObject(ConfigLambdas(22) as JsonObjectBuilder.() -> Unit)
                    p1.addJsonObject(ConfigLambdas(24) as JsonObjectBuilder.() -> Unit)
                }
            }
            2 -> {
                p1 as JsonObjectBuilder
                p1.putJsonArray("servers", ConfigLambdas(15) as JsonArrayBuilder.() -> Unit)
                p1.putJsonArray("rules", ConfigLambdas(16) as JsonArrayBuilder.() -> Unit)
                // Global sends unmatched DNS queries to "remote". AppOnly and any other mode use
                // "local".
                p1.put("final", if (mode == ProxyMode.Global) "remote" else "local")
                p1.put("reverse_mapping", true)
            }
            // Wraps the kind 0 tun inbound as the single object of an array.
            3 -> (p1 as JsonArrayBuilder).addJsonObject(ConfigBuilderBlock(0, mode))
            else -> {
                // Any kind other than 0 to 3 builds the route section.
                p1 as JsonObjectBuilder
                p1.put("auto_detect_interface", true)
                p1.put("override_android_vpn", true)
                p1.putJsonArray("rules", ConfigBuilderBlock(1, mode))
                // "proxy" and "direct" are the tags OutboundBlock kind 0 gives its two outbounds,
                // so the final target always names one of them.
                p1.put("final", if (mode == ProxyMode.Global) "proxy" else "direct")
            }
        }
    }
}
