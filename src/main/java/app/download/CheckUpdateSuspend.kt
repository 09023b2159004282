package app.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Suspend action that fetches the page for [pageId] on the IO dispatcher. */
internal fun checkUpdateSuspend(
    pageId: String,
): suspend () -> Any? = {
    withContext(Dispatchers.IO) {
        // Nothing is fetched until the returned lambda is invoked.
        FetchPageSuspend(pageId)
    }
}
