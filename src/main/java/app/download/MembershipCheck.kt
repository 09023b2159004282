/*
 * Logs out, refreshes the session, and publishes progress, status text, the user and the access
 * state through shared Compose states. Only a response with code 1 and a user grants access.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

/**
 * 检测网络连接并刷新会员状态；请求失败时提示开启科学上网。
 */
class ExternalNetworkRetryLambda(
    private val service: PatreonAuthClient,
    private val loading: MutableState<Boolean>,
    private val stateText: MutableState<String>,
    private val access: MutableState<UserDto?>,
    private val state: MutableState<AccessState>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loading.value = true
        stateText.value = "正在检测网络连接"
        service.logout()
        runCatching {
            service.refreshSession()
        }.onSuccess { response ->
            if (response.code != 1 || response.user == null) {
                val msg = response.msg
                stateText.value = if (msg.isBlank()) {
                    "本 App 需要科学上网才能访问，请开启科学上网后再使用本 App"
                } else {
                    msg
                }
                return@onSuccess
            }
            access.value = response.user
            state.value = AccessState.Idle
            stateText.value = ""
        }.onFailure {
            stateText.value = "本 App 需要科学上网才能访问，请开启科学上网后再使用本 App"
        }
        // Runs on every path, since return@onSuccess only leaves the lambda.
        loading.value = false
    }

}
