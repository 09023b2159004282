/*
 * Checks an account name and shows the result in messageState. A blank name clears the message. A
 * name failing the local pattern shows a fixed error without making any request. Otherwise, after
 * a 450 ms pause, the server is asked whether the name is available, and its msg text is shown, or
 * an empty string if anything fails. If callers cancel and restart the check for each keystroke,
 * the pause acts as a debounce.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.NameAvailabilityResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.regex.Pattern

/**
 * 类名: NameCheckCoroutine
 * 作用: 执行账号名称的逻辑校验与网络查重异步检查，并将结果回写至用户界面
 */
class NameCheckCoroutine(

    private val nameState: MutableState<String>,

    private val apiClient: PatreonAuthClient,

    private val messageState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // ===== 第一层：空值判断 =====
        val current = this.nameState.value

        // 如果输入框为空，直接清除消息并退出（不显示错误）
        if (current.isBlank()) {

            this.messageState.value = ""
            return
        }

        // ===== 第二层：格式合法性校验（客户端本地校验）=====
        // 正则表达式：6-30位字母（a-zA-Z）或数字（0-9）
        val regex = Pattern.compile("^[A-Za-z0-9]{6,30}$")
        // For example, abc12 (five characters) and abc_123456 both fail, while abc123 passes.
        val matcher = regex.matcher(current)
        if (!matcher.matches()) {
            // 不符合规则，显示具体错误信息，不再进行后续请求
            this.messageState.value = "账号只能使用 6-30 位英文字母和数字，不允许空格或标点"
            return
        }

        // ===== 第三层：网络查重请求 =====
        // 延迟 450ms，用户停止输入后再发请求（防抖）
        delay(450L)
        // 请求结果（延迟后重新读取输入框的最新内容）
        val name: NameAvailabilityResponse? = try {
            // The name is read again after the delay, so the request uses the latest value, which
            // has not itself been checked against the pattern.
            val body = mapOf("name" to this.nameState.value)
            withContext(Dispatchers.IO) { apiClient.checkNameAvailability(body) }
        }catch (e: CancellationException){
            // Cancellation is rethrown, so a superseded check ends without writing a message.
            throw e
        }catch (e: Throwable){

            null
        }
        // 如果有返回消息则使用，否则置为空
        val message = name?.msg ?: ""

        // 更新界面显示的消息
        this.messageState.value = message
    }
}
