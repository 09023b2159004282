/*
 * Builds the rows of a membership and profile page as a LazyListScope builder, adding items in a
 * fixed order: two user card rows, a membership panel, an optional Aifadian panel, a Patreon
 * panel, a profile panel, an optional error row and an update panel. The state holders are shared
 * between panels, so the Aifadian and Patreon panels read and write the same retry counter and
 * error text. The error row appears once that text is non-blank. Callbacks are handed to the
 * panels unchanged.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.MembershipProviderDto
import com.fenrotix.game.data.UserDto
import app.api.PatreonAuthClient

class MembershipPageContent(
    private val membership: MembershipProviderDto?,
    private val user: UserDto,
    private val nickname: String,
    private val showHeader: Boolean,
    private val bio: String,
    private val loadingState: MutableState<Any?>,
    private val showBanner: Boolean,
    private val provider: MembershipProviderDto,
    private val context: Context,
    private val balanceState: MutableState<Any?>,
    private val listState: MutableState<Any?>,
    private val selectedState: MutableState<Any?>,
    private val dialogState: MutableState<Any?>,
    private val showDialog: Boolean,
    private val navigator: I2.c_2,
    private val repository: PatreonAuthClient,
    private val onAction: (Any?) -> Unit,
    private val retryCount: MutableIntState,
    private val errorState: MutableState<String>,
    private val pendingState: MutableState<Any?>,
    private val isLoading: Boolean,
    private val currentProvider: MembershipProviderDto,
    private val onRetry: () -> Unit,
    private val title: String,
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val onLoadMore: () -> Unit,
    private val onOpen: () -> Unit,
    private val subtitle: String,
    private val description: String,
    private val footer: String,
    private val caption: String,
    private val isHighlighted: Boolean,
    private val onClose: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Both user card rows take the same user but different arguments: this one gets the
        // nickname and the next gets the bio, with showHeader in a different position.
        scope.item {
            UserCardContent(user, nickname, showHeader)
        }
        scope.item {
            UserCardContent(user, showHeader, bio)
        }
        scope.item {
            MembershipPanel(loadingState, showBanner, provider, user, context, balanceState, listState, selectedState)
        }
        // A null membership drops this row, so every later row moves up by one position.
        if (membership != null) {
            scope.item {
                AifadianMembershipPanel(
                    state = dialogState,
                    visible = showDialog,
                    membership = membership,
                    bio = bio,
                    navigator = navigator,
                    repository = repository,
                    onAction = onAction,
                    context = context,
                    retryCount = retryCount,
                    errorState = errorState
                )
            }
        }
        // Unlike the Aifadian row, this row is always added, and it uses currentProvider rather
        // than membership.
        scope.item {
            PatreonMembershipPanel(pendingState, isLoading, currentProvider, bio, navigator, repository, onAction, onRetry, title, context, retryCount, errorState)
        }
        scope.item {
            ProfilePanel(onBack, onRefresh, onLoadMore, onOpen)
        }
        // The error text is checked while the rows are being built, not inside an item, and
        // whitespace-only text counts as blank, so no error row is added for it.
        if (errorState.value.isNotBlank()) {
            scope.item {
                ContentLambda3(22, errorState)
            }
        }
        scope.item {
            UpdatePanelContent(subtitle, description, footer, context, caption, isHighlighted, onClose)
        }
    }
}
