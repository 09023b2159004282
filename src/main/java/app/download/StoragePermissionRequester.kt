package app.download

import android.Manifest
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class StoragePermissionRequester(
    private val context: Context,
    private val permissionState: MutableState<Boolean>,
    private val callback: ActionCallback,
    private val retryCount: MutableIntState
) {
    suspend fun request() {
        // Read and write access are asked for together.
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        // Counted once the request call returns, whatever the outcome.
        requestPermissions(context, permissionState, callback, *permissions)
        retryCount.intValue++
    }
}

/** The screen's activity-result launcher, which hands the request's answer back. */
typealias ActionCallback = ManagedActivityResultLauncher<Intent, ActivityResult>

/**
 * Asks for [permissions] and waits for the answer. The activity runs a permission-request intent
 * through [callback] as a runtime permission request; [pending] holds the wait until it answers.
 */
suspend fun requestPermissions(context: Context, pending: MutableState<Boolean>, callback: ActionCallback, vararg permissions: String) =
    LinkUtils.awaitActivityResult(pending, callback, ActivityResultContracts.RequestMultiplePermissions().createIntent(context, arrayOf(*permissions)))
