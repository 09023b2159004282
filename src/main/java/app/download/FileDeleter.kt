package app.download

/**
 * Deletes a download's cache folder with everything in it; a missing folder is fine.
 */
object FileDeleter {
    fun delete(file: java.io.File): Boolean = !file.exists() || file.deleteRecursively()
}
