package app.download

import android.icu.text.Transliterator

/** One ICU transliterator per thread ([kind] 7: simplified to traditional Chinese); Transliterator is not thread-safe. */
class ThreadLimit(private val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = when (kind) {
        7 -> Transliterator.getInstance("Hans-Hant")
        else -> null
    }
}
