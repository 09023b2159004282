package app.download

/**
 * Holds at most one request, and only an equal request can clear it.
 */
class OwnedSlot {
    var lastUpdated: Long = 0L
    var owner: HomeFeedRequest? = null

    // Clears the slot only while it still holds the given request.
    fun releaseIfOwner(lastVisibleIndex: HomeFeedRequest): Boolean {
        if (owner != lastVisibleIndex) return false
        owner = null
        return true
    }
}
