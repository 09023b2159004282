package app.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.VpnKey
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import app.api.PatreonAuthClient
import app.api.SessionStore
import app.ralsavo.clientInfo
import app.theme.AppColors
import com.fenrotix.game.MainActivity
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

/** MainActivity's whole content: the app's theme around [AppRoot]. */
@Composable
fun MainScreen(client: PatreonAuthClient, sessionStore: SessionStore, activity: MainActivity) {
    AppColors.AppTheme { AppRoot(client, sessionStore, activity.pendingUri) }
}

// Tabs of the bottom bar; their keys are the routes (the code control's "nav-games" names the games tab)
private val mainTabs = listOf(
    "home" to "首页", "download" to "下载", "games" to "游戏", "vpn" to "VPN", "user" to "我的",
)
private val tabIcons = mapOf<String, ImageVector>(
    "home" to Icons.Rounded.Home, "download" to Icons.Rounded.Download, "games" to Icons.Rounded.SportsEsports,
    "vpn" to Icons.Rounded.VpnKey, "user" to Icons.Rounded.Person,
)

// Routes that show an account's own data; signed out, they show the sign-in card instead
private val userRoutes = setOf("detail", "comments", "profile", "user", "download", "favs")

/**
 * The app's screens under one scaffold: the top bar with the back button, the bottom tabs, and the
 * route's screen from [FeedTabContent]. Signed out, the routes that need an account show the sign-in
 * card. Links that reach the activity arrive in [pendingUri].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot(client: PatreonAuthClient, session: SessionStore, pendingUri: MutableState<Uri?>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val tabRoute = remember { mutableStateOf("home") }
    val selectedPostId = remember { mutableIntStateOf(0) }
    val previousRoute = remember { mutableStateOf<String?>(null) }
    val backStack = remember { mutableStateOf(emptyList<String>()) }
    val feedState = remember { mutableStateOf(FeedState()) }
    val searchVisible = remember { mutableStateOf(false) }
    val gridLayout = remember { mutableStateOf(false) }
    val homeNotice = remember { mutableStateOf<Notice?>(null) }
    val user = remember { mutableStateOf<UserDto?>(null) }
    val vpnEnabled = remember { mutableStateOf(true) }
    val token = remember { mutableStateOf(session.getToken()) }
    val loginError = remember { mutableStateOf("") }
    val postsCache = remember { mutableStateOf<Any?>(null) }
    val commentsCache = remember { mutableStateOf<Any?>(null) }
    val detailCache = remember { mutableStateOf(emptyMap<Int, DetailScreenCache>()) }
    val detailNotice = remember { mutableStateOf<Notice?>(null) }
    val userStats = remember { mutableStateOf(UserStats()) }
    val isFollowing = remember { mutableStateOf(false) }
    val username = remember { mutableStateOf("") }
    val userRefreshKey = remember { mutableIntStateOf(0) }
    val followTarget = remember { mutableStateOf<Any?>(null) }
    val followers = remember { mutableStateOf<Any?>(null) }
    val following = remember { mutableStateOf<Any?>(null) }
    val followBusy = remember { mutableStateOf(false) }
    val vpnRequest = remember { mutableStateOf<Any?>(null) }
    val gameList = remember { mutableStateOf<List<InstalledGame>?>(null) }
    val gamesResult = remember { mutableStateOf<InstalledGame?>(null) }
    val downloadedGames = remember { mutableStateOf<List<*>>(emptyList<Any>()) }
    val gamesBusy = remember { mutableStateOf(false) }
    val pendingGame = remember { mutableStateOf<Any?>(null) }
    val pendingFolder = remember { mutableStateOf<Any?>(null) }
    val pendingAction = remember { mutableIntStateOf(0) }
    val vpnLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        DownloadActionHandler(context, vpnRequest, 1).invoke(it)
    }
    // Back from a permission page: the request waiting in pendingGame (games) or pendingFolder (saves) goes on
    @Suppress("UNCHECKED_CAST")
    val gamesLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        userRefreshKey.intValue++
        (pendingGame.value as? kotlinx.coroutines.CompletableDeferred<Unit>)?.complete(Unit)
    }
    @Suppress("UNCHECKED_CAST")
    val savesLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        userRefreshKey.intValue++
        (pendingFolder.value as? kotlinx.coroutines.CompletableDeferred<Unit>)?.complete(Unit)
    }
    // The games screens: the installed games (scanned once, LoadCacheTask keeps them) and the permissions
    // they miss, again after each request; once one was asked for, the panel stays with its restart hint
    val gamesShown = tabRoute.value == "games" || tabRoute.value == "saves"
    LaunchedEffect(gamesShown, pendingAction.intValue) {
        if (!gamesShown) return@LaunchedEffect
        @Suppress("UNCHECKED_CAST")
        gameList.value = withContext(Dispatchers.IO) { LoadCacheTask(context).load() as List<InstalledGame> }
        downloadedGames.value = gamePermissionIssues(context)
        gamesBusy.value = downloadedGames.value.isNotEmpty() || pendingAction.intValue > 0
    }
    // Startup, the code-control links and the sign-in states they reach
    val ready = remember { mutableStateOf(false) }
    val retryAllowed = remember { mutableStateOf(false) }
    val retryCount = remember { mutableIntStateOf(0) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val updateBusy = remember { mutableStateOf(false) }
    val updateMessage = remember { mutableStateOf("") }
    val access = remember { mutableStateOf(AccessState.Idle) }
    val networkBusy = remember { mutableStateOf(false) }
    val networkMessage = remember { mutableStateOf("") }
    val creatorUrl = remember { mutableStateOf("") }
    val vpnRunning = remember { mutableStateOf(false) }
    val controlMessage = remember { mutableStateOf("") }
    val pendingControl = remember { mutableStateOf<CodeControlCommand?>(null) }
    val pendingDownload = remember { mutableStateOf<CodeControlCommand?>(null) }
    val homeCommand = remember { mutableStateOf<CodeControlCommand?>(null) }
    val authMode = remember { mutableStateOf("login") }
    val patreonPage = remember { mutableStateOf(false) }
    val patreonUrl = remember { mutableStateOf("") }
    val patreonBusy = remember { mutableStateOf(false) }
    val patreonStatus = remember { mutableStateOf(PatreonAuthStatus.Idle) }
    val patreonPending = remember { mutableStateOf<PatreonPendingExchange?>(null) }
    val authLoading = remember { mutableStateOf(false) }
    val bindingAction = remember { mutableStateOf(false) }
    val deviceSent = remember { mutableStateOf(false) }
    val emailMode = remember { mutableStateOf(false) }
    val deviceCode = remember { mutableStateOf("") }
    val authEmail = remember { mutableStateOf("") }
    val returnLink = remember { mutableStateOf<Uri?>(null) }
    val patreonBinding = remember { mutableStateOf(false) }
    val authProvider = remember { mutableStateOf("") }
    val bindToken = remember { mutableStateOf("") }
    val bindLocalExists = remember { mutableStateOf(false) }
    val bindLocalAccount = remember { mutableStateOf("") }
    // The startup check; each retry runs it again. Once the server answered, the account's
    // membership is checked
    LaunchedEffect(retryCount.intValue) {
        LinkUtils.checkStartupConnectivity(context, client, updateInfo, ready, retryAllowed)
        if (ready.value) access.value = AccessState.Checking
    }
    // Keyed on whether someone is signed in, not on the account: the check itself refreshes the account
    LaunchedEffect(access.value, user.value == null) {
        MembershipCheckCoroutine(context, client, user, access, networkMessage, creatorUrl, vpnRunning).invoke(this)
    }
    LaunchedEffect(user.value) {
        @Suppress("UNCHECKED_CAST")
        NetworkStatusCheck(context, client, user, access, vpnRunning, networkMessage as MutableState<String?>)
    }
    LaunchedEffect(tabRoute.value, user.value) { NavRedirectTask(tabRoute, vpnEnabled, user).invoke() }
    val deviceId = remember { clientInfo(context) }
    // The Patreon sign-in's authorisation page opens in the browser; its return link comes back to the activity
    LaunchedEffect(patreonUrl.value) {
        if (patreonPage.value && patreonUrl.value.isNotBlank()) UriOpenAction(context, patreonUrl.value, 0).invoke()
    }
    // When the account's latest membership expiry passes, the session and user are read again
    LaunchedEffect(user.value?.let(::getLatestExpiry)) { MembershipRefreshJob(user, client)(this) }
    // A sign-in or sign-out changes the session's token; the account's refreshes below follow it
    LaunchedEffect(user.value?.id) {
        token.value = session.getToken()
        // Signed out, the auth card starts again at its login form, not at a finished Patreon sign-in
        if (user.value == null) {
            authMode.value = "login"
            patreonPage.value = false
            patreonPending.value = null
        }
    }
    // The stored session's account, again whenever the user card asks for a refresh
    LaunchedEffect(token.value, userRefreshKey.intValue, ready.value) {
        if (ready.value && token.value.isNotBlank()) {
            // The session's account, which the VPN's traffic reports are bound to
            runCatching { client.fetchStatus().user }.getOrNull()?.let {
                user.value = it
                session.prefs.edit().putInt("account_id", it.id).apply()
            }
        }
    }
    LaunchedEffect(pendingUri.value) {
        handleDeepLink(
            pendingUri, client, deviceId, pendingControl, authLoading, bindingAction, deviceSent, emailMode,
            deviceCode, session, context, loginError, authEmail, user, patreonStatus, patreonPending, returnLink,
            patreonBinding, authProvider, bindToken, bindLocalExists, bindLocalAccount,
        )
    }
    LaunchedEffect(pendingControl.value, ready.value, user.value, access.value) {
        val handler = CodeControlHandler(
            scope, pendingControl, context, ready, retryAllowed, retryCount, updateInfo, updateBusy, updateMessage,
            access, networkBusy, client, networkMessage, user, session, previousRoute, backStack, controlMessage,
            tabRoute, authMode, patreonUrl, patreonPending, patreonBinding, authMode, patreonPage, returnLink,
            patreonBusy, patreonUrl, selectedPostId, pendingDownload, homeCommand, null,
        )
        @Suppress("UNCHECKED_CAST")
        (handler as suspend CoroutineScope.() -> Unit).invoke(this)
    }
    // The feed's commands wait in its state until the home screen takes them
    LaunchedEffect(homeCommand.value) {
        val command = homeCommand.value ?: return@LaunchedEffect
        feedState.value = feedState.value.copy(command = command)
        homeCommand.value = null
    }
    // Signing out empties the route with the other account states: the home tab shows then
    if (tabRoute.value.isEmpty()) tabRoute.value = "home"
    // Dark status bar icons over the light app bar
    DisposableEffect(Unit, effect = StatusBarStyler(context, false))
    val goBack = { back(tabRoute, previousRoute, backStack) }
    BackHandler(backStack.value.isNotEmpty(), goBack)
    // Until the server answered, and while an account must leave the VPN, the splash stands in for the app
    if (!ready.value) {
        val status = if (retryAllowed.value) "本 App 需要科学上网才能访问，请开启科学上网后再使用本 App" else "正在连接服务器"
        AppConstants.showSplashWithRetry(status, !retryAllowed.value, { retryCount.intValue++ }, retryAllowed.value, retryAllowed.value)
        return
    }
    if (access.value == AccessState.ExternalNetworkRequired) {
        val retry = { scope.launch { ExternalNetworkRetryLambda(client, networkBusy, networkMessage, user, access).invoke(this) } }
        AppConstants.showSplashWithRetry(networkMessage.value, networkBusy.value, { retry() }, !networkBusy.value, true)
        return
    }
    val content = FeedTabContent(
        session, context, client, scope, vpnLauncher, gamesLauncher, savesLauncher, tabRoute, selectedPostId,
        previousRoute, backStack, feedState, searchVisible, gridLayout, homeNotice, user, vpnEnabled, token,
        loginError, postsCache, commentsCache, detailCache, detailNotice, userStats, isFollowing, username,
        userRefreshKey, followTarget, followers, following, followBusy, vpnRequest, gameList, gamesResult,
        downloadedGames, gamesBusy, pendingGame, pendingFolder, pendingAction, pendingDownload,
    )
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("芒索斯游戏") },
                navigationIcon = {
                    if (backStack.value.isNotEmpty()) {
                        IconButton(onClick = goBack, modifier = Modifier.testTag("top-back")) {
                            Icon(Icons.AutoMirrored.Rounded.ArrowBack, "返回")
                        }
                    }
                },
                actions = {
                    HomeTopBar(
                        tabRoute.value, { searchVisible.value = !searchVisible.value },
                        { gridLayout.value = !gridLayout.value }, gridLayout.value,
                    ).Content(this)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.barBackground),
            )
        },
        bottomBar = {
            NavigationBar(containerColor = AppColors.containerColor) {
                mainTabs.forEach { (key, title) ->
                    NavigationBarItem(
                        selected = tabRoute.value == key,
                        onClick = {
                            controlMessage.value = ""
                            openTab(key, tabRoute, previousRoute, backStack)
                        },
                        icon = { Icon(tabIcons.getValue(key), null) },
                        label = { Text(title) },
                        modifier = Modifier.testTag("nav-$key"),
                    )
                }
            }
        },
    ) { padding ->
        if (controlMessage.value.isNotBlank()) {
            Text(
                controlMessage.value,
                color = AppColors.alert,
                modifier = Modifier.padding(padding).fillMaxWidth().padding(8.dp).testTag("control-message"),
            )
        }
        if (user.value == null && tabRoute.value in userRoutes) {
            // The auth card's actions get its states in the order handleAuthResponse reads them
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                item {
                    LoginItemContent(
                        authMode.value, authLoading.value, { authMode.value = it }, client,
                        RequestAccountRegistration(authLoading, client, deviceId, scope, session, context,
                            loginError, authEmail, user, patreonStatus, patreonPending, returnLink, patreonBinding, authProvider, bindToken, bindLocalExists, bindLocalAccount),
                        { loginError.value = it }, bindToken.value, bindLocalExists.value, bindLocalAccount.value,
                        RequestAccountRegistrationAndBinding(authLoading, client, deviceId, bindToken, scope, session, context,
                            loginError, authEmail, user, patreonStatus, patreonPending, returnLink, patreonBinding, authProvider, bindLocalExists, bindLocalAccount),
                        BindAccountHandler(authLoading, client, deviceId, bindToken, scope, session, context,
                            loginError, authEmail, user, patreonStatus, patreonPending, returnLink, patreonBinding, authProvider, bindLocalExists, bindLocalAccount),
                        LoginAction(authLoading, client, deviceId, scope, session, context,
                            loginError, authEmail, user, patreonStatus, patreonPending, returnLink, patreonBinding, authProvider, bindToken, bindLocalExists, bindLocalAccount),
                        { startPatreonAuth(session, scope, loginError, user, authMode, patreonPage, returnLink, patreonBusy, client, patreonUrl) },
                        session, loginError.value,
                    )(this)
                }
            }
        } else {
            content(padding)
        }
    }
}

/**
 * Follows or unfollows the account in [followTarget]. The server keeps no follow lists, so the
 * lists live in this session's state.
 */
@Suppress("UNCHECKED_CAST")
fun toggleFollow(
    apiClient: PatreonAuthClient,
    scope: CoroutineScope,
    backStack: MutableState<*>,
    user: MutableState<UserDto?>,
    token: MutableState<*>,
    followTarget: MutableState<*>,
    followers: MutableState<*>,
    following: MutableState<*>,
    session: SessionStore,
    followBusy: MutableState<*>,
) {
    val target = followTarget.value ?: return
    val list = (following.value as? List<Any?>).orEmpty()
    (following as MutableState<Any?>).value = if (target in list) list - target else list + target
}
