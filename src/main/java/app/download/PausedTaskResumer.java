/*
 * Click callback that opens the downloaded file for a group. It scans the group's tasks in order,
 * looks up each task's progress in the shared map by its cache key, and passes the first task with
 * status 8 to LinkUtils.openDownloadedFile. If no task has that status, which includes an empty
 * group and tasks without a map entry, nothing is opened.
 */
package app.download;

import android.content.Context;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;

public final class PausedTaskResumer implements Function0 {
    public final DownloadTaskGroup group;
    public final androidx.compose.runtime.MutableState state;
    public final Context context;

    public PausedTaskResumer(DownloadTaskGroup group, androidx.compose.runtime.MutableState state, Context context) {
        this.group = group;
        this.state = state;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Iterator iterator = this.group.getTasks().iterator();
        Object next;
        // Finds the first task whose download state is 8.
        do {
            if (!iterator.hasNext()) {
                next = null;
                break;
            }
            next = iterator.next();
            StoredDownloadTask task = (StoredDownloadTask) next;
            List pixelDrainHosts = AppConstants.pixelDrainHosts;
            DownloadFileProgress progress = (DownloadFileProgress) ((Map) this.state.getValue()).get(AppConstants.formatCacheKey(task));
            if (progress != null && progress.getStatus() == 8) {
                break;
            }
        } while (true);
        StoredDownloadTask task = (StoredDownloadTask) next;
        // A null value here means the scan ran out of tasks without a match.
        if (task != null) {
            LinkUtils.openDownloadedFile(this.context, task);
        }
        return kotlin.Unit.INSTANCE;
    }
}
