package app.download

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.CommentDto

/**
 * kind decides what first, second and state hold. 0 means CommentDto rows; anything else means
 * InstalledGame rows. The casts throw if they don't match.
 */
class CommentListItem(private val items: List<*>, private val first: Any, private val second: Any, private val state: MutableState<*>, private val kind: Int) {
    @Composable
    fun Item(index: Int) {
        when (kind) {
            0 -> {
                val comment = items[index] as CommentDto
                AppConstants.ShowHeader { CommentItemContent(comment, first as VpnConfig, second as PatreonAuthClient, state as L.f0_2, 0) }
            }
            else -> {
                val request = items[index] as InstalledGame
                AppConstants.ShowHeader { CommentItemContent(request, first as Context, second as MutableState<CommentDto?>, state as MutableState<InstalledGame?>, 3) }
            }
        }
    }
}
