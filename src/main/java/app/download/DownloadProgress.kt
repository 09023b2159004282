package app.download

/** Receives a running download's bytes so far and its total. */
fun interface DownloadProgress {
    fun update(downloadedBytes: Long, totalBytes: Long)
}
