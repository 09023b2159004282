// Stand-in for libbox's CommandServer: starts a "service" that opens the tun through the platform, and closes it.
package io.nekohasekai.libbox

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

class CommandServer private constructor(
    private val handler: CommandServerHandler,
    private val platform: PlatformInterface,
) {
    var started = false
        private set
    var running = false
        private set
    var tunFd = -1
        private set

    fun start() {
        started = true
    }

    fun startOrReloadService(config: String, options: OverrideOptions) {
        Libbox.checkConfig(config)
        val root = Json.parseToJsonElement(config).jsonObject
        val tun = (root["inbounds"] as? JsonArray)?.map { it as JsonObject }
            ?.firstOrNull { (it["type"] as? JsonPrimitive)?.content == "tun" }
        if (tun != null) {
            val strings = { key: String -> (tun[key] as? JsonArray)?.map { (it as JsonPrimitive).content }.orEmpty() }
            val addresses = strings("address").map { RoutePrefix(it.substringBefore("/"), it.substringAfter("/").toInt()) }
            tunFd = platform.openTun(
                TunOptions(
                    mtu = (tun["mtu"] as? JsonPrimitive)?.intOrNull ?: 9000,
                    autoRoute = (tun["auto_route"] as? JsonPrimitive)?.booleanOrNull ?: false,
                    inet4 = addresses.filter { ':' !in it.address() },
                    inet6 = addresses.filter { ':' in it.address() },
                    includePackages = strings("include_package"),
                ),
            )
        }
        running = true
        handler.writeDebugMessage("sing-box started (stand-in, no traffic is proxied)")
    }

    fun closeService() {
        if (!running) return
        running = false
        tunFd = -1
        handler.serviceStop()
    }

    fun close() {
        closeService()
        started = false
    }

    companion object {
        // libbox hands servers out through Libbox.newCommandServer only
        internal fun create(handler: CommandServerHandler, platform: PlatformInterface) = CommandServer(handler, platform)
    }
}
