/*
 * Click action that launches a LoadDataJob in the given coroutine scope and returns Unit at once
 * without waiting. The job gets the SaveSlot, a MutableState, the Context and a second
 * MutableState for the result.
 */
package app.download;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import app.api.SaveSlot;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class LoadDataAction implements Function0<Object> {

    public final CoroutineScope scope;

    public final SaveSlot repository;

    public final MutableState state;

    public final Context context;

    public final MutableState result;

    /**
     * Each invocation launches a new job; repeated invocations are not deduplicated here, so
     * several jobs can run side by side.
     */
    public LoadDataAction(CoroutineScope coroutineScope, SaveSlot saveSlot, MutableState mutableState, Context context, MutableState mutableState2) {
        this.scope = coroutineScope;
        this.repository = saveSlot;
        this.state = mutableState;
        this.context = context;
        this.result = mutableState2;
    }

    @Override
    public final Object invoke() {
        LoadDataJob job = new LoadDataJob(this.repository, this.state, this.context, this.result);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        return Unit.INSTANCE;
    }
}
