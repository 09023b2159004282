package app.download;

import android.content.Context;

import com.fenrotix.game.data.CommentDto;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Field types depend on mode. Mode 0 needs I2.c_2, PatreonAuthClient, CommentDto and a state
 * castable to L.f0_2. Other modes need StoredDownloadTask, Context and an L.b0_2 message holder.
 */
public final class CommentActionLambda implements Function0 {
    public final int mode;
    public final Object owner;
    public final Object context;
    public final Object message;
    public final L.b0_2 state;

    public CommentActionLambda(Object owner, Object context, Object message, L.b0_2 state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.message = message;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                CommentRequest commentRequest = new CommentRequest((PatreonAuthClient) this.context, (CommentDto) this.message, (L.f0_2) this.state, null);
                D2.E_2.t((I2.c_2) this.owner, null, null, commentRequest, 3);
                return Unit.INSTANCE;
            default:
                L.b0_2 state = this.state;
                StoredDownloadTask task = (StoredDownloadTask) this.owner;
                Context appContext = (Context) this.context;
                // The download is paused first. Only then is the paused-download notice set and
                // the state refreshed from the context.
                LinkUtils.pauseDownload(appContext, task, true);
                ((L.b0_2) this.message).setValue("已暂停下载");
                state.setValue(u2.a_2.B(appContext));
                return Unit.INSTANCE;
        }
    }
}
