/*
 * Acts as a (name, password) callback that starts binding an account. It raises the pending flag
 * and builds a DeviceLoginCoroutine worker from the credentials, the app key and the bindState
 * token holder. It then hands that worker, every UI state holder and a success and a failure
 * message to startDeviceBanCheck. The handler keeps no state of its own, so every effect goes
 * through the MutableState objects given at construction.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient

/**
 * Holding all the states as fields lets one instance serve as the submit callback for any number
 * of calls. The untyped MutableState<*> holders are never read here; they are only forwarded to
 * startDeviceBanCheck.
 */
class BindAccountHandler(
    private val pendingState: MutableState<Boolean>,
    private val repository: PatreonAuthClient,
    private val appKey: String,
    private val bindState: MutableState<String>,
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val navController: app.api.SessionStore,
    private val context: android.content.Context,
    private val nameState: MutableState<*>,
    private val passwordState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val loadingState: MutableState<*>,
    private val successState: MutableState<*>,
    private val dialogState: MutableState<*>,
    private val resultState: MutableState<*>,
    private val hintState: MutableState<*>,
    private val buttonState: MutableState<*>,
    private val textState: MutableState<*>
) : (String, String) -> Unit {

    override fun invoke(name: String, password: String) {
        // The pending flag is raised before anything else, so it is already true when pendingState
        // is passed on to startDeviceBanCheck below.
        AppConstants.writeStateBoolean(pendingState, true)

        // The worker is only built here. It runs as bindFunc inside startDeviceBanCheck, with
        // bindState holding the Patreon token to bind.
        val worker = DeviceLoginCoroutine(
            repository = repository,
            username = name,
            password = password,
            deviceCode = appKey,
            patreonToken = bindState,
        )

        // The two Chinese strings are the texts startDeviceBanCheck gets for a successful and a
        // failed bind. The same bindState instance is given to both the worker and this call.
        startDeviceBanCheck(
            coroutineScope = coroutineScope,
            navController = navController,
            context = context,
            nameState = nameState,
            passwordState = passwordState,
            pendingState = pendingState,
            errorState = errorState,
            loadingState = loadingState,
            successState = successState,
            dialogState = dialogState,
            resultState = resultState,
            hintState = hintState,
            bindState = bindState,
            buttonState = buttonState,
            textState = textState,
            successMsg = "绑定成功",
            failMsg = "绑定失败，请检查网络后重试",
            bindFunc = worker
        )
    }
}
