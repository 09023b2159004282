/*
 * Returns the list element at the numeric argument's index, cast to Int for kind 6 and as null for
 * other kinds.
 */
package app.download

public class ListItemGetter(private val kind: Int, private val list: List<Any?>) : (Any?) -> Any? {

    constructor(source: ConfigLambdas, list: List<Any?>) : this(6, list)

    override fun invoke(arg: Any?): Any? = when (kind) {
        6 -> {
            list[(arg as Number).toInt()] as Int
        }
        else -> {
            list[(arg as Number).toInt()]
            null
        }
    }
}
