// Stand-in for sing-box's libbox (io.nekohasekai.libbox): checks configs and drives the platform interface, proxies no traffic.
package io.nekohasekai.libbox

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object Libbox {
    const val CommandClashMode = 13L
    const val InterfaceTypeWIFI = 0
    const val InterfaceTypeCellular = 1
    const val InterfaceTypeEthernet = 2
    const val InterfaceTypeOther = 3

    @Volatile var setupOptions: SetupOptions? = null
    @Volatile var localeName = ""

    @JvmStatic fun setup(options: SetupOptions) {
        setupOptions = options
    }

    @JvmStatic fun setLocale(value: String) {
        localeName = value
    }

    /** Refuses what sing-box would refuse to decode: bad JSON, untyped or duplicate-tagged entries, bad ports, dangling outbound names. */
    @JvmStatic fun checkConfig(config: String) {
        val root = runCatching { Json.parseToJsonElement(config).jsonObject }
            .getOrElse { throw Exception("decode config: ${it.message}") }
        val outboundTags = mutableSetOf<String>()
        for (section in listOf("inbounds", "outbounds")) {
            val entries = root[section] as? JsonArray ?: continue
            val tags = mutableSetOf<String>()
            entries.forEachIndexed { i, entry ->
                val item = entry as? JsonObject ?: throw Exception("$section[$i]: not an object")
                if ((item["type"] as? JsonPrimitive)?.content.isNullOrBlank()) throw Exception("$section[$i]: missing type")
                val tag = (item["tag"] as? JsonPrimitive)?.content.orEmpty()
                if (tag.isNotEmpty() && !tags.add(tag)) throw Exception("$section[$i]: duplicate tag $tag")
                for (key in listOf("server_port", "listen_port")) {
                    val port = item[key] ?: continue
                    if (port.jsonPrimitive.intOrNull?.takeIf { it in 1..65535 } == null) {
                        throw Exception("$section[$i].$key: invalid port $port")
                    }
                }
            }
            if (section == "outbounds") outboundTags += tags
        }
        val route = root["route"] as? JsonObject ?: return
        val final = (route["final"] as? JsonPrimitive)?.content
        if (final != null && final !in outboundTags) throw Exception("route.final: outbound not found: $final")
    }

    @JvmStatic fun newCommandServer(handler: CommandServerHandler, platform: PlatformInterface): CommandServer =
        CommandServer.create(handler, platform)
}
