/*
 * A blank operation id fails with IllegalArgumentException before the provider's status query
 * runs.
 */
package app.api

import android.content.Context

suspend fun operationStatusFetcher(context: Context, queueName: String, operationId: String): SaveOperationResult {
    require(operationId.isNotBlank()) { "操作 ID 为空" }
    return SaveManager.callProvider(context, queueName, "get_operation_status", operationId, null)
}
