/*
 * Reduces text to lowercase ASCII letters and digits, for example "Ab-1 é" becomes "ab1".
 */
package app.download

object NameNormalizer {
    val pool: ThreadLimit = ThreadLimit(8)

    fun normalize(input: String): String {
        return input.lowercase()
            .filter { ch -> ch in 'a'..'z' || ch in '0'..'9' }
    }
}
