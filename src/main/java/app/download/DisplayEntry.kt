package app.download

/** A listed entry with its own name and an optional display label. */
data class DisplayEntry(val name: String, val label: String = "")
