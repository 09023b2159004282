/*
 * Accepts a picked backup Uri only if its display name ends in .zip. The name is resolved on the
 * IO dispatcher, and then either an error message goes to errorState or the Uri goes to uriState.
 */
package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.api.DisplayNameResolver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupZipValidator(
    val uri: Uri,
    val context: Context,
    val errorState: MutableState<String>,
    val uriState: MutableState<Uri?>
) {
    suspend fun validate() {
        // Any failure while resolving the display name counts as an empty name.
        val name = runCatching {
            withContext(Dispatchers.IO) { DisplayNameResolver(context, uri).resolve() }
        }.getOrDefault("")
        // The check ignores case, so Backup.ZIP passes; the empty name from a failed lookup fails
        // and shows the error.
        if (!name.endsWith(".zip", ignoreCase = true)) {
            errorState.value = "请选择 .zip 格式的完整备份"
        } else {
            uriState.value = uri
        }
    }
}
