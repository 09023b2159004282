package app.util

object ListUtils {
    private val preferredRegionMarkers = listOf("美国", "香港", "🇺🇸", "🇭🇰", "US", "HK", "United States", "Hong Kong")

    /** US and HK nodes are the candidates worth a latency test, e.g. "🇺🇸 美国 01" or "HK-2". */
    fun isPreferredRegion(name: String): Boolean = preferredRegionMarkers.any { marker ->
        // Latin codes count only as whole words, so "RUSSIA" is not taken for "US".
        if (marker.all { it in 'A'..'Z' }) Regex("(^|[^A-Za-z])$marker([^A-Za-z]|$)").containsMatchIn(name)
        else name.contains(marker, ignoreCase = true)
    }

    fun <T> singletonOf(item: T): List<T> = listOf(item)
}
