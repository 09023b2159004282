/*
 * Save-import dialog state; by default it starts in progress with blank status and message.
 */
package app.download

import android.net.Uri

data class SaveImportDialogState(
    val source: Uri,
    val sourceName: String,
    val targetSlot: String,
    val inProgress: Boolean = true,
    val status: String = "",
    val message: String = "",
)
