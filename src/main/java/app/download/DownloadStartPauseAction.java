/*
 * Start or pause callback for all tasks of a download group. The mode is fixed by which
 * constructor built the object: state-before-context gives mode 0 (start), and
 * context-before-state gives mode 1 (pause). Starting skips tasks whose entry in the state map has
 * status 1, 2 or 8, starts the rest, and reloads the stored download list into progress after each
 * start. Pausing pauses every task, reloading progress each time, and sets state to the paused
 * message 已暂停下载.
 */
package app.download;

import android.content.Context;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;

public final class DownloadStartPauseAction implements Function0 {
    public final int mode;
    public final DownloadTaskGroup group;
    public final androidx.compose.runtime.MutableState state;
    public final Context context;
    public final androidx.compose.runtime.MutableState progress;

    /**
     * Mode 0 constructor. Here state must hold a Map from each task's cache key to its
     * DownloadFileProgress.
     */
    public DownloadStartPauseAction(DownloadTaskGroup group, androidx.compose.runtime.MutableState state,
                                    Context context, androidx.compose.runtime.MutableState progress) {
        this.mode = 0;
        this.group = group;
        this.state = state;
        this.context = context;
        this.progress = progress;
    }

    /**
     * Mode 1 constructor. It takes the same values, and only the position of context relative to
     * state selects pausing.
     */
    public DownloadStartPauseAction(DownloadTaskGroup group, Context context,
                                    androidx.compose.runtime.MutableState state, androidx.compose.runtime.MutableState progress) {
        this.mode = 1;
        this.group = group;
        this.context = context;
        this.state = state;
        this.progress = progress;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Context context = this.context;
        androidx.compose.runtime.MutableState progress = this.progress;
        androidx.compose.runtime.MutableState state = this.state;
        DownloadTaskGroup group = this.group;
        switch (this.mode) {
            case 0: {
                Iterable tasks = group.getTasks();
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                for (StoredDownloadTask task : (Iterable<StoredDownloadTask>) tasks) {
                    DownloadFileProgress fileProgress = (DownloadFileProgress)
                            ((Map) state.getValue())
                                    .get(AppConstants.formatCacheKey(task));
                    // A task without a progress entry is treated as not running and is started.
                    // For example, statuses 1, 2 and 8 are skipped, and status 4 is started.
                    if (fileProgress != null && fileProgress.getStatus() == 2
                            || fileProgress != null && fileProgress.getStatus() == 1
                            || fileProgress != null && fileProgress.getStatus() == 8) {
                        continue;
                    }
                    AppConstants.startDownload(context, task, true, true);
                    // Reloading after each start, rather than once at the end, makes progress
                    // reflect each task as soon as it begins.
                    progress.setValue(DownloadStore.INSTANCE.load(context));
                }
                return unit;
            }
            default: {
                Iterator iterator = group.getTasks().iterator();
                while (iterator.hasNext()) {
                    AppConstants.pauseDownload(context, (StoredDownloadTask) iterator.next(), true);
                    state.setValue("已暂停下载");
                    progress.setValue(DownloadStore.INSTANCE.load(context));
                }
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                // Set again after the loop, so the message also appears when the group has no
                // tasks.
                state.setValue("已暂停下载");
                return unit;
            }
        }
    }
}
