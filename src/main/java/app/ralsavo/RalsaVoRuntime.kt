/*
 * Drives the sing-box libbox core for a VPN service entirely through reflection. startService
 * checks that Libbox is packaged, runs the one-time process setup under a class-level lock, checks
 * the config, then builds a CommandServer from two dynamic proxies and starts or reloads the
 * service on it. The server is kept in coreService so stopService can close it, even when startup
 * fails partway. The companion helpers find Libbox classes, methods and setters by name and
 * argument count, and a missing method yields null rather than an error. currentUnderlyingNetwork
 * reports the preferred non-VPN internet network as a DefaultInterfaceInfo.
 */
package app.ralsavo

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.LocaleList
import android.util.Log
import com.fenrotix.game.vpn.FenrotixVpnService
import io.nekohasekai.libbox.Libbox
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.net.NetworkInterface

class RalsaVoRuntime(val context: Context) {

    /**
     * Null when the context is not a FenrotixVpnService, because as? yields null on a failed cast.
     */
    val vpnService = context as? FenrotixVpnService

    /**
     * The server built by startService; it is assigned before the server is started so that a
     * failed start can still be closed, and stopService resets it to null.
     */
    var coreService: Any? = null
    /**
     * Set to true by stopService.
     */
    var closing = false
    var config = ""

    /** The service's form of a start: the config first, then [start]. */
    fun importConfig(config: String) {
        // Only stores the config; it starts empty, so calling start before this passes an empty
        // config to the core check.
        this.config = config
    }

    /**
     * Passes autoReconnect = true, so the server's own start call is always made on this path.
     */
    fun start() = startService(config, autoReconnect = true)

    fun startService(config: String, autoReconnect: Boolean) {
        // 直接引用一次 Libbox，确认 libbox.aar 已打包进来
        val libboxCheck = runCatching {
            Libbox::class.java
            Libbox.CommandClashMode
        }
        if (libboxCheck.isFailure) {
            throw IllegalStateException("未找到 sing-box core。请将官方构建的 libbox.aar 放入 app/libs/ 后重新构建。")
        }

        // Libbox.setup 每个进程只执行一次
        synchronized(RalsaVoRuntime::class.java) {
            // libboxLoaded is set only after setup returns, so if setup throws, the next start
            // retries the whole block.
            if (!libboxLoaded) {
                val libbox = loadLibboxClass("Libbox")
                runCatching {
                    // Failures here are swallowed; a tag such as "en-US" is passed on as "en_US".
                    val locale = LocaleList.getDefault()[0].toLanguageTag()
                    callStaticMethod(libbox, "setLocale", locale.replace("-", "_"))
                }
                val filesDir = context.filesDir.apply { mkdirs() }
                // Falls back to filesDir/sing-box when getExternalFilesDir returns null.
                val workingDir = context.getExternalFilesDir(null) ?: File(filesDir, "sing-box")
                workingDir.mkdirs()
                val tempDir = context.cacheDir.apply { mkdirs() }
                val setupOptions = newLibboxInstance("SetupOptions")
                callSetter(setupOptions, "BasePath", filesDir.absolutePath)
                callSetter(setupOptions, "WorkingPath", workingDir.absolutePath)
                callSetter(setupOptions, "TempPath", tempDir.absolutePath)
                callSetter(setupOptions, "FixAndroidStack", true)
                callSetter(setupOptions, "LogMaxLines", 1200)
                callSetter(setupOptions, "Debug", false)
                callStaticMethod(libbox, "setup", setupOptions)
                libboxLoaded = true
            }
        }

        // An exception from checkConfig propagates wrapped in InvocationTargetException, so the
        // log line is reached only when the check does not throw or the method is absent.
        callStaticMethod(loadLibboxClass("Libbox"), "checkConfig", config)
        Log.i("RalsaVoRuntime", "sing-box config check passed")
        val serverHandlerClass = loadLibboxClass("CommandServerHandler")
        val platformClass = loadLibboxClass("PlatformInterface")
        // Both proxies use the same handler type bound to this runtime; the second argument, 0 or
        // 1, is what tells the two instances apart.
        val serverHandler = Proxy.newProxyInstance(
            serverHandlerClass.classLoader,
            arrayOf(serverHandlerClass),
            PlatformInterfaceHandler(this, 0),
        )
        val platformInterface = Proxy.newProxyInstance(
            platformClass.classLoader,
            arrayOf(platformClass),
            PlatformInterfaceHandler(this, 1),
        )
        val commandServerClass = loadLibboxClass("CommandServer")
        // 优先匹配 (CommandServerHandler, PlatformInterface) 构造器，其次任意双参数构造器
        val constructor = commandServerClass.constructors.firstOrNull { ctor ->
            val params = ctor.parameterTypes
            params.size == 2 && params[0].isAssignableFrom(serverHandlerClass) && params[1].isAssignableFrom(platformClass)
        } ?: commandServerClass.constructors.firstOrNull { it.parameterTypes.size == 2 }
        // When no constructor is found, the static newCommandServer is tried; callStaticMethod
        // returns null if it is absent, which leads to the exception.
        val server = constructor?.newInstance(serverHandler, platformInterface)
            ?: callStaticMethod(loadLibboxClass("Libbox"), "newCommandServer", serverHandler, platformInterface)
            ?: throw IllegalStateException("sing-box core 缺少 CommandServer 构造入口")
        coreService = server
        runCatching {
            // start runs only when autoReconnect is true, while startOrReloadService runs either
            // way.
            if (autoReconnect) callMethod(server, "start")
            val overrideOptions = newLibboxInstance("OverrideOptions")
            callSetter(overrideOptions, "AutoRedirect", false)
            callMethod(server, "startOrReloadService", config, overrideOptions)
        }.onFailure {
            stopService()
            throw it
        }
    }

    fun stopService() {
        closing = true
        // Each call is wrapped on its own so a failure in closeService still lets close run.
        coreService?.let {
            runCatching { callMethod(it, "closeService") }
            runCatching { callMethod(it, "close") }
        }
        coreService = null
    }

    /**
     * Exposes initial as an iterator-like object: for two items, hasNext gives true, true, then
     * false as next advances the cursor held by this proxy; next past the end returns null, and
     * every other method returns a zero default.
     */
    fun newListenerProxy(initial: List<Any>, className: String): Any {
        val listenerClass = loadLibboxClass(className)
        var cursor = 0
        return Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass),
            InvocationHandler { _, method, _ ->
                when (method.name) {
                    "hasNext" -> cursor < initial.size
                    "next" -> initial.getOrNull(cursor++)
                    else -> defaultValueOf(method.returnType)
                }
            },
        )
    }

    /**
     * Returns null at the first missing piece: the service, a suitable network, the interface name
     * or the native interface.
     */
    fun currentUnderlyingNetwork(): DefaultInterfaceInfo? {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return null
        val (_, linkProperties, capabilities) = findUnderlyingNetwork(manager) ?: return null
        val interfaceName = linkProperties.interfaceName ?: return null
        val nativeInterface = runCatching { NetworkInterface.getByName(interfaceName) }.getOrNull() ?: return null
        val interfaceType = when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> interfaceTypeId("WIFI")
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> interfaceTypeId("Cellular")
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> interfaceTypeId("Ethernet")
            else -> interfaceTypeId("Other")
        }
        return DefaultInterfaceInfo(
            interfaceName,
            nativeInterface.index,
            interfaceType,
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
            linkProperties.dnsServers.mapNotNull { it.hostAddress },
        )
    }

    companion object {
        /**
         * Process-wide; startService reads and writes it only while holding the class lock.
         */
        var libboxLoaded = false

        fun loadLibboxClass(name: String): Class<*> = Class.forName("io.nekohasekai.libbox.$name")

        /**
         * Reads the static int Libbox field named InterfaceType plus the suffix, e.g.
         * InterfaceTypeWIFI, and yields 0 when it is missing.
         */
        fun interfaceTypeId(suffix: String): Int = runCatching {
            loadLibboxClass("Libbox").getField("InterfaceType$suffix").getInt(null)
        }.getOrDefault(0)

        fun newLibboxInstance(name: String): Any =
            loadLibboxClass(name).constructors.firstOrNull { it.parameterTypes.isEmpty() }?.newInstance()
                ?: throw IllegalStateException("sing-box core 缺少 $name 构造入口")

        /**
         * Matches only by name and argument count and takes the first overload found; returns null
         * when nothing matches.
         */
        fun callStaticMethod(target: Class<*>, name: String, vararg args: Any?): Any? =
            target.methods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
                ?.invoke(null, *args)

        /**
         * Same lookup as callStaticMethod, but invoked on the instance.
         */
        fun callMethod(target: Any, name: String, vararg args: Any?): Any? =
            target.javaClass.methods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
                ?.invoke(target, *args)

        // 依次尝试 getX、isX 和首字母小写的 x 这几个无参方法
        fun readProperty(target: Any, name: String): Any? {
            // For name "Address" the candidates are getAddress, isAddress and address, tried in
            // that order.
            val lowercase = name.replaceFirstChar { it.lowercase() }
            for (getterName in listOf("get$name", "is$name", lowercase)) {
                val getter = target.javaClass.methods.firstOrNull { it.name == getterName && it.parameterTypes.isEmpty() }
                if (getter != null) return getter.invoke(target)
            }
            return null
        }

        fun callSetter(target: Any, name: String, value: Any?) {
            // Returns silently when no one-argument setX exists, so a setting the core lacks is
            // simply skipped.
            val setter = target.javaClass.methods.firstOrNull { it.name == "set$name" && it.parameterTypes.size == 1 }
                ?: return
            setter.invoke(target, value)
        }

        fun collectStrings(iterator: Any?): List<String> {
            if (iterator == null) return emptyList()
            val values = mutableListOf<String>()
            // The loop continues only while hasNext returns exactly true, so a missing method or a
            // null result ends it; null and blank items are not collected.
            while (callMethod(iterator, "hasNext") == true) {
                callMethod(iterator, "next")?.toString()?.takeIf { it.isNotBlank() }?.let(values::add)
            }
            return values
        }

        fun collectPrefixes(iterator: Any?): List<RoutePrefix> {
            if (iterator == null) return emptyList()
            val values = mutableListOf<RoutePrefix>()
            while (callMethod(iterator, "hasNext") == true) {
                val item = callMethod(iterator, "next") ?: continue
                val address = callMethod(item, "address")?.toString()
                    ?: callMethod(item, "getAddress")?.toString()
                    ?: callMethod(item, "string")?.toString()?.substringBefore("/")
                    ?: continue
                val prefix = (callMethod(item, "prefix") as? Number)?.toInt()
                    ?: (callMethod(item, "getPrefix") as? Number)?.toInt()
                    ?: callMethod(item, "string")?.toString()?.substringAfter("/", "")?.toIntOrNull()
                    ?: continue
                values += RoutePrefix(address, prefix)
            }
            return values
        }

        fun getStringProperty(target: Any?, name: String): String {
            if (target == null) return ""
            // Empty when the target is null, the getter is missing or it returns null.
            return callMethod(target, "get$name")?.toString().orEmpty()
        }

        /**
         * A proxy handler that returns null for a primitive return type makes the proxy throw
         * NullPointerException, so primitives get a zero value here.
         */
        fun defaultValueOf(type: Class<*>): Any? = when (type) {
            java.lang.Boolean.TYPE -> false
            java.lang.Byte.TYPE -> 0.toByte()
            java.lang.Short.TYPE -> 0.toShort()
            java.lang.Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            java.lang.Float.TYPE -> 0f
            java.lang.Double.TYPE -> 0.0
            java.lang.Character.TYPE -> '\u0000'
            else -> null
        }

        // 选出非 VPN、可上网的底层网络，优先级 WIFI > 蜂窝 > 以太网 > 其他
        fun findUnderlyingNetwork(manager: ConnectivityManager): Triple<Network, LinkProperties, NetworkCapabilities>? {
            // Yields null when no network qualifies; on equal scores, maxByOrNull keeps the first
            // candidate in allNetworks order.
            return manager.allNetworks
                .mapNotNull { network ->
                    val capabilities = manager.getNetworkCapabilities(network) ?: return@mapNotNull null
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return@mapNotNull null
                    if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return@mapNotNull null
                    val linkProperties = manager.getLinkProperties(network) ?: return@mapNotNull null
                    Triple(network, linkProperties, capabilities)
                }
                .maxByOrNull { candidate ->
                    when {
                        // Scores 3, 2, 1 and 0 give the priority; a network with several
                        // transports gets the score of its highest-ranked one.
                        candidate.third.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 3
                        candidate.third.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 2
                        candidate.third.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
                        else -> 0
                    }
                }
        }
    }
}
