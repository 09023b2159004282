package app.download;

import java.util.List;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Never suspends. invokeSuspend hands a new CommentsLoader to D2.E_2.t and returns Unit.
 */
public final class ScreenLoadCoroutine extends SuspendLambda implements Function2 {
    public final I2.c_2 scope;
    public final L.b0_2 loading;
    public final L.b0_2 error;
    public final PatreonAuthClient repository;
    public final L.f0_2 pageIndex;
    public final L.b0_2 query;
    public final L.f0_2 count;
    public final L.b0_2 visible;

    public ScreenLoadCoroutine(I2.c_2 scope, L.b0_2 loading, L.b0_2 error, PatreonAuthClient repository, L.f0_2 pageIndex, L.b0_2 query, L.f0_2 count, L.b0_2 visible, Continuation continuation) {
        super(2, continuation);
        this.scope = scope;
        this.loading = loading;
        this.error = error;
        this.repository = repository;
        this.pageIndex = pageIndex;
        this.query = query;
        this.count = count;
        this.visible = visible;
    }

    /**
     * The value argument is ignored. Every captured holder is copied into a new instance, so each
     * start gets its own continuation.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        I2.c_2 scope = this.scope;
        PatreonAuthClient client = this.repository;
        L.f0_2 pageIndex = this.pageIndex;
        L.b0_2 query = this.query;
        return new ScreenLoadCoroutine(scope, this.loading, this.error, client, pageIndex, query, this.count, this.visible, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        ScreenLoadCoroutine screenLoad = (ScreenLoadCoroutine) create((D2.B_2) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend here never returns COROUTINE_SUSPENDED, so dropping its result loses
        // nothing.
        screenLoad.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(result);
        I2.c_2 scope = this.scope;
        PatreonAuthClient client = this.repository;
        List hosts = LinkUtils.pixelDrainHosts;
        // The loader receives true as its first argument and a null continuation. scope is only
        // the target of this call and is not passed into the loader.
        D2.E_2.t(scope, null, null, new CommentsLoader(true, this.loading, this.error, client, this.pageIndex, this.query, this.count, this.visible, null), 3);
        return Unit.INSTANCE;
    }
}
