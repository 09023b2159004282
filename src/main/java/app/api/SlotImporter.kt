/*
 * Imports a picked file into a save slot. The slot id is validated first, then the file is copied
 * into a size-capped cache file. That copy is handed to the provider's queue_import_slot call.
 */
package app.api

import android.content.Context
import android.net.Uri
import android.os.Bundle

suspend fun slotImporter(context: Context, uri: Uri, queueName: String, slotId: String): SaveOperationResult {
    SaveManager.validateSlotId(slotId)
    // 256 MiB
    val backupFile = SaveManager.copyUriToCache(context, uri, 268435456L, ".save")
    try {
        return SaveManager.callWithSourceFile(context, queueName, "queue_import_slot", slotId, backupFile, Bundle())
            as SaveOperationResult
    } finally {
        // Runs whether the call returns, throws, or the cast fails.
        SaveManager.releaseSourceFile(context, backupFile)
    }
}
