/*
 * Runs one of three form submissions as a no-argument action: loading a save list, saving a
 * profile, or changing a password. Each public constructor fixes a kind and packs its arguments
 * into shared slots. invoke then either writes a validation message into errorState or launches
 * the matching coroutine in scope.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The slots change meaning by kind. In kind 0, dataSource is the Context and onResult is the
 * SaveListSource. In kind 2, dataSource is the UserDto and stateHolder is the auth client.
 */
class FormSubmitAction private constructor(
    val kind: Int,
    val scope: CoroutineScope,
    val nameState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
    val emailState: MutableState<Any?>,
    val busyState: MutableState<Any?>,
    val dataSource: Any?,
    val stateHolder: Any?,
    val onResult: Any?
) : () -> Any? {

    constructor(
        scope: CoroutineScope,
        nameState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        emailState: MutableState<Any?>,
        busyState: MutableState<Any?>,
        accountService: PatreonAuthClient,
        stateHolder: MutableState<Any?>,
        onResult: (Any?) -> Any?
    ) : this(1, scope, nameState, errorState, emailState, busyState, accountService, stateHolder, onResult)

    constructor(
        scope: CoroutineScope,
        nameState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        emailState: MutableState<Any?>,
        busyState: MutableState<Any?>,
        accountService: PatreonAuthClient,
        user: UserDto,
        onResult: (Any?) -> Any?
    ) : this(2, scope, nameState, errorState, emailState, busyState, user, accountService, onResult)

    constructor(
        scope: CoroutineScope,
        nameState: MutableState<Any?>,
        errorState: MutableState<Any?>,
        emailState: MutableState<Any?>,
        context: Context,
        source: SaveListSource,
        busyState: MutableState<Any?>,
        stateHolder: MutableState<Any?>
    ) : this(0, scope, nameState, errorState, emailState, busyState, context, stateHolder, source)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (this.kind) {
            0 -> {
                scope.launch(block = SaveListLoader(nameState, errorState, emailState, dataSource as Context, onResult as SaveListSource, busyState, stateHolder as MutableState<Any?>, null))
            }
            1 -> {
                when {
                    (nameState.value as String).length > 50 -> {
                        // The messages are Chinese; this one says the nickname can't exceed 50
                        // characters.
                        errorState.value = "昵称不能超过 50 个字符"
                    }
                    !isValidEmail(emailState.value as String) -> {
                        errorState.value = "请输入有效邮箱"
                    }
                    else -> scope.launch(block = SaveProfileCoroutine(busyState, dataSource as PatreonAuthClient, nameState, emailState, stateHolder as MutableState<Any?>, onResult as (Any?) -> Any?, errorState, null))
                }
            }
            else -> {
                // For a password change, nameState holds the new password and emailState holds its
                // confirmation. The range is inclusive, so 6 and 64 characters pass while 5 fails.
                when {
                    (nameState.value as String).length !in 6..64 -> {
                        errorState.value = "密码长度需为 6-64 位"
                    }
                    ((nameState.value as String) != (emailState.value as String)) -> {
                        // Reached only when the length is valid, so a short mismatched pair
                        // reports the length error.
                        errorState.value = "两次输入的密码不一致"
                    }
                    else -> scope.launch(block = PasswordChangeCoroutine(busyState, stateHolder as PatreonAuthClient, dataSource as UserDto, nameState, emailState, onResult as (Any?) -> Any?, errorState, null))
                }
            }
        }
        return Unit
    }
}
