/*
 * Fetches update info with a five-second connect timeout, stores the result in updateRef even when
 * it is null, and also returns it.
 */
package app.download

import android.content.Context
import app.api.PatreonAuthClient
import app.download.AppConstants.fetchUpdateInfo
import java.util.concurrent.atomic.AtomicReference

suspend fun fetchUpdateInto(
    updateRef: AtomicReference<UpdateInfo?>,
    context: Context,
    request: PatreonAuthClient,
): UpdateInfo? {
    return fetchUpdateInfo(context, request, connectTimeoutMs = 5_000L, false).also {
        updateRef.set(it)
    }
}
