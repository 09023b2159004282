/*
 * No-argument action that calls AppConstants.applyMemberGate with five shared MutableStates and a
 * tab name chosen by the variant, returning Unit.
 */
package app.download;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TabLoadAction implements Function0<Object> {

    public final int variant;

    public final MutableState profile;

    public final MutableState favs;

    public final MutableState comments;

    public final MutableState loading;

    public final MutableState error;

    /**
     * The last parameter is the variant: 0 selects "profile", 1 selects "favs", and any other
     * value selects "comments".
     */
    public TabLoadAction(MutableState $profile$delegate, MutableState $favs$delegate, MutableState $comments$delegate, MutableState $loading$delegate, MutableState $error$delegate, int $r8$classId) {
        this.variant = $r8$classId;
        this.profile = $profile$delegate;
        this.favs = $favs$delegate;
        this.comments = $comments$delegate;
        this.loading = $loading$delegate;
        this.error = $error$delegate;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // All three branches pass the same five states in the same order and differ only
                // in the final string, so another tab needs just another case with its name.
                AppConstants.applyMemberGate(this.profile, this.favs, this.comments, this.loading, this.error, "profile");
                return Unit.INSTANCE;
            case 1:
                AppConstants.applyMemberGate(this.profile, this.favs, this.comments, this.loading, this.error, "favs");
                return Unit.INSTANCE;
            default:
                AppConstants.applyMemberGate(this.profile, this.favs, this.comments, this.loading, this.error, "comments");
                return Unit.INSTANCE;
        }
    }
}
