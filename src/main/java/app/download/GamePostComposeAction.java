/*
 * Replays one of two composables with one stored argument when Compose invokes it with a Composer.
 * Variants 0 and 1 both call ResourceDetails with the argument cast to GamePostDto; any other
 * variant calls DownloadListContent with it cast to PaddingValues.
 */
package app.download;

import com.fenrotix.game.data.GamePostDto;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import androidx.compose.foundation.layout.PaddingValues;

public final class GamePostComposeAction implements Function2<Composer, Integer, Object> {

    public final int variant;

    public final Object post;

    public final int flags;

    /**
     * The first parameter is the saved changed-flags and the second the variant; the post
     * argument's type must match what that variant casts it to.
     */
    public GamePostComposeAction(int flags, int variant, Object post) {
        this.variant = variant;
        this.post = post;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Composer p1, Integer p2) {
        switch (this.variant) {
            case 0:
                AppConstants.ResourceDetails((GamePostDto) this.post, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            case 1:
                AppConstants.ResourceDetails((GamePostDto) this.post, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
            default:
                AppConstants.DownloadListContent((PaddingValues) this.post, p1, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
