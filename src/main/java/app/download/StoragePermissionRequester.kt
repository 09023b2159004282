package app.download

import android.Manifest
import android.content.Context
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
