package app.download

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * The provider row's unbind: runs the Patreon unbind with [busy] raised meanwhile, then hands its
 * message to [onStatus]; a success bumps [refreshCount] so the providers are read again.
 */
class UnbindUserCoroutine(
    private val apiClient: PatreonAuthClient,
    private val onStatus: (Any?) -> Unit,
    private val refreshCount: MutableIntState,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        val message = mutableStateOf("")
        UnbindPatreonCoroutine(apiClient, {}, refreshCount, message)(scope)
        busy.value = false
        onStatus(message.value)
    }
}
