package app.ralsavo

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref

/** InvocationHandler for a proxied iterator over [ports]: answers next, hasNext and len; other methods get the owner's default value for their return type. */
internal class ProxyPortIterator(
    private val iterator: Ref.IntRef,
    private val ports: List<Int>,
    private val owner: RalsaVoRuntime,
) : InvocationHandler {
    /**
     * The cursor lives in the shared IntRef, so every holder of that ref sees the same position.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
        return when (method.name) {
            "next" -> {
                // Past the end, next returns null and the cursor stays put.
                val port = ports.getOrNull(iterator.element)
                if (port != null) {
                    iterator.element++
                    port
                } else {
                    null
                }
            }
            "hasNext" -> iterator.element < ports.size
            "len" -> ports.size
            else -> RalsaVoRuntime.defaultValueOf(method.returnType)
        }
    }
}
