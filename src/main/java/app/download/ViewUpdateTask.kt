package app.download

import android.view.ViewGroup

class ViewUpdateTask(
        val pendingRef: kotlin.jvm.internal.z_2,
        val countRef: kotlin.jvm.internal.D_2,
        val name: String,
        val message: String,
        val listener: D2.l_2,
        val dialog: D2.B_2,
        val container: ViewGroup,
        val index: Int
) : Runnable {
    override fun run() {
        // Every index runs the same scrape call with the same arguments, so index never changes
        // behavior here.
        when (index) {
        0 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        1 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        2 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        3 -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        else -> GofileScraper.runScrapeScript(
            listener, dialog, container, name, message,
            pendingRef, countRef)
        }
    }
}
