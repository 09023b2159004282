/*
 * Click action that clears the progress state, then launches an UploadJob in the given coroutine
 * scope and returns Unit at once without waiting for it. The job gets a Context, an InstalledGame,
 * a Uri and eight MutableStates.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

public final class UploadStartAction implements Function0<Object> {

    public final CoroutineScope scope;

    public final MutableState progress;

    public final MutableState state;

    public final Context context;

    public final InstalledGame repository;

    public final Uri uri;

    public final MutableState items;

    public final MutableState filter;

    public final MutableState sort;

    public final MutableState page;

    public final MutableState query;

    public final MutableState error;

    /**
     * Parameter order differs from field order. The first two states are progress and state, and
     * the next six are items, filter, sort, page, query and error. The Context, Uri and
     * InstalledGame come last.
     */
    public UploadStartAction(CoroutineScope coroutineScope, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, MutableState mutableState5, MutableState mutableState6, MutableState mutableState7, MutableState mutableState8, Context context, Uri uri, InstalledGame installedGame) {
        this.scope = coroutineScope;
        this.progress = mutableState;
        this.state = mutableState2;
        this.context = context;
        this.repository = installedGame;
        this.uri = uri;
        this.items = mutableState3;
        this.filter = mutableState4;
        this.sort = mutableState5;
        this.page = mutableState6;
        this.query = mutableState7;
        this.error = mutableState8;
    }

    @Override
    public final Object invoke() {
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        // progress is set to null before launch and is not passed to the job, which gets state
        // instead.
        this.progress.setValue(null);
        UploadJob job = new UploadJob(this.state, this.context, this.repository, this.uri, this.items, this.filter, this.sort, this.page, this.query, this.error);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        return Unit.INSTANCE;
    }
}
