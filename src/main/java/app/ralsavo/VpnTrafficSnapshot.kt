/*
 * Carries one account's traffic for a date: bytes used, limit, plan and unsynced bytes.
 */
package app.ralsavo

data class VpnTrafficSnapshot(
    val date: String,
    val usedBytes: Long,
    val limitBytes: Long,
    val planName: String,
    val limited: Boolean,
    val unsyncedBytes: Long,
    val lastSyncedAt: Long,
    val accountId: Int,
)
