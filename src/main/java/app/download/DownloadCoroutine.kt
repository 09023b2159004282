/*
 * Resolves a DownloadDto through PixelDrainResolver on the IO dispatcher, which keeps that work
 * off the caller's thread, and returns whatever it resolves to.
 */
package app.download

import android.content.Context
import com.fenrotix.game.data.DownloadDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadCoroutine(
    private val context: Context,
    private val resource: DownloadDto
) : suspend () -> Any? {

    override suspend operator fun invoke(): Any? {
        return withContext(Dispatchers.IO) { PixelDrainResolver.resolve(resource) }
    }
}
