package app.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

import com.fenrotix.game.data.UserDto;

import java.util.List;

/**
 * Runs the ControlCommand held in $commandState, then clears it or, if a gate blocks it, leaves it
 * there. Every field is a reference handed in by the creator and passed on unchanged by create().
 */
public final class CodeControlHandler extends l2.i_2 implements s2.e_2 {
    public final D2.B_2 $scope;
    public final L.b0_2 $commandState;
    public final Context $context;
    public final L.b0_2 $readyFlag;
    public final L.b0_2 $retryAllowed;
    public final L.f0_2 $retryCount;
    public final L.b0_2 $downloadState;
    public final L.b0_2 $downloadProgress;
    public final L.b0_2 $downloadError;
    public final L.b0_2 $networkState;
    public final L.b0_2 $networkBusy;
    public final PatreonAuthClient $navController;
    public final L.b0_2 $networkRetryFlag;
    public final L.b0_2 $userState;
    public final SessionStore $navigator;
    public final L.b0_2 $navHistory;
    public final L.b0_2 $navBack;
    public final L.b0_2 $pageState;
    public final L.b0_2 $currentPage;
    public final L.b0_2 $loginState;
    public final L.b0_2 $patreonState;
    public final L.b0_2 $patreonPending;
    public final L.b0_2 $patreonFlag;
    public final L.b0_2 $homeFlag;
    public final L.b0_2 $homeState;
    public final L.b0_2 $detailState;
    public final L.b0_2 $detailFlag;
    public final L.b0_2 $searchState;
    public final L.f0_2 $commandIndex;
    public final L.b0_2 $pendingCommand;
    public final L.b0_2 $homeCommand;

    /**
     * Stores each argument as given; the order here must match the argument order in create().
     */
    public CodeControlHandler(D2.B_2 scope, L.b0_2 commandState, Context context, L.b0_2 readyFlag,
            L.b0_2 retryAllowed, L.f0_2 retryCount, L.b0_2 downloadState, L.b0_2 downloadProgress,
            L.b0_2 downloadError, L.b0_2 networkState, L.b0_2 networkBusy, PatreonAuthClient navController,
            L.b0_2 networkRetryFlag, L.b0_2 userState, SessionStore navigator, L.b0_2 navHistory, L.b0_2 navBack,
            L.b0_2 pageState, L.b0_2 currentPage, L.b0_2 loginState, L.b0_2 patreonState, L.b0_2 patreonPending,
            L.b0_2 patreonFlag, L.b0_2 homeFlag, L.b0_2 homeState, L.b0_2 detailState, L.b0_2 detailFlag,
            L.b0_2 searchState, L.f0_2 commandIndex, L.b0_2 pendingCommand, L.b0_2 homeCommand,
            j2.d_2 completion) {
        $scope = scope;
        $commandState = commandState;
        $context = context;
        $readyFlag = readyFlag;
        $retryAllowed = retryAllowed;
        $retryCount = retryCount;
        $downloadState = downloadState;
        $downloadProgress = downloadProgress;
        $downloadError = downloadError;
        $networkState = networkState;
        $networkBusy = networkBusy;
        $navController = navController;
        $networkRetryFlag = networkRetryFlag;
        $userState = userState;
        $navigator = navigator;
        $navHistory = navHistory;
        $navBack = navBack;
        $pageState = pageState;
        $currentPage = currentPage;
        $loginState = loginState;
        $patreonState = patreonState;
        $patreonPending = patreonPending;
        $patreonFlag = patreonFlag;
        $homeFlag = homeFlag;
        $homeState = homeState;
        $detailState = detailState;
        $detailFlag = detailFlag;
        $searchState = searchState;
        $commandIndex = commandIndex;
        $pendingCommand = pendingCommand;
        $homeCommand = homeCommand;
        super(2, completion);
    }

    @Override
    public final j2.d_2 create(Object value, j2.d_2 completion) {
        L.b0_2 pendingCommand = $pendingCommand;
        L.b0_2 homeCommand = $homeCommand;
        return new CodeControlHandler($scope, $commandState, $context, $readyFlag, $retryAllowed, $retryCount,
                $downloadState, $downloadProgress, $downloadError, $networkState, this.$networkBusy, $navController,
                $networkRetryFlag, $userState, $navigator, $navHistory, $navBack, $pageState, $currentPage,
                $loginState, $patreonState, $patreonPending, $patreonFlag, $homeFlag, $homeState, $detailState,
                $detailFlag, $searchState, $commandIndex, pendingCommand, homeCommand, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CodeControlHandler handler = (CodeControlHandler) create((D2.B_2) scope, (j2.d_2) completion);
        f2.D_2 unit = f2.D_2.a;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        k2.a_2 suspended = k2.a_2.COROUTINE_SUSPENDED;
        n0.c_2.M(result);
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        L.b0_2 commandState = $commandState;
        ControlCommand command = (ControlCommand) commandState.getValue();
        f2.D_2 unit = f2.D_2.a;
        // With no command nothing runs and nothing is written back.
        if (command == null) {
            return unit;
        }
        String action = command.action;
        // Each case checks equals as well as the hash, because different strings can share a hash
        // code. A mismatch leaves the switch the same way an unknown action does.
        int hashCode = action.hashCode();
        L.b0_2 networkState = this.$networkState;
        L.P0_2 readyFlag = this.$readyFlag;
        L.P0_2 downloadState = this.$downloadState;
        PatreonAuthClient navController = this.$navController;
        L.b0_2 userState = this.$userState;
        SessionStore navigator = this.$navigator;
        L.b0_2 navHistory = this.$navHistory;
        L.b0_2 navBack = this.$navBack;
        Context context = this.$context;
        D2.B_2 scope = this.$scope;
        L.b0_2 pageState = this.$pageState;
        L.b0_2 currentPage = this.$currentPage;
        L.b0_2 loginState = this.$loginState;
        L.b0_2 patreonState = this.$patreonState;
        L.b0_2 patreonPending = this.$patreonPending;
        L.b0_2 patreonFlag = $patreonFlag;
        L.b0_2 homeFlag = $homeFlag;
        L.b0_2 homeState = $homeState;
        L.b0_2 searchState = $searchState;
        // Jumping to handled clears the command at the end. Leaving the switch normally skips to
        // the gated section. Jumping to updatePage runs the update-page step first.
        handled: {
            controlCommand: {
                updatePage: {
                    // Commands that are handled regardless of the startup and sign-in state.
                    switch (hashCode) {
                        case -2144292568:
                            // This runs only while no user is signed in. Once signed in, the
                            // action goes on to the gated section, which has no case for it and
                            // reports it as unknown.
                            if (!action.equals("auth-register") || (UserDto) userState.getValue() != null) {
                                break;
                            }
                            homeFlag.setValue("register");
                            break handled;
                        case -2030292946:
                            if (!action.equals("update-open-page")) {
                                break;
                            }
                            break updatePage;
                        case -854680397:
                            if (!action.equals("update-view-page")) {
                                break;
                            }
                            break updatePage;
                        case -513897529:
                            if (!action.equals("external-network-retry")) {
                                break;
                            }
                            // The retry is started only while the network state is
                            // ExternalNetworkRequired. In any other state the action goes on to
                            // the gated section.
                            if ((AccessDtoSerializer) networkState.getValue() == AccessDtoSerializer.ExternalNetworkRequired) {
                                L.b0_2 networkBusy = this.$networkBusy;
                                // If a retry is already busy, the command is cleared without
                                // starting a second one.
                                if ((Boolean) networkBusy.getValue()) {
                                    break handled;
                                }
                                L.b0_2 networkRetryFlag = this.$networkRetryFlag;
                                D2.E_2.t(scope, null, null, new ExternalNetworkRetryLambda(navController, networkBusy,
                                        networkRetryFlag, userState, networkState, null), 3);
                                break handled;
                            }
                            break;
                        case -506669453:
                            if (!action.equals("user-patreon")) {
                                break;
                            }
                            // user-patreon and auth-patreon make the same call with the same
                            // arguments.
                            AppConstants.startPatreonAuth(navigator, scope, pageState, userState, loginState, homeState,
                                    $detailState, $detailFlag, navController, searchState);
                            break handled;
                        case -174266536:
                            {
                                // This counts only while startup is not ready and a retry is
                                // allowed. Otherwise the action goes on to the gated section.
                                if (!action.equals("startup-retry") || (Boolean) readyFlag.getValue()
                                        || !(Boolean) this.$retryAllowed.getValue()) {
                                    break;
                                }
                                L.f0_2 retryCount = this.$retryCount;
                                // Each accepted command adds one, for example 2 becomes 3.
                                retryCount.g(retryCount.f() + 1);
                                break handled;
                            }
                        case -145319088:
                            if (!action.equals("auth-patreon")) {
                                break;
                            }
                            AppConstants.startPatreonAuth(navigator, scope, pageState, userState, loginState, homeState,
                                    $detailState, $detailFlag, navController, searchState);
                            break handled;
                        case 707290431:
                            // Acts only when A2.q_2.r0 is false for searchState; otherwise the
                            // action goes on to the gated section.
                            if (!action.equals("patreon-back") || A2.q_2.r0((String) searchState.getValue())) {
                                break;
                            }
                            searchState.setValue("");
                            AppConstants.setFlag(homeState, false);
                            break handled;
                        case 707402102:
                            {
                                if (!action.equals("patreon-exit") || A2.q_2.r0((String) searchState.getValue())) {
                                    break;
                                }
                                searchState.setValue("");
                                AppConstants.setFlag(homeState, false);
                                // The login state is reset before looking up the Activity, so it
                                // is reset even when no Activity is found.
                                AppConstants.resetLoginState(context, navigator, navHistory, navBack, userState, pageState,
                                        currentPage, loginState, patreonState, patreonPending, patreonFlag);
                                Activity activity = AppConstants.findActivity(context);
                                if (activity == null) {
                                    break handled;
                                }
                                activity.finishAndRemoveTask();
                                break handled;
                            }
                        case 898295052:
                            {
                                if (!action.equals("update-download")) {
                                    break;
                                }
                                UpdateInfo updateInfo = (UpdateInfo) downloadState.getValue();
                                // With no UpdateInfo the action goes on to the gated section. With
                                // one, the command is cleared and the method returns at once,
                                // which has the same effect as handled.
                                if (updateInfo != null) {
                                    L.b0_2 downloadProgress = this.$downloadProgress;
                                    L.b0_2 downloadError = this.$downloadError;
                                    D2.E_2.t(scope, null, null,
                                            new UpdateDownloadLambda(updateInfo, downloadProgress, downloadError, context, null), 3);
                                    commandState.setValue(null);
                                    return unit;
                                }
                                break;
                            }
                        case 899351300:
                            // Acts only while no user is signed in, and clears the command
                            // directly.
                            if (!action.equals("auth-login") || (UserDto) userState.getValue() != null) {
                                break;
                            }
                            homeFlag.setValue("login");
                            commandState.setValue(null);
                            return unit;
                        case 1645621279:
                            {
                                // Acts only in the ExternalNetworkRequired state. The command is
                                // cleared whether or not an Activity is found to finish.
                                if (!action.equals("external-network-exit")
                                        || (AccessDtoSerializer) networkState.getValue() != AccessDtoSerializer.ExternalNetworkRequired) {
                                    break;
                                }
                                AppConstants.resetLoginState(context, navigator, navHistory, navBack, userState, pageState,
                                        currentPage, loginState, patreonState, patreonPending, patreonFlag);
                                Activity activity = AppConstants.findActivity(context);
                                if (activity == null) {
                                    commandState.setValue(null);
                                    return unit;
                                }
                                activity.finishAndRemoveTask();
                                commandState.setValue(null);
                                return unit;
                            }
                        default:
                            break;
                    }
                    // Actions that no case above accepted continue to the gated section below.
                    break controlCommand;
                }
                // update-open-page and update-view-page open pageUrl only when an UpdateInfo is
                // present. Otherwise they fall to the gated section and are reported as unknown.
                UpdateInfo updateInfo = (UpdateInfo) downloadState.getValue();
                if (updateInfo != null) {
                    AppConstants.openUrl(context, updateInfo.pageUrl);
                    break handled;
                }
            }
            // Remaining commands wait until startup is done, a user is signed in and the network state is idle.
            if ((Boolean) readyFlag.getValue() && (UserDto) userState.getValue() != null
                    && (AccessDtoSerializer) networkState.getValue() == AccessDtoSerializer.Idle) {
                Log.i("AppControl", "Applying code-control command: " + command);
                // The same rule as the first switch applies: the hash picks a case and equals
                // confirms it.
                int commandHashCode = action.hashCode();
                L.f0_2 commandIndex = $commandIndex;
                L.b0_2 currentPageTarget = this.$currentPage;
                L.b0_2 messageState = this.$pageState;
                int postId = command.postId;
                // Jumping to applied or finished both reach the clear below. download, logout and
                // tabNavigation each run their shared code after the switch.
                finished: {
                    applied: {
                        L.P0_2 downloadUserState;
                        download: {
                            logout: {
                                tabNavigation: {
                                    L.b0_2 homeTarget;
                                    switch (commandHashCode) {
                                        case -2068588361:
                                            // Every path that jumps to download must assign
                                            // downloadUserState first, or Java's
                                            // definite-assignment rule rejects the read after the
                                            // switch.
                                            downloadUserState = userState;
                                            if (!action.equals("parsed-download-confirm")) {
                                                break;
                                            }
                                            break download;
                                        case -2042898394:
                                            if (!action.equals("home-filter")) {
                                                break;
                                            }
                                            // All home-* actions keep the whole command in
                                            // $homeCommand, then route to the "home" tab.
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case -1880776285:
                                            downloadUserState = userState;
                                            if (!action.equals("parsed-download-cancel")) {
                                                break;
                                            }
                                            break download;
                                        case -1835454496:
                                            downloadUserState = userState;
                                            if (!action.equals("copy-download")) {
                                                break;
                                            }
                                            break download;
                                        case -1780889140:
                                            if (!action.equals("user-logout")) {
                                                break;
                                            }
                                            break logout;
                                        case -1674743210:
                                            if (!action.equals("home-search")) {
                                                break;
                                            }
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case -1554579560:
                                            downloadUserState = userState;
                                            if (!action.equals("detail-favorite")) {
                                                break;
                                            }
                                            break download;
                                        case -1335224239:
                                            if (!action.equals("detail")) {
                                                break;
                                            }
                                            // Opens the detail page for postId.
                                            AppConstants.resetDetailState(commandIndex, navBack, currentPageTarget, messageState, postId);
                                            break applied;
                                        case -1177551228:
                                            downloadUserState = userState;
                                            if (!action.equals("detail-download")) {
                                                break;
                                            }
                                            break download;
                                        case -907689876:
                                            {
                                                if (!action.equals("screen")) {
                                                    break;
                                                }
                                                String target = command.target;
                                                // The target goes through A2.q_2.A0 with "cc-" and
                                                // then normalizeScreenName. The raw target is kept
                                                // for the message below.
                                                String screen = AppConstants.normalizeScreenName(A2.q_2.A0(target, "cc-"));
                                                // Map screen aliases to tab routes.
                                                String tab;
                                                // Several aliases share one tab. For example
                                                // "nav-games" and "game-list" give "games", and
                                                // "profile-tab" gives "user", not "profile".
                                                switch (screen) {
                                                    case "favorites":
                                                        tab = "favs";
                                                        break;
                                                    case "nav-download":
                                                        tab = "download";
                                                        break;
                                                    case "nav-games":
                                                        tab = "games";
                                                        break;
                                                    case "comments":
                                                        tab = "comments";
                                                        break;
                                                    case "user-comments":
                                                        tab = "comments";
                                                        break;
                                                    case "profile":
                                                        tab = "profile";
                                                        break;
                                                    case "user-profile":
                                                        tab = "profile";
                                                        break;
                                                    case "vpn":
                                                        tab = "vpn";
                                                        break;
                                                    case "favs":
                                                        tab = "favs";
                                                        break;
                                                    case "home":
                                                        tab = "home";
                                                        break;
                                                    case "user":
                                                        tab = "user";
                                                        break;
                                                    case "games":
                                                        tab = "games";
                                                        break;
                                                    case "profile-tab":
                                                        tab = "user";
                                                        break;
                                                    case "favourites":
                                                        tab = "favs";
                                                        break;
                                                    case "game-list":
                                                        tab = "games";
                                                        break;
                                                    case "user-favorites":
                                                        tab = "favs";
                                                        break;
                                                    case "download-tab":
                                                        tab = "download";
                                                        break;
                                                    case "downloads":
                                                        tab = "download";
                                                        break;
                                                    case "download":
                                                        tab = "download";
                                                        break;
                                                    case "nav-vpn":
                                                        tab = "vpn";
                                                        break;
                                                    case "nav-home":
                                                        tab = "home";
                                                        break;
                                                    case "nav-user":
                                                        tab = "user";
                                                        break;
                                                    default:
                                                        tab = "";
                                                        break;
                                                }
                                                // An unmatched screen leaves tab at its default. The
                                                // page is changed only when A2.q_2.r0(tab) is false.
                                                if (!A2.q_2.r0(tab)) {
                                                    L.b0_2 tabTarget = this.$currentPage;
                                                    AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, tab);
                                                    break applied;
                                                }
                                                // The message shows the target as it arrived, not
                                                // the normalized name.
                                                messageState.setValue("\u672a\u77e5 code-control \u9875\u9762\uff1a" + target);
                                                break applied;
                                            }
                                        case -889713623:
                                            if (!action.equals("parsed-download-entry")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case -887022871:
                                            if (!action.equals("home-layout-toggle")) {
                                                break;
                                            }
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case -807502151:
                                            if (!action.equals("home-content-cutoff-footer")) {
                                                break;
                                            }
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case -721539504:
                                            if (!action.equals("parsed-download-back")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case -602415628:
                                            if (!action.equals("comments")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case -373454410:
                                            {
                                                if (!action.equals("user-comments")) {
                                                    break;
                                                }
                                                L.b0_2 tabTarget = this.$currentPage;
                                                AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, "comments");
                                                break applied;
                                            }
                                        case -315755895:
                                            if (!action.equals("home-search-button")) {
                                                break;
                                            }
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case -309425751:
                                            if (!action.equals("profile")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case -24945241:
                                            {
                                                if (!action.equals("user-profile")) {
                                                    break;
                                                }
                                                L.b0_2 tabTarget = this.$currentPage;
                                                AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, "profile");
                                                break applied;
                                            }
                                        case 116980:
                                            if (!action.equals("vpn")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 3015911:
                                            if (!action.equals("back")) {
                                                break;
                                            }
                                            // back is left to resolveTargetTab and does not go
                                            // through applyMemberGate.
                                            AppConstants.resolveTargetTab(messageState, navBack, currentPageTarget);
                                            break applied;
                                        case 3135672:
                                            if (!action.equals("favs")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 3208415:
                                            if (!action.equals("home")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 3599307:
                                            if (!action.equals("user")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 98120385:
                                            if (!action.equals("games")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 315911534:
                                            if (!action.equals("parsed-download-entry-open")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case 1017591509:
                                            {
                                                if (!action.equals("user-favorites")) {
                                                    break;
                                                }
                                                L.b0_2 tabTarget = this.$currentPage;
                                                AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, "favs");
                                                break applied;
                                            }
                                        case 1107917008:
                                            if (!action.equals("download-tab")) {
                                                break;
                                            }
                                            break tabNavigation;
                                        case 1192002148:
                                            if (!action.equals("parsed-download-entry-check")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case 1403102900:
                                            if (!action.equals("app-download")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case 1427818632:
                                            if (!action.equals("download")) {
                                                break;
                                            }
                                            downloadUserState = userState;
                                            break download;
                                        case 1925203054:
                                            if (!action.equals("home-load-more")) {
                                                break;
                                            }
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, homeTarget, "home");
                                            break applied;
                                        case 1986819630:
                                            if (!action.equals("profile-logout")) {
                                                break;
                                            }
                                            break logout;
                                        default:
                                            break;
                                    }
                                    // Any action not accepted above is reported by name and then
                                    // cleared like a handled one.
                                    messageState.setValue("\u672a\u77e5 code-control\uff1a".concat(action));
                                    break applied;
                                }
                                // The action name is used as the tab name, with one exception:
                                // "favs" stays "favs", but "download-tab" becomes "download".
                                String tabName = action.equals("download-tab") ? "download" : action;
                                L.b0_2 tabTarget = this.$currentPage;
                                AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, tabName);
                                break applied;
                            }
                            L.b0_2 logoutPatreonState = this.$patreonState;
                            L.b0_2 logoutPatreonPending = this.$patreonPending;
                            Context logoutContext = this.$context;
                            L.b0_2 logoutPageState = this.$pageState;
                            L.b0_2 logoutCurrentPage = this.$currentPage;
                            L.b0_2 logoutLoginState = this.$loginState;
                            L.b0_2 logoutPatreonFlag = $patreonFlag;
                            // user-logout and profile-logout both pass the logout work to D2.E_2.t
                            // as a LogoutLambda.
                            LogoutLambda logoutTask = new LogoutLambda(navController, navigator, logoutContext, navHistory,
                                    navBack, userState, logoutPageState, logoutCurrentPage, logoutLoginState,
                                    logoutPatreonState, logoutPatreonPending, logoutPatreonFlag, null);
                            D2.E_2.t(this.$scope, null, null, logoutTask, 3);
                            break finished;
                        }
                        // Only app-download checks the user here. A user who is missing or fails
                        // hasPremiumAccess gets a message instead of a pending download.
                        if (action.equals("app-download")) {
                            UserDto user = (UserDto) downloadUserState.getValue();
                            if (user == null || !AppConstants.hasPremiumAccess(user)) {
                                // A postId of 0 or below skips the detail step; for example,
                                // postId 12 opens detail 12 before the message is set.
                                if (postId > 0) {
                                    AppConstants.resetDetailState(commandIndex, navBack, currentPageTarget, messageState, postId);
                                }
                                messageState.setValue("App \u4e0b\u8f7d\u4e3a\u4f1a\u5458\u4e13\u5c5e");
                                break applied;
                            }
                        }
                        // The other download actions are not run here. The command is kept in
                        // $pendingCommand, and the detail page is opened as well when postId is
                        // positive.
                        $pendingCommand.setValue(command);
                        if (postId > 0) {
                            AppConstants.resetDetailState(commandIndex, navBack, currentPageTarget, messageState, postId);
                        }
                    }
                }
                // Every command that passed the gate is cleared here, whatever path it took.
                commandState.setValue(null);
            }
            // Reached when a gate fails: commandState still holds the command, because this path
            // skips the clear.
            return unit;
        }
        commandState.setValue(null);
        return unit;
    }
}
