/*
 * Pairs the Uri of a downloaded update with its total byte count.
 */
package app.download

import android.net.Uri

data class UpdateDownloadResult(
    val uri: Uri,
    val totalBytes: Long,
)
