/*
 * Runs deleteSlotAction on Dispatchers.IO, so callers on the main thread can suspend on it safely.
 */
package app.api

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteSlotJob(context: Context, queueName: String, slotId: String): SaveOperationResult =
    withContext(Dispatchers.IO) { deleteSlotAction(context, queueName, slotId) }
