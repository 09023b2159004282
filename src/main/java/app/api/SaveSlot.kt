/*
 * Describes one save slot: identity, kind, optional page and position, time, size, data and
 * thumbnail URIs.
 */
package app.api

import android.net.Uri

data class SaveSlot(
    @JvmField
    val slotId: String,
    val kind: String,
    val page: Int?,
    val position: Int?,
    val timestampMs: Long,
    val sizeBytes: Long,
    val extraInfo: String,
    val dataUri: Uri,
    val thumbnailUri: Uri?,
)
