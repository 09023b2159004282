/*
 * Suspend lambda that calls AppConstants.syncAccountState once, unless isFinished is true. The
 * call passes the OwnedSlot, the scope, many captured states and the PatreonAuthClient, with true
 * as the final argument. create copies every captured field into a new instance for each run.
 * invoke runs that copy's body straight through, since nothing in it suspends.
 */
package app.download;

import app.api.PatreonAuthClient;

public final class UpdatePageSuspendFunction extends l2.SuspendLambda implements s2.Function2 {
    public final boolean isFinished;
    public final OwnedSlot owner;
    public final D2.CoroutineScope scope;
    public final L.MutableState statusState;
    public final L.MutableState textState;
    public final L.f0_2 progressState;
    public final L.f0_2 totalState;
    public final L.MutableState errorState;
    public final L.MutableState loadingState;
    public final L.MutableState tokenState;
    public final L.MutableState urlState;
    public final L.MutableState nameState;
    public final L.MutableState emailState;
    public final L.MutableState passwordState;
    public final L.MutableState codeState;
    public final L.f0_2 counterState;
    public final L.MutableState hostState;
    public final PatreonAuthClient client;
    public final L.MutableState selectedState;
    public final L.MutableState flagState;

    /**
     * Several parameter names differ from the fields they fill: hint goes to urlState, captchaUrl
     * to codeState, captchaVersion to counterState, mirror to hostState and prefs to client. The
     * call in create must keep this exact order.
     */
    public UpdatePageSuspendFunction(boolean isFinished, OwnedSlot owner, D2.CoroutineScope scope, L.MutableState statusText, L.MutableState text,
                                     L.f0_2 progress, L.f0_2 total, L.MutableState error, L.MutableState isLoading, L.MutableState token, L.MutableState hint,
                                     L.MutableState displayName, L.MutableState email, L.MutableState password, L.MutableState captchaUrl, L.f0_2 captchaVersion, L.MutableState mirror,
                                     PatreonAuthClient prefs, L.MutableState selectedTab, L.MutableState shouldAutoSync, j2.Continuation completion) {
        super(2, completion);
        this.isFinished = isFinished;
        this.owner = owner;
        this.scope = scope;
        this.statusState = statusText;
        this.textState = text;
        this.progressState = progress;
        this.totalState = total;
        this.errorState = error;
        this.loadingState = isLoading;
        this.tokenState = token;
        urlState = hint;
        this.nameState = displayName;
        this.emailState = email;
        this.passwordState = password;
        this.codeState = captchaUrl;
        this.counterState = captchaVersion;
        this.hostState = mirror;
        this.client = prefs;
        this.selectedState = selectedTab;
        this.flagState = shouldAutoSync;
    }

    @Override
    public j2.Continuation create(Object obj, j2.Continuation completion) {
        // These two locals are passed in the same positions as the constructor's selectedTab and
        // shouldAutoSync; going through locals changes nothing.
        L.MutableState selectedTab = selectedState;
        L.MutableState shouldAutoSync = flagState;
        return new UpdatePageSuspendFunction(this.isFinished, this.owner, this.scope, this.statusState, this.textState, this.progressState,
            this.totalState, this.errorState, this.loadingState, this.tokenState, urlState, this.nameState, this.emailState,
            this.passwordState, this.codeState, this.counterState, this.hostState, this.client, selectedTab, shouldAutoSync, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        UpdatePageSuspendFunction invoke = (UpdatePageSuspendFunction) this.create((D2.CoroutineScope) scope, (j2.Continuation) completion);
        f2.Unit unit = f2.Unit.a;
        // invokeSuspend's result is discarded, and invoke returns Unit itself.
        invoke.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        k2.CoroutineSingletons suspended = k2.CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(obj);

        // When isFinished is true the body does nothing, and the lambda completes with Unit.
        if (!this.isFinished) {
            // owner and scope lead, and the rest follow the field order. Each state is passed by
            // reference, so writes made by syncAccountState are visible to everything holding the
            // same states.
            AppConstants.syncAccountState(this.owner, this.scope, this.statusState, this.textState, this.progressState, this.totalState, this.errorState,
                this.loadingState, this.tokenState, this.urlState, this.nameState, this.emailState, this.passwordState,
                this.codeState, this.counterState, this.hostState, this.client, this.selectedState, this.flagState, true);
        }

        return f2.Unit.a;
    }
}
