/*
 * No-argument action with two forms, chosen by constructor. Variant 0 clears the loading state,
 * then hands a Uri and a string to AppConstants.launchUriDownload along with the scope, the
 * states, the Context and the InstalledGame. Variant 1 clears the same state, adds a SaveSlot's id
 * to the set held in posts, and launches an ArchiveDeleter job that also receives posts. The
 * generic fields uri and result hold different types in each variant and are cast back in invoke.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import app.api.SaveSlot;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;
import java.util.Set;

public final class LoadPostAction implements Function0<Object> {

    public final int variant;

    public final Object uri;

    public final CoroutineScope scope;

    public final MutableState loading;

    public final MutableState posts;

    public final MutableState repository;

    public final Context context;

    public final InstalledGame filter;

    public final MutableState page;

    public final MutableState error;

    public final Object result;

    /**
     * In variant 0, uri holds a Uri and result holds a String.
     */
    public LoadPostAction(Uri uri, String result, MutableState loading, CoroutineScope scope, MutableState posts, MutableState repository, Context context, InstalledGame filter, MutableState page, MutableState error) {
        this.variant = 0;
        this.uri = uri;
        this.result = result;
        this.loading = loading;
        this.scope = scope;
        this.posts = posts;
        this.repository = repository;
        this.context = context;
        this.filter = filter;
        this.page = page;
        this.error = error;
    }

    /**
     * In variant 1, uri holds the SaveSlot and result holds a MutableState.
     */
    public LoadPostAction(CoroutineScope scope, MutableState loading, MutableState posts, MutableState repository, MutableState page, MutableState error, MutableState result, Context context, InstalledGame filter, SaveSlot slot) {
        this.variant = 1;
        this.uri = slot;
        this.scope = scope;
        this.loading = loading;
        this.posts = posts;
        this.repository = repository;
        this.context = context;
        this.filter = filter;
        this.page = page;
        this.error = error;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        // Any variant other than 0 takes the SaveSlot path.
        switch (this.variant) {
            case 0:
                return invoke$lambda$0(this.scope, this.loading, this.posts, this.repository, this.context, this.filter, this.page, this.error, (Uri) this.uri, (String) this.result);
            default:
                return invoke$lambda$1();
        }
    }

    private Object invoke$lambda$0(CoroutineScope $scope, MutableState $loading, MutableState $posts, MutableState $repository, Context $context, InstalledGame $filter, MutableState $page, MutableState $error, Uri uri, String $result) {
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        $loading.setValue(null);
        AppConstants.launchUriDownload($scope, $posts, $repository, $context, $filter, $page, $error, uri, $result);
        return Unit.INSTANCE;
    }

    // Marks the slot as busy and starts its deletion in the background.
    private Object invoke$lambda$1() {
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        this.loading.setValue(null);
        SaveSlot slot = (SaveSlot) this.uri;
        // SetsKt.plus builds a new set rather than changing the old one, so writing it back
        // through setValue is what makes the change visible to Compose. For {"a"} plus "b" the
        // state becomes {"a", "b"}; an id already present leaves the contents unchanged.
        this.posts.setValue(SetsKt.plus((Set) this.posts.getValue(), slot.slotId));
        ArchiveDeleter job = new ArchiveDeleter(this.repository, this.context, this.filter, slot, this.page, this.error, (MutableState) this.result, this.posts);
        // launch returns at once, so invoke finishes before the deletion does.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        return Unit.INSTANCE;
    }
}
