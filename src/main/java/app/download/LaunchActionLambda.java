/*
 * Lets a UI callback start a background load. In the captured coroutine scope, invoke launches an
 * EmailCodeForm for variant 0 or a PostsPageLoader for any other variant. Each is built with false
 * as its first argument and the same client, state holders and counters. The launch returns at
 * once with Unit; the coroutine then runs under the scope and is cancelled along with it.
 */
package app.download;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import app.api.PatreonAuthClient;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import java.util.List;

/**
 * Launches one of the loader coroutines in the captured scope; {@code variant}
 * selects the loader.
 */
public final class LaunchActionLambda implements Function0 {
    public final int variant;
    public final CoroutineScope scope;
    public final MutableState firstState;
    public final MutableState secondState;
    public final PatreonAuthClient client;
    public final MutableIntState firstCounter;
    public final MutableState thirdState;
    public final MutableIntState secondCounter;
    public final MutableState fourthState;

    /**
     * The constructor takes the four states together and the client last, but both coroutines
     * receive first, second, client, first counter, third, second counter, fourth; keep that order
     * when adding arguments.
     */
    public LaunchActionLambda(int variant, CoroutineScope scope, MutableState firstState, MutableState secondState, MutableState thirdState, MutableState fourthState, MutableIntState firstCounter, MutableIntState secondCounter, PatreonAuthClient client) {
        this.variant = variant;
        this.scope = scope;
        this.firstState = firstState;
        this.secondState = secondState;
        this.client = client;
        this.firstCounter = firstCounter;
        this.thirdState = thirdState;
        this.secondCounter = secondCounter;
        this.fourthState = fourthState;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        CoroutineScope scope = this.scope;
        switch (this.variant) {
            case 0: {
                List hosts = LinkUtils.pixelDrainHosts;
                // The empty context and default start leave the scope's own context in charge and
                // schedule the coroutine at once; the returned Job is discarded.
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new EmailCodeForm(false, this.firstState, this.secondState, this.client, this.firstCounter, this.thirdState, this.secondCounter, this.fourthState));
                return unit;
            }
            default: {
                List hosts = LinkUtils.pixelDrainHosts;
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PostsPageLoader(false, this.firstState, this.secondState, this.client, this.firstCounter, this.thirdState, this.secondCounter, this.fourthState));
                return unit;
            }
        }
    }
}
