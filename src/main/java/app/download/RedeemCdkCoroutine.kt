/*
 * Redeems the code in cdkInput through the repository on the IO dispatcher and reports progress
 * and outcome through the caller's Compose state.
 */
package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun RedeemCdkCoroutine(
    loading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    repository: PatreonAuthClient,
    cdkInput: MutableState<String>,
    onProfileUpdated: (UserDto) -> Unit,
    moved: MutableIntState,
) {
    loading.value = true
    // Clearing the message first keeps a previous result from showing while the request runs.
    errorMessage.value = ""
    runCatching {
        val body = buildJsonObject { put("cdk", cdkInput.value) }
        withContext(Dispatchers.IO) { repository.redeemCdk(body) }
    }.onSuccess { callResult ->
        if (callResult.code == 1) {
            callResult.user?.let(onProfileUpdated)
            moved.intValue = moved.intValue + 1
            errorMessage.value = callResult.msg.ifBlank { "CDK 激活成功" }
            cdkInput.value = ""
        } else {
            errorMessage.value = callResult.msg.ifBlank { "CDK 激活失败" }
        }
    }.onFailure {
        errorMessage.value = it.message.orEmpty().ifBlank { "CDK 激活失败" }
    }
    // Runs after either outcome, because runCatching keeps an exception from skipping this reset.
    loading.value = false
}
