package app.download;

import android.content.Context;

import app.api.PatreonAuthClient;

import com.fenrotix.game.data.GamePostDto;

import java.util.List;

/**
 * The constructors fix kind. The DownloadTaskGroup one gives 2, the Function3 one gives 0, and the
 * third takes kind from the caller, with 1 expecting a GamePostDto payload.
 */
public final class DownloadStateAction implements s2.Function0 {
    public final int kind;
    public final Object target;
    public final Object source;
    public final Object payload;
    public final L.MutableState statusState;

    public DownloadStateAction(DownloadTaskGroup target, Context payload, L.MutableState statusState, L.MutableState source) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.statusState = statusState;
        this.source = source;
    }

    public DownloadStateAction(s2.Function3 target, L.MutableState statusState, L.MutableState source, L.MutableState payload) {
        this.kind = 0;
        this.target = target;
        this.statusState = statusState;
        this.source = source;
        this.payload = payload;
    }

    public DownloadStateAction(I2.c_2 target, PatreonAuthClient source, Object payload, L.MutableState statusState, int kind) {
        this.kind = kind;
        this.target = target;
        this.statusState = statusState;
        this.source = source;
        this.payload = payload;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                // All three states are read at call time. A null flag throws at booleanValue
                // before target is invoked.
                String text = A2.q_2.P0((String) statusState.getValue()).toString();
                String value = (String) ((L.MutableState) source).getValue();
                Boolean flag = (Boolean) ((L.MutableState) payload).getValue();
                flag.booleanValue();
                ((s2.Function3) target).invoke(text, value, flag);
                return f2.Unit.a;
            }
            case 1: {
                PatreonAuthClient client = (PatreonAuthClient) source;
                GamePostDto post = (GamePostDto) payload;
                L.MutableState statusState = this.statusState;
                ToggleFavoriteCoroutine coroutine = new ToggleFavoriteCoroutine(statusState, client, post, null);
                D2.E_2.t((I2.c_2) target, null, null, coroutine, 3);
                return f2.Unit.a;
            }
            case 2: {
                // Each task is paused before status and source are rewritten. The same text is set
                // once per task, and an empty task list changes neither state.
                for (StoredDownloadTask task : (List<StoredDownloadTask>) ((DownloadTaskGroup) target).tasks) {
                    L.MutableState sourceState = (L.MutableState) source;
                    Context context = (Context) payload;
                    AppConstants.pauseDownload(context, task, true);
                    this.statusState.setValue("已暂停下载");
                    sourceState.setValue(u2.a_2.B(context));
                }
                return f2.Unit.a;
            }
            default: {
                // Any kind other than 0, 1 or 2 expects payload to be a Function1 callback.
                PatreonAuthClient client = (PatreonAuthClient) source;
                s2.Function1 callback = (s2.Function1) payload;
                L.MutableState statusState = this.statusState;
                PatreonAvatarSyncCoroutine coroutine = new PatreonAvatarSyncCoroutine(client, callback, statusState, null);
                D2.E_2.t((I2.c_2) target, null, null, coroutine, 3);
                return f2.Unit.a;
            }
        }
    }
}
