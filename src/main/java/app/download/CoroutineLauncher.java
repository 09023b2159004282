package app.download;

import app.api.PatreonAuthClient;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda that starts an EmailCodeForm on the captured I2.c_2 scope rather than on the
 * scope it is invoked with.
 */
public final class CoroutineLauncher extends SuspendLambda implements Function2 {
    public final I2.c_2 scope;
    public final L.b0_2 state;
    public final L.b0_2 progress;
    public final PatreonAuthClient client;
    public final L.f0_2 pageState;
    public final L.b0_2 loadState;
    public final L.f0_2 itemState;
    public final L.b0_2 errorState;

    public CoroutineLauncher(I2.c_2 scope, L.b0_2 state,
                             L.b0_2 progress, PatreonAuthClient client,
                             L.f0_2 pageState, L.b0_2 loadState,
                             L.f0_2 itemState, L.b0_2 errorState,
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

    /**
     * Copies the captured values into a new instance for the given continuation. obj is ignored.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        I2.c_2 scope = this.scope;
        PatreonAuthClient client = this.client;
        L.f0_2 pageState = this.pageState;
        L.b0_2 loadState = this.loadState;
        return new CoroutineLauncher(scope, this.state, this.progress, client,
                pageState, loadState, this.itemState, this.errorState, continuation);
    }

    /**
     * Runs the fresh copy directly. invokeSuspend never suspends, so the result is always Unit.
     */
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
        n0.c_2.M(obj);
        I2.c_2 scope = this.scope;
        PatreonAuthClient client = this.client;
        List pixelDrainHosts = AppScreens.pixelDrainHosts;
        // Each run hands a new EmailCodeForm, with true as its first argument, to D2.E_2.t and
        // then returns Unit.
        D2.E_2.t(scope, null, null, new EmailCodeForm(true, this.state, this.progress, client, this.pageState, this.loadState, this.itemState, this.errorState, null), 3);
        return kotlin.Unit.INSTANCE;
    }
}
