package app.util

/** The steps of a data class's generated hashCode, for the Java classes that fold their fields by hand. */
object StateFactory {
    /** Folds an Int field into [base] the way the generated hashCode does: (hash + base) * factor. */
    @JvmStatic
    fun combineIntHash(value: Int, base: Int, factor: Int): Int = (Integer.hashCode(value) + base) * factor
}
