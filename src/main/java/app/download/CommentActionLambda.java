/*
 * A no-argument click action whose behaviour is picked by mode. Mode 0 launches a CommentRequest
 * coroutine in the scope held as owner. Any other mode pauses a stored download, posts a fixed
 * status text and reloads the download list into state. The Object-typed fields are cast per mode,
 * so callers must pass owner, context and message of the types that mode expects, or invoke fails
 * with ClassCastException.
 */
package app.download;

import android.content.Context;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.fenrotix.game.data.CommentDto;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class CommentActionLambda implements Function0 {
    public final int mode;
    public final Object owner;
    public final Object context;
    public final Object message;
    public final MutableState state;

    public CommentActionLambda(Object owner, Object context, Object message, MutableState state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.message = message;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // Any mode other than 0 takes the pause branch.
        switch (this.mode) {
            case 0:
                CommentRequest commentRequest = new CommentRequest((PatreonAuthClient) this.context, (CommentDto) this.message, (MutableIntState) this.state);
                // launch returns at once with DEFAULT start and EmptyCoroutineContext, so the
                // request inherits the scope's dispatcher and job, and this action does not wait
                // for CommentRequest's work.
                BuildersKt.launch((CoroutineScope) this.owner, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, commentRequest);
                return Unit.INSTANCE;
            default:
                MutableState state = this.state;
                // In this mode owner must be a StoredDownloadTask, context an Android Context, and
                // message a MutableState that receives the status text.
                StoredDownloadTask task = (StoredDownloadTask) this.owner;
                Context appContext = (Context) this.context;
                // The third argument is passed as true.
                LinkUtils.pauseDownload(appContext, task, true);
                ((MutableState) this.message).setValue("已暂停下载");
                // state is replaced with a fresh DownloadStore.load result only after
                // pauseDownload has returned and the status text is set, rather than being edited
                // in place.
                state.setValue(DownloadStore.INSTANCE.load(appContext));
                return Unit.INSTANCE;
        }
    }
}
