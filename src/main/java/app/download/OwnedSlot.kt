package app.download

/**
 * Holds at most one request, and only an equal request can clear it.
 */
class OwnedSlot {
    var lastUpdated: Long = 0L
    var deviceId: HomeFeedRequest? = null

    // Clears the slot only while it still holds the given request.
    fun releaseIfOwner(lastVisibleIndex: HomeFeedRequest): Boolean {
        if (deviceId != lastVisibleIndex) return false
        deviceId = null
        return true
    }
}
