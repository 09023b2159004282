package app.download

import android.content.Context
import app.api.PatreonAuthClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class NetworkCheck(
    private val context: Context,
    private val apiClient: PatreonAuthClient,
    private val url: String
) {
    /**
     * Runs the reachability check on the IO dispatcher; the result may be null.
     */
    suspend operator fun invoke(): Boolean? =
        withContext(Dispatchers.IO) { context.canReachUrlLikeBrowser(url, apiClient, "") }
}
