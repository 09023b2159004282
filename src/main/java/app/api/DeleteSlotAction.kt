/*
 * Validates the slot id, then has the provider run queue_delete_slot on it.
 */
package app.api

import android.content.Context

suspend fun deleteSlotAction(context: Context, queueName: String, slotId: String): SaveOperationResult {
    SaveManager.validateSlotId(slotId)
    return SaveManager.callProvider(context, queueName, "queue_delete_slot", slotId, null)
}
