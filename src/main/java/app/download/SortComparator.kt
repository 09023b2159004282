/*
 * Compares values in one of several orders chosen by configIndex. Each index casts both arguments
 * to one fixed type, so a list holding another type throws ClassCastException.
 */
package app.download

import app.api.SaveSlot

class SortComparator(private val configIndex: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Indexes 0 and 5 sort tasks oldest first, 2 newest first, 4 by lowercased label, and 3
        // puts persistent save slots last. Any other index sorts pairs by their second value,
        // descending.
        return when (configIndex) {
            // false sorts before true, so entries that are not files come before files.
            6 -> compareValues(((a as ParsedDownloadEntry).kind == ItemType.File), ((b as ParsedDownloadEntry).kind == ItemType.File))
            5 -> compareValues(((a as StoredDownloadTask).createdAt), ((b as StoredDownloadTask).createdAt))
            4 -> compareValues(((a as InstalledGame).label.lowercase()), ((b as InstalledGame).label.lowercase()))
            3 -> compareValues(if ((a as SaveSlot).kind == "persistent") 1 else 0, if ((b as SaveSlot).kind == "persistent") 1 else 0)
            2 -> compareValues(((b as StoredDownloadTask).createdAt), ((a as StoredDownloadTask).createdAt))
            // Groups are ordered newest first by their latest task's createdAt; an empty group
            // counts as 0L and sorts last.
            1 -> compareValues(((b as DownloadTaskGroup).tasks.maxOfOrNull { it.createdAt } ?: 0L), ((a as DownloadTaskGroup).tasks.maxOfOrNull { it.createdAt } ?: 0L))
            0 -> compareValues(((a as StoredDownloadTask).createdAt), ((b as StoredDownloadTask).createdAt))
            else -> compareValues(((b as Pair<*, *>).second as Comparable<*>), ((a as Pair<*, *>).second as Comparable<*>))
        }
    }
}
