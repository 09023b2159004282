package app.download;

import android.content.Context;
import app.storage.TitleText;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;

/**
 * Start or pause action for a download group. The constructor used picks the mode, and the two
 * differ only in whether state or context comes second.
 */
public final class DownloadStartPauseAction implements Function0 {
    public final int mode;
    public final DownloadTaskGroup group;
    public final L.b0_2 state;
    public final Context context;
    public final L.b0_2 progress;

    public DownloadStartPauseAction(DownloadTaskGroup group, L.b0_2 state,
                                    Context context, L.b0_2 progress) {
        this.mode = 0;
        this.group = group;
        this.state = state;
        this.context = context;
        this.progress = progress;
    }

    public DownloadStartPauseAction(DownloadTaskGroup group, Context context,
                                    L.b0_2 state, L.b0_2 progress) {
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
        L.b0_2 progress = this.progress;
        L.b0_2 state = this.state;
        DownloadTaskGroup group = this.group;
        switch (this.mode) {
            case 0: {
                Iterable tasks = group.tasks;
                List pixelDrainHosts = AppScreens.pixelDrainHosts;
                // Here state maps formatCacheKey(task) to DownloadFileProgress. Tasks with status
                // 1, 2 or 8 are skipped, and tasks with no entry are enqueued.
                for (StoredDownloadTask task : (Iterable<StoredDownloadTask>) tasks) {
                    DownloadFileProgress fileProgress = (DownloadFileProgress)
                            ((Map) state.getValue())
                                    .get(AppScreens.formatCacheKey(task));
                    if (fileProgress != null && fileProgress.status == 2
                            || fileProgress != null && fileProgress.status == 1
                            || fileProgress != null && fileProgress.status == 8) {
                        continue;
                    }
                    AppScreens.enqueueDownload(context, task, true, true);
                    // progress is refreshed after each enqueue, so an empty group or a fully
                    // skipped one leaves it unchanged.
                    progress.setValue(TitleText.read(context));
                }
                return unit;
            }
            default: {
                Iterator iterator = group.tasks.iterator();
                while (iterator.hasNext()) {
                    AppScreens.pauseDownload(context, (StoredDownloadTask) iterator.next(), true);
                    // In pause mode state holds the paused message string instead of a progress
                    // map.
                    state.setValue("已暂停下载");
                    progress.setValue(TitleText.read(context));
                }
                List pixelDrainHosts = AppScreens.pixelDrainHosts;
                // It is set again after the loop so that an empty group still shows the paused
                // message.
                state.setValue("已暂停下载");
                return unit;
            }
        }
    }
}
