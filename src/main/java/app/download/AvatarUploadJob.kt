/*
 * Uploads the image behind a content URI as the user's avatar and reports the outcome through a
 * shared status text. The image bytes are read and wrapped as a base64 data URL inside a JSON
 * body, then sent with avatarUpdateCall. A reply with code 1 hands the returned user to
 * onUploaded. Any other reply, or a thrown error, only updates statusText.
 */
package app.download

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient

class AvatarUploadJob(
  val context: Context,
  val imageUri: Uri,
  val apiService: PatreonAuthClient,
  val onUploaded: (UserDto) -> Unit,
  val statusText: androidx.compose.runtime.MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
                    // If the resolver returns no stream, an empty byte array is used, so the
                    // request still goes out with an empty base64 payload.
                    val bytes = context.contentResolver.openInputStream(imageUri)
                        ?.use { input -> input.readBytes() } ?: ByteArray(0)
                    // The prefix always says image/jpeg, whatever the source format. NO_WRAP keeps
                    // the base64 on one line, so the JSON string has no embedded line breaks.
                    val dataUrl = "data:image/jpeg;base64," +
                        Base64.encodeToString(bytes, Base64.NO_WRAP)
                    val body = buildJsonObject { put("avatar_base64", dataUrl) }
                    // Only the request is moved to Dispatchers.IO. The stream read above runs on
                    // the caller's dispatcher.
                    withContext(Dispatchers.IO) { apiService.avatarUpdateCall(body) }
                }
                    .onSuccess { result ->
                        if (result.code == 1) {
                            // If the reply carries no user, the callback is skipped, but the
                            // success status is still set.
                            result.user?.let(onUploaded)
                            statusText.value = result.msg.ifBlank { "头像已更新" }
                        } else {
                            statusText.value = result.msg.ifBlank { "头像更新失败" }
                        }
                    }
                    .onFailure { if (it is CancellationException) throw it; statusText.value = it.message.orEmpty() }
  }
}
