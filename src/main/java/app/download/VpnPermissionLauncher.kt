package app.download

import android.content.Context
import androidx.compose.runtime.MutableState

internal class VpnPermissionLauncher(
    private val context: Context,
    private val state: MutableState<Boolean>,
    private val launcher: c.h_2
) {
    /**
     * Builds the all-files-access intent and suspends until its result arrives.
     */
    suspend fun run() {
        val intent = LinkUtils.buildAllFilesAccessIntent(context)
        LinkUtils.awaitActivityResult(state, launcher, intent)
    }
}
