package app.api

/** Told by the update check when a newer version than the running one is published. */
fun interface UpdateNotifier {
    fun notifyUpdateFound()
}
