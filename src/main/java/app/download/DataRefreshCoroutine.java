package app.download;

import android.content.Context;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Never suspends. invokeSuspend hands a new SaveListLoader to D2.E_2.t and returns Unit.
 */
public final class DataRefreshCoroutine extends SuspendLambda implements Function2 {
    public final I2.c_2 scope;
    public final L.b0_2 items;
    public final L.b0_2 selected;
    public final L.b0_2 loading;
    public final Context context;
    public final InstalledGame repository;
    public final L.b0_2 error;
    public final L.b0_2 visible;

    public DataRefreshCoroutine(I2.c_2 scope, L.b0_2 items, L.b0_2 selected, L.b0_2 loading, Context context, InstalledGame repository, L.b0_2 error, L.b0_2 visible, Continuation continuation) {
        super(2, continuation);
        this.scope = scope;
        this.items = items;
        this.selected = selected;
        this.loading = loading;
        this.context = context;
        this.repository = repository;
        this.error = error;
        this.visible = visible;
    }

    /**
     * The value argument is ignored. All captured holders are copied into the new instance
     * unchanged.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        L.b0_2 visible = this.visible;
        I2.c_2 scope = this.scope;
        InstalledGame installedGame = this.repository;
        return new DataRefreshCoroutine(scope, this.items, this.selected, this.loading, this.context, installedGame, this.error, visible, continuation);
    }

    @Override
    public final Object invoke(Object scopeObj, Object continuationObj) {
        DataRefreshCoroutine dataRefresh = (DataRefreshCoroutine) create((D2.B_2) scopeObj, (Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        dataRefresh.invokeSuspend(unit);
        // Dropping the result is fine because invokeSuspend always returns Unit here.
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(result);
        L.b0_2 visible = this.visible;
        I2.c_2 scope = this.scope;
        InstalledGame installedGame = this.repository;
        List hosts = LinkUtils.pixelDrainHosts;
        // scope is only the target of this call. The loader gets every other holder plus a null
        // continuation.
        D2.E_2.t(scope, null, null, new SaveListLoader(this.items, this.selected, this.loading, this.context, installedGame, this.error, visible, null), 3);
        return Unit.INSTANCE;
    }
}
