package app.download

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import app.install.installSettingsIntents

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
    LinkUtils.awaitActivityResult(resultState, launcher, intent)
}

/** The settings page that lets this app install packages (its own "install unknown apps" switch first). */
fun buildInstallIntent(context: Context): Intent = installSettingsIntents(context).first()
