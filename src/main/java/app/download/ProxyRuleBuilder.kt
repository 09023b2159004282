/*
 * Builds values from one shared item list, picking the job by kind: row keys, duplicate checks on
 * progress items, or pieces of a proxy probe configuration written with kotlinx.serialization JSON
 * builders.
 */
package app.download

import app.ralsavo.ProbeRule
import app.ralsavo.RalsaVoNode
import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class ProxyRuleBuilder(private val kind: Int, private val items: List<*>) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // The key joins the entry key and its position, so an entry keyed abc at index 2 gives
            // abc-2.
            val index = p1 as Int
            (items[index] as ParsedDownloadEntry).key + "-" + index
        }

        // Kinds 1 and 2 both return true when any item has the same id, name and path.
        1 -> {
            val value = p1 as ProgressItem
            items.any {
                val item = it as ProgressItem
                item.id == value.id && item.name == value.name && item.path == value.path
            }
        }

        2 -> {
            val value = p1 as ProgressItem
            items.any {
                val item = it as ProgressItem
                value.id == item.id && value.name == item.name && value.path == item.path
            }
        }

        3 -> {
            val builder = p1 as JsonArrayBuilder
            // Each node becomes one outbound tagged probe-out-0, probe-out-1 and so on, by its
            // position in the list.
            items.forEachIndexed { index, node ->
                val outbound = (node as RalsaVoNode).toOutbound("probe-out-$index")
                builder.add(outbound)
            }
        }

        4 -> {
            val builder = p1 as JsonObjectBuilder
            builder.put("auto_detect_interface", true)
            builder.put("default_domain_resolver", "local")
            builder.putJsonArray("rules") { ProxyRuleBuilder(5, items).invoke(this) }
            // Traffic that matches no rule goes to the first node's outbound.
            builder.put("final", "probe-out-0")
            Unit
        }

        else -> {
            val builder = p1 as JsonArrayBuilder
            // One rule object per item, built by ProbeRule from that item's index.
            items.forEachIndexed { index, _ ->
                builder.addJsonObject { ProbeRule(index).invoke(this) }
            }
        }
    }
}
