package app.download

object IndexFileFilter {
    /**
     * Matches index.gz with any number of leading dots, for example ..index.gz. Nothing else may
     * come before or after.
     */
    private val indexPattern = A2.n_2("^\\.*index\\.gz$", 0)

    fun isIndexFile(fileName: String): Boolean {
        // Ellipsis characters count as dots; only the last path segment is checked
        val trimmed = A2.x_2.a0(A2.q_2.P0(fileName).toString(), '\u2026', '.')
        val afterSlash = A2.q_2.K0(trimmed, '/', trimmed)
        val normalized = A2.q_2.P0(A2.q_2.K0(afterSlash, '\\', afterSlash)).toString()
        return indexPattern.d(normalized)
    }
}
