/*
 * Holds the outcome of a save operation; isOk and isQueued compare status exactly against fixed
 * strings.
 */
package app.api

data class SaveOperationResult(
    val status: String,
    val message: String,
    val operationId: String,
    val operationType: String,
    val slotId: String,
) {
    val isOk: Boolean
        get() = status == "OK"

    val isQueued: Boolean
        get() = status == "QUEUED"
}
