package app.download

import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.CategoryDto
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.TagDto
import com.fenrotix.game.data.UserDto

/**
 * The home feed as the tabs keep it: the loaded posts, filters and paging survive a switch to another
 * tab and back.
 */
data class FeedState(
    val posts: List<GamePostDto> = emptyList(),
    val categories: List<CategoryDto> = emptyList(),
    val tags: List<TagDto> = emptyList(),
    val query: HomeFeedQuery = HomeFeedQuery(null, null, ""),
    val page: Int = 0,
    val pageCount: Int = 0,
    val endReached: Boolean = false,
    val gridLayout: Boolean = false,
    val scrollIndex: Int = 0,
    // A code-control command for the feed (search, filter, …) that waits for the home screen
    val command: CodeControlCommand? = null,
)

/** One post's detail page as last seen: the loaded post and the scroll position. */
data class DetailState(
    val post: GamePostDto?,
    val scrollIndex: Int,
    val scrollOffset: Int,
)

/** A one-time message shown above a screen's content until dismissed. */
data class Notice(val message: String, val isError: Boolean = false)

/** Counts shown on the user card. */
data class UserStats(val followers: Int = 0, val following: Int = 0)

/**
 * The membership check after startup: Checking until the signed-in account's membership is read;
 * ExternalNetworkRequired when an account without membership ran the VPN (the app then needs another way out).
 */
enum class AccessState { Idle, Checking, ExternalNetworkRequired }

/** The flag's current value (MembershipCheckCoroutine reads the VPN's running flag through it). */
fun MutableState<Boolean>.readBooleanValue(): Boolean = value

/** Which rules pick the visible posts of a feed page. */
enum class FeedKind { Home, General, Category }

/** Paid membership, as the server computes it from every platform the account is bound to. */
fun hasPremiumAccess(user: UserDto): Boolean = user.hasPaidAccess

@JvmName("hasPremiumAccessOf")
fun UserDto.hasPremiumAccess(): Boolean = hasPremiumAccess(this)
