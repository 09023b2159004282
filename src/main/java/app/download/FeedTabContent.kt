/*
 * Renders the body of a scaffold by picking one screen from the string held in tabRoute, and
 * connects each screen's callbacks to the MutableState holders passed to the constructor. The
 * class holds no state of its own and only forwards those holders, so every screen and helper
 * works on the same shared values. Navigation helpers such as openPost, openProfile and selectGame
 * receive tabRoute together with previousRouteState and listState. Several routes read
 * userDtoState with !!, so a user must be set before any of them becomes the current route.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import android.content.Intent
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope
import app.api.SessionStore
import com.fenrotix.game.data.UserDto

/**
 * Scaffold content that shows the screen for the current tab route.
 */
internal class FeedTabContent(
	val session: SessionStore,
	val context: Context,
	val apiClient: PatreonAuthClient,
	val scope: CoroutineScope,
	val vpnLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
	val gamesLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
	val savesLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
	val tabRoute: MutableState<String>,
	val selectedPostId: MutableIntState,
	val previousRouteState: MutableState<*>,
	val listState: MutableState<*>,
	val feedState: MutableState<FeedState>,
	val menuExpandedState: MutableState<Boolean>,
	val likedState: MutableState<Boolean>,
	val homeNoticeState: MutableState<Notice?>,
	val userDtoState: MutableState<UserDto?>,
	val vpnEnabledState: MutableState<Boolean>,
	val tokenState: MutableState<*>,
	val loginErrorState: MutableState<*>,
	val postsCacheState: MutableState<*>,
	val commentsCacheState: MutableState<*>,
	val detailCacheState: MutableState<Map<Int, DetailScreenCache>>,
	val detailNoticeState: MutableState<Notice?>,
	val userStatsState: MutableState<UserStats>,
	val isFollowingState: MutableState<Boolean>,
	val usernameState: MutableState<String>,
	val userRefreshKey: MutableIntState,
	val followTargetState: MutableState<*>,
	val followersState: MutableState<*>,
	val followingState: MutableState<*>,
	val followBusyState: MutableState<*>,
	val vpnRequestState: MutableState<*>,
	val gameListState: MutableState<List<InstalledGame>?>,
	val gamesResultState: MutableState<InstalledGame?>,
	val downloadedGamesState: MutableState<List<*>>,
	val gamesBusyState: MutableState<Boolean>,
	val pendingGameState: MutableState<*>,
	val pendingFolderState: MutableState<*>,
	val pendingActionState: MutableIntState,
	val pendingDownloadState: MutableState<CodeControlCommand?>,
) {

	// Calling the instance like a function, as content(padding), draws the current screen; every
	// branch passes padding on unchanged, and a route that matches no branch draws nothing.
	@Composable
	operator fun invoke(padding: PaddingValues) {
		// Reading tabRoute.value during composition subscribes to it, so assigning a new route
		// swaps the branch on the next recomposition.
		when (tabRoute.value) {
			"detail" -> PostDetailScreen(
				session,
				selectedPostId.intValue,
				userDtoState.value!!,
				padding,
				{
					// signOut receives the same login and cache holders as saveProfile and logout,
					// minus scope and session. The next arguments read the selected post's cache
					// entry or a fresh DetailScreenCache(null, 0, 0). They write back by building
					// a new map with +, so {3 to a} becomes {3 to a, 7 to b} when post 7 stores b.
					// That replaces the map held in detailCacheState rather than mutating it.
					signOut(
						apiClient, context, vpnEnabledState, tabRoute, userDtoState, listState,
						previousRouteState, tokenState, loginErrorState, postsCacheState, commentsCacheState,
					)
				},
				detailCacheState.value[selectedPostId.intValue] ?: DetailScreenCache(null, 0, 0),
				{ detailCacheState.value = detailCacheState.value + (selectedPostId.intValue to it) },
				detailNoticeState.value,
				{ detailNoticeState.value = null },
				pendingDownloadState.value,
				{ pendingDownloadState.value = null },
			)
			"comments" -> CommentsScreen(session, padding)
			"profile" -> ProfileScreen(
				session,
				padding,
				userDtoState.value!!,
				{ userDtoState.value = it },
				{
					// Saving the profile adds the coroutine scope and session to the sign-out
					// holders, which is the same argument list logout receives.
					saveProfile(
						scope, session, apiClient, context, vpnEnabledState, tabRoute, userDtoState, listState,
						previousRouteState, tokenState, loginErrorState, postsCacheState, commentsCacheState,
					)
				},
			)
			"vpn" -> {
				// Both conditions must hold; with the flag off or without premium access, the vpn
				// route shows the feed instead of the status card.
				if (vpnEnabledState.value && hasPremiumAccess(userDtoState.value!!)) {
					VpnStatusCard(
						apiClient,
						userDtoState.value!!,
						padding,
						{ requestVpn(context, vpnRequestState, vpnLauncher, it) },
					)
				} else {
					// This fallback feed gets only the feed state and its setter; the menu, layout
					// and notice arguments that the home route supplies are left out here.
					PostsScreen(
						session,
						padding,
						{ postId -> openPost(selectedPostId, tabRoute, previousRouteState, listState, postId) },
						feedState.value,
						{ feedState.value = it },
					)
				}
			}
			"favs" -> FavoritesScreen(
				session,
				padding,
				{ postId -> openPost(selectedPostId, tabRoute, previousRouteState, listState, postId) },
			)
			"home" -> PostsScreen(
				session,
				padding,
				{ postId -> openPost(selectedPostId, tabRoute, previousRouteState, listState, postId) },
				feedState.value,
				{ feedState.value = it },
				menuExpandedState.value,
				likedState.value,
				{ menuExpandedState.value = it },
				homeNoticeState.value,
				{ homeNoticeState.value = null },
				onGridLayoutChange = { likedState.value = it },
			)
			"user" -> MembershipCard(
				apiClient,
				padding,
				userDtoState.value!!,
				userStatsState.value,
				isFollowingState.value,
				usernameState.value,
				{ userRefreshKey.intValue++ },
				{ userDtoState.value = it },
				{
					// Follow toggling gets the follow target, both follower lists and
					// followBusyState. The refresh callback above raises userRefreshKey by one,
					// for example from 4 to 5, so anything keyed on it sees a new value.
					toggleFollow(
						apiClient, scope, listState, userDtoState, tokenState, followTargetState,
						followersState, followingState, session, followBusyState,
					)
				},
				{ openProfile(vpnEnabledState, userDtoState, listState, tabRoute, previousRouteState) },
				{ openComments(vpnEnabledState, userDtoState, listState, tabRoute, previousRouteState) },
				{ openFavorites(vpnEnabledState, userDtoState, listState, tabRoute, previousRouteState) },
				{
					// Logout takes the same arguments as saveProfile, so both share one view of
					// the session and caches.
					logout(
						scope, session, apiClient, context, vpnEnabledState, tabRoute, userDtoState, listState,
						previousRouteState, tokenState, loginErrorState, postsCacheState, commentsCacheState,
					)
				},
			)
			"games" -> InstalledGamesList(
				padding,
				gameListState.value ?: emptyList(),
				gameListState.value == null,
				{ game ->
					selectGame(
						gamesResultState, vpnEnabledState, userDtoState, listState, tabRoute, previousRouteState, game,
					)
				},
				downloadedGamesState.value,
				gamesBusyState.value,
				{
					// Games and saves call different handlers with an identical argument list,
					// sharing the pending game, folder and action holders and both launchers.
					handleGameAction(
						scope, context, pendingGameState, gamesLauncher, pendingFolderState, savesLauncher,
						pendingActionState, it,
					)
				},
			)
			"saves" -> {
				// A picked game is shown on its own, otherwise the list
				val selectedGame = gamesResultState.value
				if (selectedGame != null) {
					HomeContent(padding, selectedGame)
				} else {
					// A null gameListState is passed as an empty list plus a true flag, so the
					// list can tell an unset value from an empty one.
					InstalledGamesList(
						padding,
						gameListState.value ?: emptyList(),
						gameListState.value == null,
						{ game ->
							selectSave(
								gamesResultState, vpnEnabledState, userDtoState, listState, tabRoute,
								previousRouteState, game,
							)
						},
						downloadedGamesState.value,
						gamesBusyState.value,
						{
							handleSaveAction(
								scope, context, pendingGameState, gamesLauncher, pendingFolderState, savesLauncher,
								pendingActionState, it,
							)
						},
					)
				}
			}
			"download" -> {
				// Unlike the vpn route, download checks only premium access and ignores
				// vpnEnabledState; without access the feed is shown.
				if (hasPremiumAccess(userDtoState.value!!)) {
					DownloadListContent(padding)
				} else {
					PostsScreen(
						session,
						padding,
						{ postId -> openPost(selectedPostId, tabRoute, previousRouteState, listState, postId) },
						feedState.value,
						{ feedState.value = it },
					)
				}
			}
			else -> Unit
		}
	}
}
