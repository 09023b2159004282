package app.download

data class ParsedDownloadEntry(
    val key: String,
    val id: String,
    val name: String,
    val url: String,
    val kind: ItemType = ItemType.File,
    val sizeBytes: Long = 0,
    val type: String,
    val sourceUrl: String = "",
) {
    /**
     * Derived from kind alone, and kind defaults to File.
     */
    val isFolder: Boolean get() = kind == ItemType.Folder
}

/** The name the list and click handlers give a parsed entry. */
typealias DownloadItem = ParsedDownloadEntry

/** The name the picker's selection gives a parsed entry. */
typealias ParsedDownloadFile = ParsedDownloadEntry
