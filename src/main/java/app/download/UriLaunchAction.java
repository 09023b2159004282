package app.download;

import android.content.Context;
import android.net.Uri;

/**
 * Hands a non-null Uri, with every captured state and both counters, to a new ArchiveFileLoader
 * that is passed to D2.E_2.t. A null Uri starts nothing and still returns Unit.
 */
public final class UriLaunchAction implements s2.Function1 {
    public final I2.c_2 scope;
    public final Context context;
    public final L.MutableState fileNameState;
    public final L.MutableState fileSizeState;
    public final InstalledGame game;
    public final L.MutableState progressState;
    public final L.MutableState errorState;
    public final L.MutableState statusState;
    public final L.MutableState pathState;
    public final L.MutableState loadingState;
    public final L.f0_2 archiveCounter;
    public final L.f0_2 refreshCounter;

    public UriLaunchAction(I2.c_2 scope, Context context, L.MutableState fileNameState,
                           L.MutableState fileSizeState, InstalledGame game, L.MutableState progressState,
                           L.MutableState errorState, L.MutableState statusState, L.MutableState pathState,
                           L.MutableState loadingState, L.f0_2 archiveCounter, L.f0_2 refreshCounter) {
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
        // Any argument that is not a Uri fails this cast before the null check.
        Uri uri = (Uri) obj;
        if (uri != null) {
            I2.c_2 scope = this.scope;
            InstalledGame game = this.game;
            L.f0_2 archiveCounter = this.archiveCounter;
            L.f0_2 refreshCounter = this.refreshCounter;
            Context context = this.context;
            L.MutableState fileNameState = this.fileNameState;
            L.MutableState fileSizeState = this.fileSizeState;
            L.MutableState progressState = this.progressState;
            L.MutableState errorState = this.errorState;
            L.MutableState statusState = this.statusState;
            L.MutableState pathState = this.pathState;
            L.MutableState loadingState = this.loadingState;
            // The loader receives the same scope it is passed to, and a null last argument. The
            // argument order must match ArchiveFileLoader's constructor, because most parameters
            // share the MutableState type.
            D2.E_2.t(scope, null, null, new ArchiveFileLoader(
                uri, context, scope, fileNameState, fileSizeState, game,
                progressState, errorState, statusState, pathState, loadingState,
                archiveCounter, refreshCounter, null
            ), 3);
        }
        return f2.Unit.a;
    }
}
