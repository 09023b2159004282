/*
 * Click handler for a download option that checks two flags before doing any work. If isAvailable
 * or isMember is false, it writes a fixed message into optionState and stops. Otherwise it starts
 * a DownloadOptionJob in the given coroutine scope, handing it the client, the post, the
 * completion callback and the UI states to update.
 */
package app.download;

import androidx.compose.runtime.MutableState;

import app.api.PatreonAuthClient;

import com.fenrotix.game.data.GamePostDto;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

import java.util.List;

public final class DownloadOptionAction implements Function0<Object> {

    public final CoroutineScope scope;

    public final MutableState optionState;

    public final PatreonAuthClient posts;

    public final GamePostDto post;

    public final Function0 onComplete;

    public final MutableState loading;

    public final MutableState error;

    public final MutableState selected;

    public final MutableState expanded;

    public final boolean isAvailable;

    public final boolean isMember;

    public DownloadOptionAction(CoroutineScope scope, MutableState optionState, MutableState loading, MutableState error, MutableState selected, MutableState expanded, PatreonAuthClient posts, GamePostDto post, Function0 onComplete, boolean isAvailable, boolean isMember) {
        this.isAvailable = isAvailable;
        this.isMember = isMember;
        this.scope = scope;
        this.optionState = optionState;
        this.posts = posts;
        this.post = post;
        this.onComplete = onComplete;
        this.loading = loading;
        this.error = error;
        this.selected = selected;
        this.expanded = expanded;
    }

    @Override
    public final Object invoke() {
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        // Availability is checked before membership, so an unavailable option shows its own
        // message even to members.
        if (!this.isAvailable) {
            this.optionState.setValue("\u6682\u65e0\u4e0b\u8f7d\u65b9\u5f0f");
        } else if (!this.isMember) {
            // Reached only when isAvailable is true; this message differs from the one above.
            this.optionState.setValue("\u4f1a\u5458\u4e13\u5c5e");
        } else {
            DownloadOptionJob job = new DownloadOptionJob(this.posts, this.post, this.onComplete, this.loading, this.error, this.selected, this.expanded, this.optionState);
            // launch returns immediately and the job starts at once with an empty extra context,
            // so invoke returns Unit without waiting for it.
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, job);
        }
        return Unit.INSTANCE;
    }
}
