/*
 * Converts Han text for display under a traditional Chinese locale, drawing ICU transliterators
 * from a limited pool and caching each result by its input in an LRU cache; any other text passes
 * through unchanged.
 */
package app.download

import android.icu.text.Transliterator
import android.util.LruCache
import java.util.Locale

object ChineseText {
    val cache = LruCache<String, String>(512)
    private val transliterators = ThreadLimit(7)
    /**
     * Set from the default locale when the object initializes; it is volatile, so a later
     * reassignment is seen by all threads.
     */
    @Volatile var chineseLocale = isChineseLocale(Locale.getDefault())
    private fun hasHan(v: String): Boolean = v.indices.any { v[it] in '\u3400'..'\u9fff' }
    fun isChineseLocale(locale: Locale): Boolean {
        if (!"zh".equals(locale.language, ignoreCase = true)) return false
        if ("Hans".equals(locale.script, ignoreCase = true)) return false
        if ("Hant".equals(locale.script, ignoreCase = true)) return true
        // Script wins over region: zh-Hant-CN gives true, zh-Hans-TW false, zh-TW true and zh-CN
        // false.
        return locale.country.uppercase(Locale.ROOT) in setOf("TW", "HK", "MO")
    }

    fun transliterate(value: String): String {
        if (!chineseLocale || value.isEmpty() || !hasHan(value)) return value
        cache.get(value)?.let { return it }
        // An empty or failed conversion falls back to the original text
        val converted = runCatching {
            (transliterators.get() as Transliterator?)?.transliterate(value).orEmpty().ifEmpty { value }
        }.getOrDefault(value)
        cache.put(value, converted)
        return converted
    }
}
