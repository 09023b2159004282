/*
 * Wraps one DownloadRegistry.downloadFile call as a one-argument suspend block. invoke builds a
 * fresh copy bound to the given continuation and runs its body straight away, and the body hands
 * the nine captured values to downloadFile. Nothing here suspends, so the download runs on
 * whichever thread calls invoke and finishes before invoke returns Unit. An exception from
 * downloadFile propagates out of invoke uncaught.
 */
package app.download;

import android.content.Context;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

public final class CacheWriteCoroutine extends SuspendLambda implements Function1 {
    public final String name;
    public final PreparedDownload loader;
    public final File cacheFile;
    public final File tempFile;
    public final Context context;
    public final String url;
    public final String token;
    public final M2.u_2 profile;
    public final StoredDownloadTask store;

    /**
     * super(1, ...) records arity one, matching Function1; every other argument is kept as given
     * so create can copy it into the next instance.
     */
    public CacheWriteCoroutine(String name, PreparedDownload loader, File cacheFile, File tempFile, Context context, String url, String token, M2.u_2 profile, StoredDownloadTask store, Continuation continuation) {
        super(1, continuation);
        this.name = name;
        this.loader = loader;
        this.cacheFile = cacheFile;
        this.tempFile = tempFile;
        this.context = context;
        this.url = url;
        this.token = token;
        this.profile = profile;
        this.store = store;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        // Each run gets its own instance: the captured values are shared, but per-run coroutine
        // state is not. The parameter order matches the constructor, with name first.
        M2.u_2 profile = this.profile;
        StoredDownloadTask storedDownloadTask = this.store;
        return new CacheWriteCoroutine(this.name, this.loader, this.cacheFile, this.tempFile, this.context, this.url, this.token, profile, storedDownloadTask, continuation);
    }

    @Override
    public final Object invoke(Object continuationObj) {
        // The argument must be a Continuation; any other type fails this cast with
        // ClassCastException before the download starts.
        CacheWriteCoroutine cacheWrite = (CacheWriteCoroutine) create((Continuation) continuationObj);
        Unit unit = Unit.INSTANCE;
        // The body's return value is dropped; invoke answers Unit itself.
        cacheWrite.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(result);
        // The arguments are reordered for downloadFile: name, which the constructor takes first,
        // goes last here.
        DownloadRegistry.downloadFile(this.loader, this.cacheFile, this.tempFile, this.context, this.url, this.token, this.profile, this.store, this.name);
        return Unit.INSTANCE;
    }
}
