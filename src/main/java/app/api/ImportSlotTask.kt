/*
 * Moves slotImporter, which copies a file and calls the provider, onto Dispatchers.IO; its result
 * passes through unchanged.
 */
package app.api

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importSlotTask(context: Context, uri: Uri, queueName: String, slotId: String): SaveOperationResult =
    withContext(Dispatchers.IO) { slotImporter(context, uri, queueName, slotId) }
