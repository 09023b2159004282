/*
 * Holds the arguments for one of four AppConstants composable calls and replays that call when
 * invoked with a composer and a flags value. The three Object fields carry different types
 * depending on $r8$classId. Each invoke branch casts them back to the parameter types its call
 * expects, so a field stored with the wrong type for its id fails with ClassCastException only at
 * invoke time.
 */
package app.download;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

public final class ContentLambda implements s2.e_2 {
    /**
     * Selects the call: 0 gives DownloadDeleteDialog, 1 gives StatusLabel, 2 gives
     * RecoverPasswordContent, and any other value gives AppRoot.
     */
    public final int $r8$classId;
    public final Object $currentPage;
    public final Object $dialogState;
    public final Object $navHistory;
    public final int $$changed;

    public ContentLambda(Object currentPage, Object dialogState, Object navHistory, int changed, int classId) {
        $r8$classId = classId;
        $currentPage = currentPage;
        $dialogState = dialogState;
        $navHistory = navHistory;
        $$changed = changed;
    }

    /**
     * Fixes the id to 1. dialogState, currentPage and navHistory land in the fields that the
     * StatusLabel branch reads back in that role.
     */
    public ContentLambda(s2.a_2 dialogState, String currentPage, T.a_2 navHistory, int changed) {
        $r8$classId = 1;
        this.$dialogState = dialogState;
        this.$currentPage = currentPage;
        this.$navHistory = navHistory;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object flags) {
        int classId = this.$r8$classId;
        L.p_2 composer = (L.p_2) composerArg;
        Integer changedFlags = (Integer) flags;
        switch (classId) {
            case 0:
                {
                    changedFlags.intValue();
                    // Each branch ORs $$changed with 1, passes it through L.d_2.Y, and hands the
                    // result on as the last argument.
                    int updatedFlags = L.d_2.Y($$changed | 1);
                    AppConstants.DownloadDeleteDialog((PendingDownloadDelete) $currentPage, (s2.a_2) $dialogState,
                            (s2.a_2) this.$navHistory, composer, updatedFlags);
                    return f2.D_2.a;
                }
            case 1:
                {
                    changedFlags.getClass();
                    int updatedFlags = L.d_2.Y($$changed | 1);
                    T.a_2 content = (T.a_2) this.$navHistory;
                    AppConstants.StatusLabel((s2.a_2) $dialogState, (String) $currentPage, content, composer, updatedFlags);
                    return f2.D_2.a;
                }
            case 2:
                {
                    changedFlags.intValue();
                    int updatedFlags = L.d_2.Y($$changed | 1);
                    AppConstants.RecoverPasswordContent((PatreonAuthClient) $currentPage, (s2.c_2) $dialogState,
                            (s2.c_2) this.$navHistory, composer, updatedFlags);
                    return f2.D_2.a;
                }
            default:
                {
                    changedFlags.getClass();
                    int updatedFlags = L.d_2.Y($$changed | 1);
                    AppConstants.AppRoot((PatreonAuthClient) $currentPage, (SessionStore) $dialogState,
                            (L.i0_2) this.$navHistory, composer, updatedFlags);
                    return f2.D_2.a;
                }
        }
    }
}
