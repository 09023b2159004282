package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

internal class VpnPermissionLauncher(
    private val context: Context,
    private val state: MutableState<*>,
    private val launcher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    /**
     * Builds the all-files-access intent and suspends until its result arrives.
     */
    suspend fun run() {
        val intent = LinkUtils.buildAllFilesAccessIntent(context)
        LinkUtils.awaitActivityResult(state, launcher, intent)
    }
}
