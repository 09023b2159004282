package app.cache

/** Outcome of a stream copy that runs in a callback: the callback only marks a failed write. */
class ReadState {
    @Volatile
    var failed: Boolean = false
}
