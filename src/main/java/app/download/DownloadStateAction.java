/*
 * Click handler whose work depends on kind, with target, source and payload read differently for
 * each kind. Kind 0 reads three states and forwards them to a three-argument callback. Kind 1
 * launches ToggleFavoriteCoroutine, and any kind above 2 launches PatreonAvatarSyncCoroutine, both
 * in the captured scope. Kind 2 pauses each task of a DownloadTaskGroup and reloads the stored
 * downloads.
 */
package app.download;

import android.content.Context;

import app.api.PatreonAuthClient;

import com.fenrotix.game.data.GamePostDto;

import java.util.List;

public final class DownloadStateAction implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Object target;
    public final Object source;
    public final Object payload;
    public final androidx.compose.runtime.MutableState statusState;

    /**
     * Kind 2: target is the task group, payload the Context, and source the state that receives
     * each DownloadStore.load result.
     */
    public DownloadStateAction(DownloadTaskGroup target, Context payload, androidx.compose.runtime.MutableState statusState, androidx.compose.runtime.MutableState source) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.statusState = statusState;
        this.source = source;
    }

    /**
     * Kind 0: target is the callback, and statusState, source and payload hold the text, the
     * second string and the Boolean.
     */
    public DownloadStateAction(kotlin.jvm.functions.Function3 target, androidx.compose.runtime.MutableState statusState, androidx.compose.runtime.MutableState source, androidx.compose.runtime.MutableState payload) {
        this.kind = 0;
        this.target = target;
        this.statusState = statusState;
        this.source = source;
        this.payload = payload;
    }

    /**
     * Used for kind 1 and for any kind outside 0 and 2. With kind 1, payload must be a
     * GamePostDto; otherwise it must be a one-argument function, matching the casts in invoke.
     */
    public DownloadStateAction(kotlinx.coroutines.CoroutineScope target, PatreonAuthClient source, Object payload, androidx.compose.runtime.MutableState statusState, int kind) {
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
                // statusState must hold a CharSequence, and only the trimmed copy is sent; for
                // example, " abc " becomes "abc".
                String text = kotlin.text.StringsKt.trim((CharSequence) statusState.getValue()).toString();
                String value = (String) ((androidx.compose.runtime.MutableState) source).getValue();
                Boolean flag = (Boolean) ((androidx.compose.runtime.MutableState) payload).getValue();
                // Unboxing throws NullPointerException if the state holds null, before the
                // callback is reached.
                flag.booleanValue();
                ((kotlin.jvm.functions.Function3) target).invoke(text, value, flag);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                PatreonAuthClient client = (PatreonAuthClient) source;
                GamePostDto post = (GamePostDto) payload;
                androidx.compose.runtime.MutableState statusState = this.statusState;
                ToggleFavoriteCoroutine coroutine = new ToggleFavoriteCoroutine(statusState, client, post);
                // launch runs the coroutine's invoke with the default start and no added context.
                // This handler returns at once without waiting for the coroutine.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) target, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, coroutine::invoke);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                // The status write and the store reload sit inside the loop. For N tasks the store
                // is reread N times, and an empty group changes no state.
                for (StoredDownloadTask task : (List<StoredDownloadTask>) ((DownloadTaskGroup) target).getTasks()) {
                    androidx.compose.runtime.MutableState sourceState = (androidx.compose.runtime.MutableState) source;
                    Context context = (Context) payload;
                    AppConstants.pauseDownload(context, task, true);
                    this.statusState.setValue("已暂停下载");
                    sourceState.setValue(DownloadStore.INSTANCE.load(context));
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                PatreonAuthClient client = (PatreonAuthClient) source;
                kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1) payload;
                androidx.compose.runtime.MutableState statusState = this.statusState;
                PatreonAvatarSyncCoroutine coroutine = new PatreonAvatarSyncCoroutine(client, callback, statusState);
                // Unlike kind 1, the coroutine object itself is passed to launch rather than a
                // method reference to its invoke.
                kotlinx.coroutines.BuildersKt.launch((kotlinx.coroutines.CoroutineScope) target, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, coroutine);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
