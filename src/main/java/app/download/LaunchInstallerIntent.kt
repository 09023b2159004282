package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState

/**
 * Builds the install intent for [context] and launches it through [launcher], waiting for the result.
 */
suspend fun launchInstallerIntent(
    context: Context,
    resultState: MutableState<Any?>,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    val intent: Intent = buildInstallIntent(context)
    // The intent is built first, so if building it throws, nothing is launched.
    launchForResult(resultState, launcher, intent)
}
