/*
 * Bridges a one-argument Uri callback to ArchiveFileLoader. The scope, context, InstalledGame,
 * states and counters captured at construction are the values the loader reports into. Nothing is
 * stored between calls, so each non-null Uri starts an independent load in the same scope.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Hands a non-null Uri, with every captured state and both counters, to a new ArchiveFileLoader
 * that is passed to launch. A null Uri starts nothing and still returns Unit.
 */
public final class UriLaunchAction implements Function1<Object, Object> {
    public final CoroutineScope scope;
    public final Context context;
    public final MutableState fileNameState;
    public final MutableState fileSizeState;
    public final InstalledGame game;
    public final MutableState progressState;
    public final MutableState errorState;
    public final MutableState statusState;
    public final MutableState pathState;
    public final MutableState loadingState;
    public final MutableIntState archiveCounter;
    public final MutableIntState refreshCounter;

    /**
     * Most parameters share the MutableState or MutableIntState types, so swapped arguments still
     * compile. The order must match the fields they fill.
     */
    public UriLaunchAction(CoroutineScope scope, Context context, MutableState fileNameState,
                           MutableState fileSizeState, InstalledGame game, MutableState progressState,
                           MutableState errorState, MutableState statusState, MutableState pathState,
                           MutableState loadingState, MutableIntState archiveCounter, MutableIntState refreshCounter) {
        this.scope = scope;
        this.context = context;
        this.fileNameState = fileNameState;
        this.fileSizeState = fileSizeState;
        this.game = game;
        this.progressState = progressState;
        this.errorState = errorState;
        this.statusState = statusState;
        this.pathState = pathState;
        this.loadingState = loadingState;
        this.archiveCounter = archiveCounter;
        this.refreshCounter = refreshCounter;
    }

    @Override
    public Object invoke(Object obj) {
        // null passes this cast and is handled by the check below, while an argument that is not a
        // Uri throws ClassCastException.
        Uri uri = (Uri) obj;
        if (uri != null) {
            // Copying fields into locals changes nothing; the same references reach the loader.
            CoroutineScope scope = this.scope;
            InstalledGame game = this.game;
            MutableIntState archiveCounter = this.archiveCounter;
            MutableIntState refreshCounter = this.refreshCounter;
            Context context = this.context;
            MutableState fileNameState = this.fileNameState;
            MutableState fileSizeState = this.fileSizeState;
            MutableState progressState = this.progressState;
            MutableState errorState = this.errorState;
            MutableState statusState = this.statusState;
            MutableState pathState = this.pathState;
            MutableState loadingState = this.loadingState;
            // The loader receives the same scope it is passed to. The
            // argument order must match ArchiveFileLoader's constructor, because most parameters
            // share the MutableState type.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ArchiveFileLoader(
                uri, context, scope, fileNameState, fileSizeState, game,
                progressState, errorState, statusState, pathState, loadingState,
                archiveCounter, refreshCounter
            ));
        }
        // Unit is returned whether or not a load was launched. The Job from launch is not kept, so
        // the load can only be cancelled through its scope.
        return Unit.INSTANCE;
    }
}
