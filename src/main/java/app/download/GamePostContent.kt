/*
 * When invoked with a v.h_2 scope, this builds the ordered entries for a game post's detail view,
 * each made by T.a_2 from a fixed integer and a content object. It holds post data, flags, a
 * callback and shared MutableState holders and passes them on to the entries without keeping any
 * state of its own.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.GamePostDto

class GamePostContent(
    val post: GamePostDto,
    val items: List<DetailPostItem>,
    val actions: VpnConfig,
    val isOwner: PatreonAuthClient,
    val isFavorite: Boolean,
    val hasSession: Boolean,
    val likeState: MutableState<Boolean>,
    val commentState: MutableState<Boolean>,
    val onAction: () -> Unit,
    val shareState: MutableState<Boolean>,
    val loadingState: MutableState<Boolean>,
    val errorState: MutableState<Boolean>,
    val replyState: MutableState<DetailReplyTarget?>,
) : (v.h_2) -> Unit {
    override fun invoke(scope: v.h_2) {
        v.h_2.i(scope, T.a_2(306968129, PostItemContent2(this.post, 0), true))
        v.h_2.i(scope, T.a_2(-329393672, PostItemContent2(this.post, 1), true))
        // The entry with index 2 appears only when the post has tags.
        if (!this.post.tags.isEmpty()) {
            v.h_2.i(scope, T.a_2(-1922407908, PostItemContent2(this.post, 2), true))
        }
        val resourceInfo = this.post.resourceInfo
        // Index 3 needs a resourceInfo that is present and enabled; a null resourceInfo skips it.
        if (resourceInfo != null && resourceInfo.enabled) {
            v.h_2.i(scope, T.a_2(428915475, PostItemContent2(this.post, 3), true))
        }
        // The MutableState holders are passed by reference, so any change made through them is
        // seen wherever the same holders are read.
        v.h_2.i(
            scope,
            T.a_2(
                1223693689,
                GameDetailActionsItem(
                    actions = this.actions,
                    isLiked = this.likeState,
                    isBookmarked = this.commentState,
                    onSelectSource = this.onAction,
                    shareMenuExpanded = this.shareState,
                    myRating = this.loadingState,
                    desiredReviewed = this.errorState,
                    repository = this.isOwner,
                    post = this.post,
                    onRetry = this.isFavorite,
                    isFavorite = this.hasSession
                ),
                true
            )
        )
        // The body entry comes last and is left out when the item list is empty.
        if (!this.items.isEmpty()) {
            v.h_2.i(
                scope,
                T.a_2(1982002836, PostBodyContent(this.items, this.post, this.replyState, 1), true)
            )
        }
    }
}
