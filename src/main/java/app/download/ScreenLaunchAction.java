/*
 * Zero-argument action that calls AppConstants.checkPatreonLogin with the session store, scope,
 * form states and client captured at construction. Both branches make the same call, so kind does
 * not change what runs. The states are passed by reference, so anything checkPatreonLogin writes
 * into them is seen by whatever reads them.
 */
package app.download;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class ScreenLaunchAction implements Function0 {
    public final int kind;
    public final SessionStore sessionStore;
    public final CoroutineScope scope;
    public final MutableState emailState;
    public final MutableState passwordState;
    public final MutableState codeState;
    public final MutableState nameState;
    public final MutableState messageState;
    public final MutableState loadingState;
    public final PatreonAuthClient client;
    public final MutableState resultState;

    /**
     * Most parameters share the MutableState type, so swapping two of them still compiles but
     * hands checkPatreonLogin the wrong state. Keep the order aligned with the fields and the
     * call.
     */
    public ScreenLaunchAction(SessionStore sessionStore, CoroutineScope scope,
                              MutableState emailState, MutableState passwordState, MutableState codeState,
                              MutableState nameState, MutableState messageState,
                              MutableState loadingState, PatreonAuthClient client, MutableState resultState, int kind) {
        this.kind = kind;
        this.sessionStore = sessionStore;
        this.scope = scope;
        this.emailState = emailState;
        this.passwordState = passwordState;
        this.codeState = codeState;
        this.nameState = nameState;
        this.messageState = messageState;
        this.loadingState = loadingState;
        this.client = client;
        this.resultState = resultState;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // Arguments are passed in constructor order. Any result of the call is dropped,
                // and Unit is returned.
                AppConstants.checkPatreonLogin(
                    sessionStore, scope,
                    emailState, passwordState, codeState,
                    nameState, messageState, loadingState,
                    client, resultState
                );
                return Unit.INSTANCE;
            default:
                AppConstants.checkPatreonLogin(
                    sessionStore, scope,
                    emailState, passwordState, codeState,
                    nameState, messageState, loadingState,
                    client, resultState
                );
                return Unit.INSTANCE;
        }
    }
}
