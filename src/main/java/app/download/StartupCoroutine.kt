/*
 * Runs the update-info fetch and UpdateCheckCoroutine side by side in the caller's scope and
 * returns once both have finished; an exception from the fetch is rethrown by await.
 */
package app.download

import android.content.Context
import app.api.PatreonAuthClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.startup(
    updateRef: AtomicReference<UpdateInfo?>,
    context: Context,
    request: PatreonAuthClient,
    isDownloadingUpdate: AtomicBoolean
) {
    val fetchUpdate = async { fetchUpdateInto(updateRef, context, request) }
    val updateCheck = async { UpdateCheckCoroutine(isDownloadingUpdate, request).run() }
    fetchUpdate.await()
    updateCheck.join()
}
