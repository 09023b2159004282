/*
 * Pings the server on the IO dispatcher and records in a shared AtomicBoolean whether the call
 * finished without throwing.
 */
package app.download

import app.api.Ping
import app.api.PatreonAuthClient
import com.fenrotix.game.data.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class UpdateCheckCoroutine(
    private val resultFlag: AtomicBoolean,
    private val repository: PatreonAuthClient
) {
    suspend fun run() {
        // Any exception from ping becomes false instead of reaching the caller.
        val succeeded = runCatching {
            withContext<BaseResponse>(Dispatchers.IO) { repository.ping() }
        }.isSuccess

        resultFlag.set(succeeded)
    }
}
