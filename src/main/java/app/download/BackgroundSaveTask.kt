/*
 * Suspends while handing D2.E_2.g a new SaveCollectJob built from all four arguments plus a
 * trailing null.
 */
package app.download

import android.content.Context
import app.api.PatreonAuthClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

suspend fun backgroundSaveTask(
    ramInfo: AtomicReference<Any?>,
    context: Context,
    client: PatreonAuthClient,
    accessLevel: AtomicBoolean
) {
    D2.E_2.g(SaveCollectJob(ramInfo, context, client, accessLevel, null))
}
