/*
 * Queries a content provider at the given authority on the IO dispatcher and turns each row into a
 * SaveSlot. Rows whose slot_id is blank are skipped, and optional columns fall back to null, 0 or
 * an empty string. If data_uri is blank, a URI is built as the authority's base URI plus the slot
 * id and "data". An IllegalArgumentException that mentions an unknown authority is rethrown as an
 * IllegalStateException with a user-facing message.
 */
package app.api

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns an empty list when the query yields no cursor or no usable rows.
 */
suspend fun loadCacheEntries(context: Context, authority: String): ArrayList<SaveSlot> =
    withContext(Dispatchers.IO) {
        val list = ArrayList<SaveSlot>()
        // Passing null for the projection requests every column the provider offers.
        val cursor = try {
            context.contentResolver.query(
                CacheUris.forAuthority(authority),
                null,
                null,
                null,
                null,
            )
        } catch (e: IllegalArgumentException) {
            val message = e.message.orEmpty()
            // The exception is replaced only when the message contains this phrase, with case
            // ignored; any other IllegalArgumentException is rethrown unchanged.
            if (message.contains("Unknown authority", ignoreCase = true)) {
                throw IllegalStateException(
                    "游戏当前不在线。请先启动游戏进入主界面，可保持前台或切到后台，然后返回重试。",
                    e,
                )
            }
            throw e
        }
        // use closes the cursor when the loop ends or throws; a null cursor skips the block.
        cursor?.use {
            // getColumnIndex returns -1 for a column the provider does not supply.
            val column: (String) -> Int = { name -> it.getColumnIndex(name) }
            while (it.moveToNext()) {
                // coerceAtLeast(0) makes a missing slot_id column read column 0 instead of index
                // -1.
                val slotId = it.getString(column("slot_id").coerceAtLeast(0)).orEmpty()
                if (slotId.isBlank()) continue
                val dataUriText = it.getString(column("data_uri")).orEmpty()
                val thumbUriText = it.getString(column("thumbnail_uri"))
                val kind = it.getString(column("kind")).orEmpty()
                val pageColumn = column("page")
                // page is null when the column is absent or holds SQL NULL; position below follows
                // the same rule.
                val page = if (pageColumn < 0 || it.isNull(pageColumn)) null else it.getInt(pageColumn)
                val positionColumn = column("position")
                val position = if (positionColumn < 0 || it.isNull(positionColumn)) null else it.getInt(positionColumn)
                // Optional columns: missing ones fall back to 0 or an empty string
                val timestampColumn = column("timestamp_ms")
                val timestampMs = if (timestampColumn < 0) 0L else it.getLong(timestampColumn)
                val sizeColumn = column("size_bytes")
                val sizeBytes = if (sizeColumn < 0) 0L else it.getLong(sizeColumn)
                val extraColumn = column("extra_info")
                val extraInfo = (if (extraColumn < 0) null else it.getString(extraColumn)).orEmpty()
                // For example, slot id "s1" with a blank data_uri becomes the base URI followed by
                // /s1/data.
                val dataUri = if (dataUriText.isBlank()) {
                    CacheUris.forAuthority(authority).buildUpon()
                        .appendPath(slotId).appendPath("data").build()
                } else {
                    Uri.parse(dataUriText)
                }
                // A null or blank thumbnail_uri gives a null thumbnailUri rather than an empty
                // Uri.
                val thumbnailUri = thumbUriText?.takeIf { s -> s.isNotBlank() }?.let { s -> Uri.parse(s) }
                list.add(
                    SaveSlot(
                        slotId = slotId,
                        kind = kind,
                        page = page,
                        position = position,
                        timestampMs = timestampMs,
                        sizeBytes = sizeBytes,
                        extraInfo = extraInfo,
                        dataUri = dataUri,
                        thumbnailUri = thumbnailUri,
                    ),
                )
            }
        }
        list
    }
