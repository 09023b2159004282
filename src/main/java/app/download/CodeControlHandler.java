/*
 * Applies one code-control command held in commandState to the app's Compose state, as the body of
 * a coroutine. invokeSuspend reads the command and dispatches on its action in two passes. The
 * first pass covers actions that work before startup or sign-in: auth, update, external network,
 * startup retry and search exit. The second pass runs only while readyFlag is true, a user is set
 * and networkState is Idle, and covers navigation, home, detail, download and logout actions. A
 * handled command is cleared by writing null to commandState. Longer work is started with
 * BuildersKt.launch on $scope and is not awaited.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import app.api.PatreonAuthClient;
import app.api.SessionStore;

import com.fenrotix.game.data.UserDto;

import java.util.List;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

/**
 * Captures every state holder the handler touches. create copies all of them into a fresh instance
 * for each run, and invoke runs that instance's invokeSuspend straight through.
 */
public final class CodeControlHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Scope for every coroutine started here: the external-network retry, the update download and
     * the logout task. It is also handed to startPatreonAuth.
     */
    public final CoroutineScope $scope;
    /**
     * Holds the pending CodeControlCommand, and null means nothing to do. Writing null back is the
     * only way a command is marked consumed, so any path that returns without it leaves the
     * command pending.
     */
    public final MutableState $commandState;
    public final Context $context;
    /**
     * Boolean startup flag. startup-retry acts only while it is false, and the gated pass runs
     * only while it is true.
     */
    public final MutableState $readyFlag;
    /**
     * startup-retry is handled only while this is true. Otherwise the action goes on to the gated
     * pass.
     */
    public final MutableState $retryAllowed;
    /**
     * Counter raised by startup-retry. Each accepted retry adds exactly one, e.g. 2 becomes 3.
     */
    public final MutableIntState $retryCount;
    /**
     * Holds an UpdateInfo or null. update-download, update-open-page and update-view-page act only
     * when it is non-null.
     */
    public final MutableState $downloadState;
    public final MutableState $downloadProgress;
    public final MutableState $downloadError;
    /**
     * AccessState value. ExternalNetworkRequired enables the two external-network actions, and
     * Idle is required for the gated pass.
     */
    public final MutableState $networkState;
    /**
     * Boolean read by external-network-retry. While it is true, a retry request is cleared without
     * launching another one.
     */
    public final MutableState $networkBusy;
    /**
     * Passed on to ExternalNetworkRetryLambda, startPatreonAuth and LogoutLambda. This class makes
     * no calls on it directly.
     */
    public final PatreonAuthClient $navController;
    public final MutableState $networkRetryFlag;
    /**
     * Holds the signed-in UserDto or null. auth-login and auth-register act only while it is null,
     * and the gated pass only while it is non-null.
     */
    public final MutableState $userState;
    /**
     * Passed on to startPatreonAuth, resetLoginState and LogoutLambda, never called here.
     */
    public final SessionStore $navigator;
    public final MutableState $navHistory;
    public final MutableState $navBack;
    /**
     * In the gated pass this same holder is used as messageState. Unknown actions and the
     * app-download refusal write their text into it, and it is also given to applyMemberGate,
     * resetDetailState and resolveTargetTab.
     */
    public final MutableState $pageState;
    public final MutableState $currentPage;
    public final MutableState $loginState;
    public final MutableState $patreonState;
    public final MutableState $patreonPending;
    public final MutableState $patreonFlag;
    /**
     * Receives the text register or login from auth-register and auth-login.
     */
    public final MutableState $homeFlag;
    /**
     * patreon-back and patreon-exit pass it to AppConstants.setFlag with false.
     */
    public final MutableState $homeState;
    public final MutableState $detailState;
    public final MutableState $detailFlag;
    /**
     * String tested by patreon-back and patreon-exit. They act only when it is not blank, and then
     * reset it to an empty string.
     */
    public final MutableState $searchState;
    /**
     * Passed to resetDetailState for detail and for download actions that carry a positive postId.
     */
    public final MutableIntState $commandIndex;
    /**
     * Receives the whole command for download-family actions that pass the app-download check.
     * This class does nothing further with it.
     */
    public final MutableState $pendingCommand;
    /**
     * Receives the whole command for each home-* action before the home tab is requested.
     */
    public final MutableState $homeCommand;

    /**
     * Stores each reference as given. create must pass them back in this same order, or holders
     * would be swapped between fields.
     */
    public CodeControlHandler(CoroutineScope scope, MutableState commandState, Context context, MutableState readyFlag,
            MutableState retryAllowed, MutableIntState retryCount, MutableState downloadState, MutableState downloadProgress,
            MutableState downloadError, MutableState networkState, MutableState networkBusy, PatreonAuthClient navController,
            MutableState networkRetryFlag, MutableState userState, SessionStore navigator, MutableState navHistory, MutableState navBack,
            MutableState pageState, MutableState currentPage, MutableState loginState, MutableState patreonState, MutableState patreonPending,
            MutableState patreonFlag, MutableState homeFlag, MutableState homeState, MutableState detailState, MutableState detailFlag,
            MutableState searchState, MutableIntState commandIndex, MutableState pendingCommand, MutableState homeCommand,
            Continuation completion) {
        // Arity 2 matches the two arguments invoke receives: the scope and the continuation.
        super(2, completion);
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
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        MutableState pendingCommand = $pendingCommand;
        MutableState homeCommand = $homeCommand;
        return new CodeControlHandler($scope, $commandState, $context, $readyFlag, $retryAllowed, $retryCount,
                $downloadState, $downloadProgress, $downloadError, $networkState, this.$networkBusy, $navController,
                $networkRetryFlag, $userState, $navigator, $navHistory, $navBack, $pageState, $currentPage,
                $loginState, $patreonState, $patreonPending, $patreonFlag, $homeFlag, $homeState, $detailState,
                $detailFlag, $searchState, $commandIndex, pendingCommand, homeCommand, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CodeControlHandler handler = (CodeControlHandler) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        handler.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the resumed result carries a failure. With the Unit passed from invoke it
        // does nothing.
        ResultKt.throwOnFailure(result);
        List pixelDrainHosts = AppConstants.pixelDrainHosts;
        MutableState commandState = $commandState;
        CodeControlCommand command = (CodeControlCommand) commandState.getValue();
        Unit unit = Unit.INSTANCE;
        // With no command pending, the method returns without touching any state.
        if (command == null) {
            return unit;
        }
        // action is used without a null check, so a command whose action is null throws
        // NullPointerException at hashCode.
        String action = command.action;
        // Dispatch is by hashCode first, and each case then checks equals. An action whose hash
        // only collides with a listed one therefore leaves the switch and is treated as unmatched.
        int hashCode = action.hashCode();
        MutableState networkState = this.$networkState;
        State readyFlag = this.$readyFlag;
        State downloadState = this.$downloadState;
        PatreonAuthClient navController = this.$navController;
        MutableState userState = this.$userState;
        SessionStore navigator = this.$navigator;
        MutableState navHistory = this.$navHistory;
        MutableState navBack = this.$navBack;
        Context context = this.$context;
        CoroutineScope scope = this.$scope;
        MutableState pageState = this.$pageState;
        MutableState currentPage = this.$currentPage;
        MutableState loginState = this.$loginState;
        MutableState patreonState = this.$patreonState;
        MutableState patreonPending = this.$patreonPending;
        MutableState patreonFlag = $patreonFlag;
        MutableState homeFlag = $homeFlag;
        MutableState homeState = $homeState;
        MutableState searchState = $searchState;
        // Breaking out of handled reaches the final setValue(null), so those commands are
        // consumed. updatePage sends the two update page actions to the block after the switch,
        // and break controlCommand sends every other action to the gated pass.
        handled: {
            controlCommand: {
                updatePage: {
                    // Commands that are handled regardless of the startup and sign-in state.
                    switch (hashCode) {
                        case -2144292568:
                            // auth-register acts only when no user is set. With a signed-in user
                            // it drops to the gated pass, whose switch has no such case, so it
                            // ends as an unknown-action message.
                            if (!action.equals("auth-register") || (UserDto) userState.getValue() != null) {
                                break;
                            }
                            homeFlag.setValue("register");
                            break handled;
                        case -2030292946:
                            // Both update page actions leave through updatePage so they share the
                            // openLink step after the switch.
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
                            // The retry is handled only while external network access is required.
                            // In any other access state the action goes on to the gated pass.
                            if ((AccessState) networkState.getValue() == AccessState.ExternalNetworkRequired) {
                                MutableState networkBusy = this.$networkBusy;
                                // A retry that arrives while one is marked busy is consumed
                                // without starting a second.
                                if ((Boolean) networkBusy.getValue()) {
                                    break handled;
                                }
                                MutableState networkRetryFlag = this.$networkRetryFlag;
                                // The retry runs in its own coroutine on scope, so this handler
                                // clears the command at once instead of waiting for the outcome.
                                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ExternalNetworkRetryLambda(navController, networkBusy,
                                        networkRetryFlag, userState, networkState));
                                break handled;
                            }
                            break;
                        case -506669453:
                            if (!action.equals("user-patreon")) {
                                break;
                            }
                            // user-patreon and auth-patreon start the same sign-in flow with the
                            // same arguments. Neither checks userState first, so both act even
                            // with a user already signed in.
                            AuthStateKt.startPatreonAuth(navigator, scope, pageState, userState, loginState, homeState,
                                    $detailState, $detailFlag, navController, searchState);
                            break handled;
                        case -174266536:
                            {
                                // startup-retry acts only before startup is ready and while
                                // retries are allowed. Raising retryCount is its whole effect
                                // here, e.g. 0 becomes 1.
                                if (!action.equals("startup-retry") || (Boolean) readyFlag.getValue()
                                        || !(Boolean) this.$retryAllowed.getValue()) {
                                    break;
                                }
                                MutableIntState retryCount = this.$retryCount;
                                retryCount.setIntValue(retryCount.getIntValue() + 1);
                                break handled;
                            }
                        case -145319088:
                            if (!action.equals("auth-patreon")) {
                                break;
                            }
                            AuthStateKt.startPatreonAuth(navigator, scope, pageState, userState, loginState, homeState,
                                    $detailState, $detailFlag, navController, searchState);
                            break handled;
                        case 707290431:
                            // Acts only when isBlank is false for searchState; otherwise the
                            // action goes on to the gated section.
                            if (!action.equals("patreon-back") || StringsKt.isBlank((String) searchState.getValue())) {
                                break;
                            }
                            // searchState is cleared before setFlag, so a second patreon-back
                            // finds it blank and falls to the gated pass, where it has no case.
                            searchState.setValue("");
                            AppConstants.setFlag(homeState, false);
                            break handled;
                        case 707402102:
                            {
                                if (!action.equals("patreon-exit") || StringsKt.isBlank((String) searchState.getValue())) {
                                    break;
                                }
                                searchState.setValue("");
                                AppConstants.setFlag(homeState, false);
                                // patreon-exit goes further than patreon-back: it resets the login
                                // state, then ends the task if an Activity can be found from
                                // context. Without an Activity, only the resets happen.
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
                                // With no UpdateInfo the action falls through to the gated pass.
                                // With one, the download runs in its own coroutine, and this path
                                // clears the command and returns directly, which ends the same way
                                // as break handled.
                                UpdateInfo updateInfo = (UpdateInfo) downloadState.getValue();
                                if (updateInfo != null) {
                                    MutableState downloadProgress = this.$downloadProgress;
                                    MutableState downloadError = this.$downloadError;
                                    BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                            new UpdateDownloadLambda(updateInfo, downloadProgress, downloadError, context));
                                    commandState.setValue(null);
                                    return unit;
                                }
                                break;
                            }
                        case 899351300:
                            // auth-login mirrors auth-register but clears the command and returns
                            // inline. A signed-in user sends it to the gated pass.
                            if (!action.equals("auth-login") || (UserDto) userState.getValue() != null) {
                                break;
                            }
                            homeFlag.setValue("login");
                            commandState.setValue(null);
                            return unit;
                        case 1645621279:
                            {
                                // external-network-exit acts only in the ExternalNetworkRequired
                                // state. It resets login state before ending the task and clears
                                // the command whether or not an Activity is found.
                                if (!action.equals("external-network-exit")
                                        || (AccessState) networkState.getValue() != AccessState.ExternalNetworkRequired) {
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
                    // Every action not consumed above skips the update page step and goes to the
                    // gated pass, including matched cases whose conditions failed.
                    break controlCommand;
                }
                // With an update known, both page actions open updateInfo.pageUrl. With none, they
                // leave this block for the gated pass, where they have no case and produce an
                // unknown-action message once the gate is open.
                UpdateInfo updateInfo = (UpdateInfo) downloadState.getValue();
                if (updateInfo != null) {
                    AppConstants.openLink(context, updateInfo.pageUrl);
                    break handled;
                }
            }
            // Remaining commands wait until startup is done, a user is signed in and the network state is idle.
            if ((Boolean) readyFlag.getValue() && (UserDto) userState.getValue() != null
                    && (AccessState) networkState.getValue() == AccessState.Idle) {
                // Only commands that pass the gate are logged, with the command's string form
                // appended.
                Log.i("AppControl", "Applying code-control command: " + command);
                // The second dispatch uses the same pattern: hashCode selects a case, and equals
                // confirms it.
                int commandHashCode = action.hashCode();
                MutableIntState commandIndex = $commandIndex;
                MutableState currentPageTarget = this.$currentPage;
                MutableState messageState = this.$pageState;
                // postId comes from the command. Download actions reset the detail view to that
                // post only when it is above 0, while detail passes it on unconditionally.
                int postId = command.postId;
                // Both finished and applied lead to the single setValue(null) after them, so every
                // gated action is consumed. download, logout and tabNavigation each route a group
                // of cases to their shared code below the switch.
                finished: {
                    applied: {
                        // Every case that breaks to download sets this to userState first, so the
                        // premium check below reads the signed-in user.
                        State downloadUserState;
                        download: {
                            logout: {
                                tabNavigation: {
                                    MutableState homeTarget;
                                    switch (commandHashCode) {
                                        case -2068588361:
                                            downloadUserState = userState;
                                            if (!action.equals("parsed-download-confirm")) {
                                                break;
                                            }
                                            break download;
                                        case -2042898394:
                                            if (!action.equals("home-filter")) {
                                                break;
                                            }
                                            // Each of the six home-* actions stores the whole
                                            // command in homeCommand and then asks applyMemberGate
                                            // for the home tab. The stored command is what carries
                                            // the action's details onward.
                                            $homeCommand.setValue(command);
                                            homeTarget = this.$currentPage;
                                            // This class never writes currentPage itself. Any tab
                                            // change, including one refused for a non-member, is
                                            // left to applyMemberGate, which receives the tab name
                                            // together with the navigation holders.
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
                                            // detail opens the post named by postId through
                                            // resetDetailState without checking postId, so a value
                                            // of 0 is passed on as is.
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
                                                // The target goes through removePrefix with "cc-" and
                                                // then normalizeScreenName. The raw target is kept
                                                // for the message below.
                                                String screen = AppConstants.normalizeScreenName(StringsKt.removePrefix(target, "cc-"));
                                                // Map screen aliases to tab routes.
                                                String tab;
                                                // The alias table maps several names onto one tab.
                                                // For example, favorites, favourites and
                                                // user-favorites all give favs, while profile-tab
                                                // gives user, not profile.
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
                                                // page is changed only when StringsKt.isBlank(tab) is false.
                                                if (!StringsKt.isBlank(tab)) {
                                                    MutableState tabTarget = this.$currentPage;
                                                    // A matched screen follows the same applyMemberGate
                                                    // path as the direct tab actions.
                                                    AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, tab);
                                                    break applied;
                                                }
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
                                                // The user-prefixed actions map to fixed tabs:
                                                // comments, profile or favs. They do not go through
                                                // tabNavigation, which would pass the action text
                                                // itself on as the tab name.
                                                if (!action.equals("user-comments")) {
                                                    break;
                                                }
                                                MutableState tabTarget = this.$currentPage;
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
                                                MutableState tabTarget = this.$currentPage;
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
                                            // back only hands messageState, navBack and
                                            // currentPage to resolveTargetTab. It uses neither
                                            // navHistory nor the member gate.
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
                                                MutableState tabTarget = this.$currentPage;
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
                                    // Any action with no case here, including first-pass actions
                                    // whose conditions failed, writes a fixed text followed by the
                                    // action into messageState and is still cleared.
                                    messageState.setValue("\u672a\u77e5 code-control\uff1a".concat(action));
                                    break applied;
                                }
                                // The action itself becomes the tab name, except download-tab,
                                // which becomes download. For example, games requests games and
                                // download-tab requests download.
                                String tabName = action.equals("download-tab") ? "download" : action;
                                MutableState tabTarget = this.$currentPage;
                                AppConstants.applyMemberGate(navHistory, userState, this.$pageState, navBack, tabTarget, tabName);
                                break applied;
                            }
                            MutableState logoutPatreonState = this.$patreonState;
                            MutableState logoutPatreonPending = this.$patreonPending;
                            Context logoutContext = this.$context;
                            MutableState logoutPageState = this.$pageState;
                            MutableState logoutCurrentPage = this.$currentPage;
                            MutableState logoutLoginState = this.$loginState;
                            MutableState logoutPatreonFlag = $patreonFlag;
                            // user-logout and profile-logout both pass the logout work to launch
                            // as a LogoutLambda.
                            LogoutLambda logoutTask = new LogoutLambda(navController, navigator, logoutContext, navHistory,
                                    navBack, userState, logoutPageState, logoutCurrentPage, logoutLoginState,
                                    logoutPatreonState, logoutPatreonPending, logoutPatreonFlag);
                            // The logout coroutine is only launched here. The command is cleared
                            // at once through finished, before logout completes.
                            BuildersKt.launch(this.$scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, logoutTask);
                            break finished;
                        }
                        // Of the download-family actions, only app-download is limited to premium
                        // users. A missing user, or one failing hasPremiumAccess, is refused with
                        // a message, but the detail view still moves to postId first when postId
                        // is above 0.
                        if (action.equals("app-download")) {
                            UserDto user = (UserDto) downloadUserState.getValue();
                            if (user == null || !AppConstants.hasPremiumAccess(user)) {
                                if (postId > 0) {
                                    AppConstants.resetDetailState(commandIndex, navBack, currentPageTarget, messageState, postId);
                                }
                                messageState.setValue("App \u4e0b\u8f7d\u4e3a\u4f1a\u5458\u4e13\u5c5e");
                                break applied;
                            }
                        }
                        // An allowed download action is stored whole in pendingCommand. For
                        // example, postId 12 also resets the detail view to post 12, while postId
                        // 0 skips resetDetailState.
                        $pendingCommand.setValue(command);
                        if (postId > 0) {
                            AppConstants.resetDetailState(commandIndex, navBack, currentPageTarget, messageState, postId);
                        }
                    }
                }
                // Reached by every break applied and break finished, so once the gate is open each
                // command is consumed exactly once, whether it was handled or unknown.
                commandState.setValue(null);
            }
            return unit;
        }
        // Reached by every break handled from the first pass.
        commandState.setValue(null);
        return unit;
    }
}
