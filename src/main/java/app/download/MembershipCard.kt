package app.download

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Card
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import app.api.PatreonAuthClient
import app.theme.ErrorColor
import app.theme.SecondaryTextColor
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto

/**
 * The user tab: the account card, its membership level and end, the local membership (with the
 * CDK shop and redeem entry), the Aifadian membership and the quick entries: profile, comments, favourites, log out. The
 * membership providers are read from the server each time the tab opens or [onRefresh] bumps.
 */
@Composable
fun MembershipCard(
    client: PatreonAuthClient,
    padding: PaddingValues,
    user: UserDto,
    stats: UserStats,
    busy: Boolean,
    title: String,
    onRefresh: () -> Unit,
    onUserChanged: (UserDto) -> Unit,
    onSync: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenComments: () -> Unit,
    onOpenFavorites: () -> Unit,
    onLogout: () -> Unit,
) {
    val context = LocalContext.current
    val providers = remember { mutableStateOf<List<MembershipProviderDto>>(emptyList()) }
    val localExpanded = remember { mutableStateOf(false) }
    val redeemCode = remember { mutableStateOf("") }
    val redeemError = remember { mutableStateOf<String?>(null) }
    val showRedeemDialog = remember { mutableStateOf(false) }
    val redeemBusy = remember { mutableStateOf(false) }
    // Bumped by a redeemed CDK or a Patreon sync/unbind, so the providers are read again
    val refreshed = remember { mutableIntStateOf(0) }
    val patreonExpanded = remember { mutableStateOf(false) }
    val patreonBusy = remember { mutableStateOf(false) }
    val patreonError = remember { mutableStateOf("") }
    val patreonUrl = remember { mutableStateOf("") }
    val confirmUnbind = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val aifadianExpanded = remember { mutableStateOf(false) }
    val aifadianBusy = remember { mutableStateOf(false) }
    val aifadianStatus = remember { mutableStateOf("") }
    // The update section: the check fills these, the download reports in updateMessage
    val updateChecking = remember { mutableStateOf(false) }
    val updateStatus = remember { mutableStateOf("") }
    val latestUpdate = remember { mutableStateOf<UpdateInfo?>(null) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }
    val updateBusy = remember { mutableStateOf(false) }
    val updateMessage = remember { mutableStateOf("") }
    // The Patreon authorisation page opens in the browser; the app link brings its answer back
    LaunchedEffect(patreonUrl.value) {
        if (patreonUrl.value.isNotBlank()) UriOpenAction(context, patreonUrl.value, 0).invoke()
        patreonBusy.value = false
    }
    LaunchedEffect(user.id, refreshed.intValue) {
        runCatching { client.fetchProfile() }.getOrNull()?.takeIf { it.code == 1 }?.let { response ->
            providers.value = response.providers
            response.user?.let(onUserChanged)
        }
    }
    val vip = hasPremiumAccess(user)
    val level = user.levelName.ifBlank { tierLabel(user.level) }
    // The server's local entry, or the account's own local-membership fields until it answered
    val local = providers.value.firstOrNull { it.key == "local" } ?: MembershipProviderDto(
        key = "local", name = "本地会员", bound = user.localMember, active = user.localActive,
        expireAt = user.localExpireAt,
    )
    LazyColumn(Modifier.fillMaxSize(), contentPadding = padding, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { UserCardContent(user, title.ifBlank { user.name }, vip, 1).invoke(this, currentComposer, 0) }
        item { UserCardContent(user, vip, level, 3).invoke(this, currentComposer, 0) }
        item {
            MembershipPanel(localExpanded, localExpanded.value, local, user, context, redeemCode, redeemError, showRedeemDialog, 1)
                .Content(this)
        }
        // The Aifadian panel once the server listed it; a sync's answer refreshes the account
        providers.value.firstOrNull { it.key == "aifadian" }?.let { aifadian ->
            item {
                AifadianMembershipPanel(
                    aifadianExpanded, aifadianExpanded.value, aifadian, user.aifadianTierName.ifBlank { level }, scope, client,
                    { onRefresh() }, context, aifadianBusy, aifadianStatus, 1,
                ).Render(this)
            }
        }
        // The section hands its sync's answer only to this state
        if (aifadianStatus.value.isNotBlank()) item { HtmlText(aifadianStatus.value, color = SecondaryTextColor) }
        providers.value.firstOrNull { it.key == "patreon" }?.let { patreon ->
            item {
                with(PatreonMembershipPanel(
                    patreonExpanded, patreonExpanded.value, patreon, level, scope, client,
                    { if (!patreonBusy.value) { patreonBusy.value = true; scope.launch { PatreonAuthCoroutine(client, patreonBusy, patreonError, patreonUrl)(this) } } },
                    onRefresh, user.id.toString(), context, refreshed, confirmUnbind,
                )) { Item() }
            }
        }
        if (patreonError.value.isNotBlank()) item { HtmlText(patreonError.value, color = ErrorColor) }
        item { with(ProfilePanel(onOpenProfile, onOpenComments, onOpenFavorites, onLogout)) { Item() } }
        item {
            UpdatePanelContent(
                AppConstants.getAppVersion(context), updateInfo.value?.version.orEmpty(), updateStatus.value, context,
                updateInfo.value?.pageUrl ?: (AppConstants.updatePageOrigin() + "/?id=348"), updateChecking.value,
            ) { scope.launch { UpdateChecker(client, context, {}, mutableStateOf(true), latestUpdate, updateChecking, updateStatus, updateInfo).check() } }
        }
        // A newer version: its changelog and the automatic download, which validates the APK and opens the installer
        latestUpdate.value?.let { update ->
            item {
                RoundPanel {
                    Text(update.changelog)
                    Button({ scope.launch { UpdateDownloadLambda(update, updateBusy, updateMessage, context)(this) } }, Modifier.testTag("user-update-download"), !updateBusy.value) {
                        ActionButtonContent(2, updateBusy.value).invoke(this, currentComposer, 0)
                    }
                    if (updateMessage.value.isNotBlank()) Text(updateMessage.value)
                }
            }
        }
    }
    // The CDK card the panel's redeem button opens; its answer (or refusal) shows as the card's hint
    if (showRedeemDialog.value) {
        @Suppress("UNCHECKED_CAST") val error = redeemError as MutableState<String>
        Dialog(onDismissRequest = { if (!redeemBusy.value) showRedeemDialog.value = false }) {
            Card {
                Column {
                    with(DownloadDialogContent(redeemBusy.value, redeemCode.value, { redeemCode.value = it }, redeemError.value.orEmpty(),
                        { showRedeemDialog.value = false },
                        { scope.launch { RedeemCdkCoroutine(redeemBusy, error, client, redeemCode, onUserChanged, refreshed) } })) { Content() }
                }
            }
        }
    }
}
