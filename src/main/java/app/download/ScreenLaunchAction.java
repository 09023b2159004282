package app.download;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

/**
 * Captures the session store, scope, form states and client, so a later call hands these same
 * objects to checkPatreonLogin. Every kind makes the identical call, so kind has no effect.
 */
public final class ScreenLaunchAction implements s2.Function0 {
    public final int kind;
    public final SessionStore sessionStore;
    public final D2.CoroutineScope scope;
    public final L.MutableState emailState;
    public final L.MutableState passwordState;
    public final L.MutableState codeState;
    public final L.MutableState nameState;
    public final L.MutableState messageState;
    public final L.MutableState loadingState;
    public final PatreonAuthClient client;
    public final L.MutableState resultState;

    /**
     * Order matters here. The text states, then the loading state, client and result are passed on
     * in exactly this order, and most share one type, so a swap still compiles.
     */
    public ScreenLaunchAction(SessionStore sessionStore, D2.CoroutineScope scope,
                              L.MutableState emailState, L.MutableState passwordState, L.MutableState codeState,
                              L.MutableState nameState, L.MutableState messageState,
                              L.MutableState loadingState, PatreonAuthClient client, L.MutableState resultState, int kind) {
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
                AppConstants.checkPatreonLogin(
                    sessionStore, scope,
                    emailState, passwordState, codeState,
                    nameState, messageState, loadingState,
                    client, resultState
                );
                return f2.Unit.a;
            default:
                AppConstants.checkPatreonLogin(
                    sessionStore, scope,
                    emailState, passwordState, codeState,
                    nameState, messageState, loadingState,
                    client, resultState
                );
                return f2.Unit.a;
        }
    }
}
