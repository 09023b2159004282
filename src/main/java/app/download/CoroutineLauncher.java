/*
 * Coroutine body that starts a separate child coroutine running EmailCodeForm in the captured
 * scope, then completes at once without waiting for the form's work. create copies the captured
 * scope, auth client and the six shared states into a new instance for each start, and invoke runs
 * that instance's body directly. The six states go to EmailCodeForm in the same order in which
 * they were captured.
 */
package app.download;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import app.api.PatreonAuthClient;
import java.util.List;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class CoroutineLauncher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CoroutineScope scope;
    public final MutableState state;
    public final MutableState progress;
    public final PatreonAuthClient client;
    public final MutableIntState pageState;
    public final MutableState loadState;
    public final MutableIntState itemState;
    public final MutableState errorState;

    public CoroutineLauncher(CoroutineScope scope, MutableState state,
                             MutableState progress, PatreonAuthClient client,
                             MutableIntState pageState, MutableState loadState,
                             MutableIntState itemState, MutableState errorState,
                             Continuation continuation) {
        super(2, continuation);
        this.scope = scope;
        this.state = state;
        this.progress = progress;
        this.client = client;
        this.pageState = pageState;
        this.loadState = loadState;
        this.itemState = itemState;
        this.errorState = errorState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        CoroutineScope scope = this.scope;
        PatreonAuthClient client = this.client;
        MutableIntState pageState = this.pageState;
        MutableState loadState = this.loadState;
        return new CoroutineLauncher(scope, this.state, this.progress, client,
                pageState, loadState, this.itemState, this.errorState, continuation);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        CoroutineLauncher launcher = (CoroutineLauncher) create((CoroutineScope) o,
                (Continuation) o1);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons singletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result is rethrown here, before anything is launched.
        ResultKt.throwOnFailure(obj);
        CoroutineScope scope = this.scope;
        PatreonAuthClient client = this.client;
        List pixelDrainHosts = AppScreens.pixelDrainHosts;
        // Each run hands a new EmailCodeForm, with true as its first argument, to launch and
        // then returns Unit.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EmailCodeForm(true, this.state, this.progress, client, this.pageState, this.loadState, this.itemState, this.errorState));
        // The launched job is not joined, so failures inside EmailCodeForm go to the captured
        // scope's job rather than to this caller.
        return kotlin.Unit.INSTANCE;
    }
}
