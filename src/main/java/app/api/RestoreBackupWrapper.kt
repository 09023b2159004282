/*
 * Restores a backup archive for the given package. The content at the URI is copied into a .zip
 * cache file, the archive is checked against the package, and the package is then asked to queue a
 * restore with the replace_all and restore_persistent flags. The cache copy is released in
 * finally, even when verification or the call throws.
 */
package app.api

import android.content.Context
import android.net.Uri
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun restoreBackupWrapper(
    context: Context,
    uri: Uri,
    packageName: String,
    replaceAll: Boolean,
    includePersistence: Boolean,
): SaveOperationResult = withContext(Dispatchers.IO) {
    // The size limit is 512 × 1024 × 1024 = 536,870,912 bytes.
    val source = SaveManager.copyUriToCache(context, uri, maxBytes = 512L * 1024L * 1024L, extension = ".zip")
    try {
        SaveManager.verifyBackupArchive(source.file, packageName)
        val extras = Bundle().apply {
            putBoolean("replace_all", replaceAll)
            putBoolean("restore_persistent", includePersistence)
        }
        SaveManager.callWithSourceFile(
            context,
            packageName,
            "queue_restore_backup",
            null,
            source,
            extras,
        )
    } finally {
        SaveManager.releaseSourceFile(context, source)
    }
}
