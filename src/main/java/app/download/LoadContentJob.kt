/*
 * Resolves a folder URL into a ResolvedDownloadFolder. It first tries GofileFolderLoader on the IO
 * dispatcher. If that throws, it falls back to GofileScraper on the main dispatcher and passes on
 * the error message.
 */
package app.download

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class LoadContentJob(
    private val context: Context,
    private val url: String,
) {
    suspend operator fun invoke(): ResolvedDownloadFolder {
        return runCatching {
            withContext(Dispatchers.IO) { GofileFolderLoader(context, url) }
        }
            .getOrElse { error ->
                withContext(Dispatchers.Main) {
                    // coroutineScope waits for every child launched in it, so the scraper's work
                    // finishes before invoke returns.
                    coroutineScope { GofileScraper(context = context, errorMessage = error.message.orEmpty(), url = url).scrape(this) }
                }
            }
    }
}
