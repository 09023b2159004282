/*
 * Holds small callbacks selected by `kind`. Some fill JSON builders: the package list, log levels,
 * the direct outbound and a DNS section that uses only a local server. Some read a field of a
 * RalsaVoNode, and the rest are serializer-descriptor and formatting helpers. Only kinds 3, 5, 6
 * and 14 and the fallback branch return a value; every other branch returns Unit. Kinds 8 to 10
 * chain: 8 adds a servers array filled by 9, and 9 appends one object filled by 10.
 */
package app.ralsavo

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/** Small JSON builders and node accessors; [kind] selects which one. */
class JsonBlocks(val kind: Int) : (Any) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any): Any? {
        when (kind) {
            0 -> {
                p1 as JsonArrayBuilder
                // Adds one string per package in the set's iteration order. An empty set gives an
                // empty array.
                NodeRepository.includedPackages.forEach { p1.add(it) }
            }
            1 -> (p1 as JsonObjectBuilder).put("enabled", true)
            2 -> {
                p1 as JsonObjectBuilder
                p1.put("level", "info")
                p1.put("timestamp", true)
            }
            // Kinds 3 and 5 both return the node's raw URI.
            3 -> return (p1 as RalsaVoNode).rawUri
            4 -> {
                p1 as JsonObjectBuilder
                p1.put("type", "direct")
                p1.put("tag", "direct")
            }
            5 -> return (p1 as RalsaVoNode).rawUri
            6 -> return (p1 as RalsaVoNode).name
            7 -> (p1 as JsonObjectBuilder).put("level", "error")
            8 -> {
                p1 as JsonObjectBuilder
                p1.putJsonArray("servers", (JsonBlocks(9) as JsonArrayBuilder.() -> Unit))
                // "final" names the one server that kind 10 defines, tagged "local", so the
                // section refers to nothing outside itself.
                p1.put("final", "local")
            }
            9 -> (p1 as JsonArrayBuilder).addJsonObject((JsonBlocks(10) as JsonObjectBuilder.() -> Unit))
            10 -> {
                p1 as JsonObjectBuilder
                p1.put("type", "local")
                p1.put("tag", "local")
            }
            // 11 and 12: buildClassSerialDescriptor's default (empty) builder
            11, 12 -> p1 as ClassSerialDescriptorBuilder
            // Names each element after the text that follows the last dot of its serial name. For
            // example, a serial name "a.b.JsonNull" gives the element name "JsonNull".
            13 -> listOf(JsonPrimitive.serializer(), JsonNull.serializer(), JsonObject.serializer(), JsonArray.serializer())
                .forEach { (p1 as ClassSerialDescriptorBuilder).element(it.descriptor.serialName.substringAfterLast('.'), it.descriptor) }
            // Renders a map entry as a JSON member fragment. JsonPrimitive quotes and escapes the
            // key, and the value uses its own toString: the entry ("a", 1) gives "a":1. A key that
            // is not a String throws ClassCastException.
            14 -> return (p1 as Map.Entry<*, *>).let { JsonPrimitive(it.key as String).toString() + ":" + it.value }
            // Throws ClassCastException for anything other than a probe result (node to latency), otherwise returns
            // Unit.
            15 -> p1 as Pair<*, *>
            else -> return p1 as JsonElement
        }
        // Builder and cast-only branches reach this line.
        return Unit
    }
}
