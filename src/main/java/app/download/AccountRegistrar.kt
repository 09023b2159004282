/*
 * Builds the two registration callbacks a UI hands to a sign-up dialog. Each returned lambda takes
 * a NewAccountRequest, sets the registering flag, and passes every dialog and session state holder
 * to sessionIssuerPro. It also passes a success message, a failure message and a coroutine object
 * built from the repository, the request and the account key. The two builders differ only in the
 * success text, in using RegisterCoroutine or SignUpCoroutine, and in where bindTargetState sits
 * in the parameter list.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import app.api.SessionStore
import kotlinx.coroutines.CoroutineScope

/**
 * The flag is set true synchronously before sessionIssuerPro is called, so the UI sees the busy
 * state at once. The seventeen parameters are positional, and bindTargetState is thirteenth in
 * this call but fourth in the binding variant's signature.
 */
fun RequestAccountRegistration(
    registeringState: MutableState<Boolean>,
    accountRepository: PatreonAuthClient,
    accountKey: String,
    scope: CoroutineScope,
    sessionStore: SessionStore,
    context: Context,
    sessionTokenState: MutableState<*>,
    currentUserState: MutableState<*>,
    errorMessageState: MutableState<*>,
    statusMessageState: MutableState<*>,
    loginDialogState: MutableState<*>,
    registerDialogState: MutableState<*>,
    usernameState: MutableState<*>,
    passwordState: MutableState<*>,
    bindTargetState: MutableState<*>,
    emailState: MutableState<*>,
    verificationCodeState: MutableState<*>,
): (NewAccountRequest) -> Unit = { request ->
    registeringState.value = true
    sessionIssuerPro(
        scope, sessionStore, context, sessionTokenState, currentUserState, registeringState, errorMessageState,
        statusMessageState, loginDialogState, registerDialogState, usernameState, passwordState, bindTargetState,
        emailState, verificationCodeState, "注册成功", "注册失败，请检查网络后重试",
        RegisterCoroutine(accountRepository, request, accountKey)
    )
}

/**
 * Same as RequestAccountRegistration, except that bindTargetState also goes to SignUpCoroutine.
 * Because of erasure, the unchecked cast to MutableState<String> cannot detect a state holding a
 * non-String value at this point.
 */
fun RequestAccountRegistrationAndBinding(
    registeringState: MutableState<Boolean>,
    accountRepository: PatreonAuthClient,
    accountKey: String,
    bindTargetState: MutableState<*>,
    scope: CoroutineScope,
    sessionStore: SessionStore,
    context: Context,
    sessionTokenState: MutableState<*>,
    currentUserState: MutableState<*>,
    errorMessageState: MutableState<*>,
    statusMessageState: MutableState<*>,
    loginDialogState: MutableState<*>,
    registerDialogState: MutableState<*>,
    usernameState: MutableState<*>,
    passwordState: MutableState<*>,
    emailState: MutableState<*>,
    verificationCodeState: MutableState<*>,
): (NewAccountRequest) -> Unit = { request ->
    registeringState.value = true
    @Suppress("UNCHECKED_CAST")
    sessionIssuerPro(
        scope, sessionStore, context, sessionTokenState, currentUserState, registeringState, errorMessageState,
        statusMessageState, loginDialogState, registerDialogState, usernameState, passwordState, bindTargetState,
        emailState, verificationCodeState, "注册并绑定成功", "注册失败，请检查网络后重试",
        SignUpCoroutine(accountRepository, request, accountKey, bindTargetState as MutableState<String>)
    )
}
