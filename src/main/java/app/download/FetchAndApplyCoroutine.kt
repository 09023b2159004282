/*
 * Signs the user out in two steps, in this order: it asks the auth client to log out, then clears
 * the local session and all nine UI state holders through resetLoginState. The logout call is
 * wrapped, so a network or server failure never prevents the local reset. The reset therefore runs
 * whether the call returns or fails.
 */
package app.download

import android.content.Context
import app.api.PatreonAuthClient
import app.api.SessionStore
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * 类名: FetchAndApplyCoroutine
 * 作用: 调用账户接口（忽略其结果）后重置登录相关的界面状态
 */
class FetchAndApplyCoroutine(
    private val apiClient: PatreonAuthClient,
    private val repository: SessionStore,
    private val context: Context,
    private val email: MutableState<*>,
    private val gender: MutableState<*>,
    private val info: MutableState<*>,
    private val socialLogin: MutableState<*>,
    private val emailLogin: MutableState<*>,
    private val userData: MutableState<*>,
    private val gameData: MutableState<*>,
    private val gamePostData: MutableState<*>,
    private val device: MutableState<*>
) : suspend (CoroutineScope) -> Unit {
    /** TaskLauncher's form (mode 1), with the frame's continuation last. */
    constructor(
        apiClient: PatreonAuthClient,
        repository: SessionStore,
        context: Context,
        email: MutableState<*>,
        gender: MutableState<*>,
        info: MutableState<*>,
        socialLogin: MutableState<*>,
        emailLogin: MutableState<*>,
        userData: MutableState<*>,
        gameData: MutableState<*>,
        gamePostData: MutableState<*>,
        device: MutableState<*>,
        completion: Continuation<Unit>?,
    ) : this(apiClient, repository, context, email, gender, info, socialLogin, emailLogin, userData, gameData, gamePostData, device)


    override suspend fun invoke(scope: CoroutineScope) {
        // 请求失败时忽略异常，仍然继续重置状态
        runCatching {
            // runCatching catches every Throwable thrown by logout, including a
            // CancellationException, so control always reaches resetLoginState.
            apiClient.logout()
        }

        // Receives the context and repository plus every state holder passed to the constructor,
        // in the same order they were declared.
        resetLoginState(
            context,
            repository,
            email,
            gender,
            info,
            socialLogin,
            emailLogin,
            userData,
            gameData,
            gamePostData,
            device
        )
    }
}
