/*
 * Reads the local mod list on the IO dispatcher and then publishes it to the result state once the
 * read returns.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Loader(context: Context, resultState: MutableState<List<DownloadResultEntry>>) {
    val cached = withContext(Dispatchers.IO) {
        LocalModTab(context)
    }
    resultState.value = cached
}
