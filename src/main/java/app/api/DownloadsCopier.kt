/*
 * Copies a save from any readable Uri into the shared Downloads collection under the given name.
 * An existing entry with the same name and folder is reused and truncated. Otherwise a new entry
 * is inserted as pending, so it stays hidden. That entry is made visible only after the copy
 * succeeds.
 */
package app.api

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

fun copyToDownloads(context: Context, saveUri: Uri, fileName: String, mimeType: String): Uri {
    val resolver = context.contentResolver
    val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
    // The same string serves the lookup and the insert, so a later call finds the entry this one
    // created.
    val relativePath = "${Environment.DIRECTORY_DOWNLOADS}/"
    val selection = "${MediaStore.Downloads.DISPLAY_NAME}=? AND ${MediaStore.Downloads.RELATIVE_PATH}=?"
    val selectionArgs = arrayOf(fileName, relativePath)
    val projection = arrayOf(MediaStore.Downloads._ID)
    // With several matches the newest by DATE_MODIFIED wins; a null cursor counts as no match.
    var existingItem: Uri? = resolver.query(
        collection,
        projection,
        selection,
        selectionArgs,
        MediaStore.Downloads.DATE_MODIFIED + " DESC"
    )?.use { cursor ->
        if (cursor.moveToFirst()) {
            ContentUris.withAppendedId(collection, cursor.getLong(0))
        } else {
            null
        }
    }
    val overwrite = existingItem != null
    val target = if (existingItem != null) {
        existingItem
    } else {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, mimeType)
            put(MediaStore.Downloads.RELATIVE_PATH, relativePath)
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        resolver.insert(collection, values) ?: error("无法在下载目录创建文件")
    }
    return try {
        val input = checkNotNull(resolver.openInputStream(saveUri)) { "无法读取游戏存档" }
        // Mode "wt" truncates, so an overwritten file keeps no leftover tail from a longer old
        // copy.
        val output = checkNotNull(resolver.openOutputStream(target, "wt")) { "无法覆盖下载文件" }
        SaveManager.copyStream(input, output)
        // Only freshly inserted entries were marked IS_PENDING, so only they need it cleared.
        if (!overwrite) {
            resolver.update(
                target,
                ContentValues().apply { put(MediaStore.Downloads.IS_PENDING, 0) },
                null,
                null
            )
        }
        target
    } catch (error: Throwable) {
        // A newly inserted entry is removed again when copying fails.
        if (!overwrite) {
            // runCatching keeps a failed delete from hiding the original error, which is rethrown
            // below.
            runCatching { resolver.delete(target, null, null) }
        }
        throw error
    }
}
