/*
 * Sends a password change through PatreonAuthClient.updateProfile and reports the outcome through
 * Compose states. The profile's current alias, email and intro are resent with the two password
 * fields. changePassword drives the loading flag, the message text and the clearing of the fields.
 * PasswordChangeCoroutine wraps it as a suspend block over untyped states and casts them back
 * before the call.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import com.fenrotix.game.data.UserResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Must run inside a coroutine. loadingState is true while the request runs and is reset after
 * success, a rejected response, a thrown error and cancellation.
 */
suspend fun CoroutineScope.changePassword(
    loadingState: MutableState<Boolean>,
    repository: PatreonAuthClient,
    myProfile: UserDto,
    newPasswordState: MutableState<String>,
    confirmPasswordState: MutableState<String>,
    onUpdated: (UserDto) -> Unit,
    messageState: MutableState<String>,
): Unit {
    loadingState.value = true
    // runCatching 把结果或异常记录下来，下面分别处理成功和失败。
    val result: Result<UserResponse> = runCatching {
        val alias: String = myProfile.alias
        val email: String = myProfile.email
        val intro: String = myProfile.intro
        val newPassword: String = newPasswordState.value
        val confirmPassword: String = confirmPasswordState.value
        // Only the two password values come from user input; the other three are resent from
        // myProfile as they stand.
        repository.updateProfile(alias, email, intro, newPassword, confirmPassword)
    }
    val response: UserResponse? = result.getOrNull()
    if (response != null) {
        val code: Int = response.code
        // Code 1 is the only success; any other code takes the failure branch and shows the
        // server's message.
        if (code == 1) {
            val updatedUser: UserDto? = response.user
            // A success without a user still clears the fields and shows the message; only
            // onUpdated is skipped.
            if (updatedUser != null) {
                onUpdated.invoke(updatedUser)
            }
            // The fields are cleared only on success, so a rejected attempt keeps what was typed.
            newPasswordState.value = ""
            confirmPasswordState.value = ""
            var message: String = response.msg
            if (message.isBlank()) {
                message = "密码已修改"
            }
            messageState.value = message
        } else {
            var message: String = response.msg
            if (message.isBlank()) {
                message = "密码修改失败"
            }
            messageState.value = message
        }
    }
    result.exceptionOrNull()?.let { t: Throwable ->
        if (t is CancellationException) {
            loadingState.value = false
            throw t
        }
        // A throwable with a null or blank message falls back to the same generic failure text as
        // a rejected response.
        var message: String = t.message ?: ""
        if (message.isBlank()) {
            message = "密码修改失败"
        }
        messageState.value = message
    }
    loadingState.value = false
}

/** FormSubmitAction's password form (kind 2) as a launched block: [changePassword] on its states. */
@Suppress("UNCHECKED_CAST")
class PasswordChangeCoroutine(
    private val loading: MutableState<Any?>,
    private val client: PatreonAuthClient,
    private val user: UserDto,
    private val newPassword: MutableState<Any?>,
    private val confirmPassword: MutableState<Any?>,
    private val onUpdated: (Any?) -> Any?,
    private val message: MutableState<Any?>,
    completion: kotlin.coroutines.Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The casts are unchecked and assume the states hold a Boolean and Strings.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        scope.changePassword(
            loading as MutableState<Boolean>, client, user, newPassword as MutableState<String>,
            confirmPassword as MutableState<String>, { onUpdated(it) }, message as MutableState<String>,
        )
    }
}
