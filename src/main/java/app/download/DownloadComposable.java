/*
 * A Compose restart callback that re-invokes AppConstants.ShowParsedDownloadDialog. It passes the
 * twelve captured dialog arguments in constructor order, then the composer and two flag words.
 * Nothing is computed from the dialog data itself; the captured values go through unchanged.
 */
package app.download;

import com.fenrotix.game.data.DownloadDto;

import androidx.compose.runtime.Composer;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DownloadComposable implements Function2 {
    public final DownloadDto download;
    public final ResolvedDownloadFolder policy;
    public final boolean resume;
    public final boolean overwrite;
    public final String path;
    public final Set tags;
    public final int retries;
    public final Function0 onSuccess;
    public final Function0 onFailure;
    public final Function1 onProgress;
    public final Function1 onCancel;
    public final Function0 onComplete;
    /**
     * retryDelay is used only as the first changed-flags word in invoke. It never serves as a
     * delay.
     */
    public final int retryDelay;
    /**
     * chunkSize is used only as the second flags word passed to the dialog. It never serves as a
     * size.
     */
    public final int chunkSize;

    public DownloadComposable(DownloadDto download, ResolvedDownloadFolder policy, boolean resume, boolean overwrite, String path, Set tags, int retries, Function0 onSuccess, Function0 onFailure, Function1 onProgress, Function1 onCancel, Function0 onComplete, int retryDelay, int chunkSize) {
        this.download = download;
        this.policy = policy;
        this.resume = resume;
        this.overwrite = overwrite;
        this.path = path;
        this.tags = tags;
        this.retries = retries;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onProgress = onProgress;
        this.onCancel = onCancel;
        this.onComplete = onComplete;
        this.retryDelay = retryDelay;
        this.chunkSize = chunkSize;
    }

    @Override
    public Object invoke(Object composerArg, Object changed) {
        Composer composer = (Composer) composerArg;
        // Only the first word gets the force bit, 1, before updateChangedFlags.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.retryDelay | 1);
        // The second word goes through updateChangedFlags without the force bit.
        int defaultFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.chunkSize);
        AppConstants.ShowParsedDownloadDialog(this.download, this.policy, this.resume, this.overwrite, this.path, this.tags, this.retries, this.onSuccess, this.onFailure, this.onProgress, this.onCancel, this.onComplete, composer, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
