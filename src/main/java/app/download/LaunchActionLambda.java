package app.download;

import app.api.PatreonAuthClient;
import java.util.List;

/**
 * Launches one of the loader coroutines in the captured scope; {@code variant}
 * selects the loader.
 */
public final class LaunchActionLambda implements s2.Function0 {
    public final int variant;
    public final I2.c_2 scope;
    public final L.b0_2 firstState;
    public final L.b0_2 secondState;
    public final PatreonAuthClient client;
    public final L.f0_2 firstCounter;
    public final L.b0_2 thirdState;
    public final L.f0_2 secondCounter;
    public final L.b0_2 fourthState;

    /**
     * The constructor takes the third and fourth states before the counters. The loaders receive
     * them interleaved with the counters. Keep both orders in step when adding a field.
     */
    public LaunchActionLambda(int variant, I2.c_2 scope, L.b0_2 firstState, L.b0_2 secondState, L.b0_2 thirdState, L.b0_2 fourthState, L.f0_2 firstCounter, L.f0_2 secondCounter, PatreonAuthClient client) {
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
        f2.Unit unit = f2.Unit.INSTANCE;
        I2.c_2 scope = this.scope;
        switch (this.variant) {
            case 0: {
                List hosts = LinkUtils.pixelDrainHosts;
                // Only starts the loader in scope and returns at once. Both loaders get false
                // first and null last, with the same states and counters.
                D2.E_2.t(scope, null, null, new CommentsLoader(false, this.firstState, this.secondState, this.client, this.firstCounter, this.thirdState, this.secondCounter, this.fourthState, null), 3);
                return unit;
            }
            default: {
                List hosts = LinkUtils.pixelDrainHosts;
                // Any variant other than 0 launches the posts-page loader.
                D2.E_2.t(scope, null, null, new PostsPageLoader(false, this.firstState, this.secondState, this.client, this.firstCounter, this.thirdState, this.secondCounter, this.fourthState, null), 3);
                return unit;
            }
        }
    }
}
