/*
 * Click callback for a download task group whose behaviour is chosen by mode. Mode 0 writes the
 * group's key into the shared state. Any other mode passes the state, a prompt asking whether to
 * delete this game's download tasks, and the group's tasks to LinkUtils.updateLinkGroup.
 */
package app.download;

import java.util.List;
import kotlin.jvm.functions.Function0;

public final class DownloadCancelAction implements Function0 {
    public final int mode;
    public final DownloadTaskGroup group;
    public final androidx.compose.runtime.MutableState state;

    public DownloadCancelAction(DownloadTaskGroup group, androidx.compose.runtime.MutableState state, int mode) {
        this.mode = mode;
        this.group = group;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        androidx.compose.runtime.MutableState state = this.state;
        DownloadTaskGroup group = this.group;
        switch (this.mode) {
            case 0:
                String key = group.getKey();
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                state.setValue(key);
                return unit;
            default:
                LinkUtils.updateLinkGroup(state, "删除这个游戏的下载任务？", group.getTasks());
                return unit;
        }
    }
}
