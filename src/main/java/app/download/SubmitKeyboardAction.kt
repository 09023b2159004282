/*
 * Adapts form submission to a keyboard action. The class is itself a (KeyboardActionScope) ->
 * Unit, so an instance can stand wherever an IME action handler is expected. Invoking it calls
 * submitForm with every state holder it was built with, plus isFromIme set to true. All mutable UI
 * state (URL, cookies, error text, counters, token and user) belongs to the caller and is shared
 * with submitForm, which reads and writes it.
 */
package app.download

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

private class SubmitKeyboardAction(
    private val scope: CoroutineScope,
    private val url: MutableState<String>,
    private val currentPageUrl: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val contextCookies: MutableState<String?>,
    private val isCookieDialogShown: MutableState<Boolean>,
    private val postBasePageUrl: MutableState<String?>,
    private val bridgeCookieSnapshot: MutableState<String?>,
    private val consecutiveCookieMissing: MutableState<Boolean>,
    private val inputMode: MutableState<Any?>,
    private val errorMessage: MutableState<String?>,
    private val authToken: MutableState<String?>,
    private val currentUser: MutableState<Any?>,
    private val isSubmitted: MutableState<Boolean>,
    private val retryCount: MutableIntState,
    private val cooldownSeconds: MutableIntState,
    private val attemptCount: MutableIntState,
    private val formState: AuthFormState,
    private val authClient: PatreonAuthClient,
) : (KeyboardActionScope) -> Unit {
    /**
     * The KeyboardActionScope receiver is not forwarded; isFromIme = true is the only sign that
     * submitForm was reached from the keyboard.
     */
    override fun invoke(receiverScope: KeyboardActionScope) {
        submitForm(
            formState = formState,
            scope = scope,
            url = url,
            currentPageUrl = currentPageUrl,
            retryCount = retryCount,
            cooldownSeconds = cooldownSeconds,
            isLoading = isLoading,
            contextCookies = contextCookies,
            isCookieDialogShown = isCookieDialogShown,
            postBasePageUrl = postBasePageUrl,
            bridgeCookieSnapshot = bridgeCookieSnapshot,
            consecutiveCookieMissing = consecutiveCookieMissing,
            inputMode = inputMode,
            errorMessage = errorMessage,
            attemptCount = attemptCount,
            authToken = authToken,
            authClient = authClient,
            currentUser = currentUser,
            isSubmitted = isSubmitted,
            isFromIme = true,
        )
    }
}
