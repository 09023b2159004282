/*
 * Calls PatreonAuthClient.updateProfile with the three text states plus two empty strings, then
 * maps the response or failure onto message.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import com.fenrotix.game.data.UserResponse
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Saves nickname, email and intro, reports progress through loading and reports the outcome through
 * message. loading is set back to false on every path that reaches the end.
 */
class SaveProfileCoroutine(
    val loading: MutableState<Any?>,
    val session: PatreonAuthClient,
    val nameState: MutableState<Any?>,
    val emailState: MutableState<Any?>,
    val introState: MutableState<Any?>,
    val onSaved: (Any?) -> Any?,
    val message: MutableState<Any?>,
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        // The String casts run inside runCatching, so a null or non-String state value becomes a
        // failure whose message is shown, not a crash.
        val outcome = runCatching {
            session.updateProfile(nameState.value as String, emailState.value as String, introState.value as String, "", "")
        }
        outcome.onSuccess { response: UserResponse ->
            if (response.code == 1) {
                val user: UserDto? = response.user
                if (user != null) {
                    onSaved.invoke(user)
                }
                message.value = response.msg.ifBlank { "\u8d44\u6599\u5df2\u4fdd\u5b58" }
            } else {
                message.value = response.msg.ifBlank { "\u8d44\u6599\u4fdd\u5b58\u5931\u8d25" }
            }
        }
        // A CancellationException is rethrown before loading is reset, so a cancelled save leaves
        // loading true. Any other error shows its message, or an empty string if it has none.
        outcome.exceptionOrNull()?.let { error -> if (error is CancellationException) throw error; message.value = error.message ?: "" }
        loading.value = false
    }
}
