package app.download

/** An entry of a counted list: ProxyRuleBuilder matches entries by id, name and path, CountBelowPredicate reads the count. */
data class ProgressItem(val id: String, val name: String, val path: String, val count: Long)
