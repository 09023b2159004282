package app.download

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.fenrotix.game.data.GamePostDto
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/** Where a post is pinned; the post card labels every value but [None]. */
enum class PinType { None, Home, Category, Global, Pinned }

object AppFunctions {
    /** The members-only mark before a post title. */
    @Composable
    fun accessBadge(width: Float, height: Float, modifier: Modifier) {
        Box(modifier.size(width.dp, height.dp).background(AppColors.vip, RoundedCornerShape(3.dp)))
    }

    /** The line beside the category: the game's maker, else its intro. */
    fun postSubtitle(post: GamePostDto): String = post.factory.ifBlank { post.intro }

    // The server sends the pin flags as 1, "1" or true, under several keys
    fun pinType(post: GamePostDto): PinType {
        fun set(vararg flags: JsonElement?) = flags.any { (it as? JsonPrimitive)?.content in setOf("1", "true") }
        return when {
            set(post.isGlobalTop, post.globalTop) -> PinType.Global
            set(post.isHomeTop, post.homeTop) -> PinType.Home
            set(post.isCategoryTop, post.isCateTop, post.categoryTop, post.cateTop) -> PinType.Category
            post.isTop -> PinType.Pinned
            else -> PinType.None
        }
    }

    /** A PixelDrain file's direct link on each PixelDrain host, the one given first; any other link alone. */
    fun downloadHosts(directUrl: String): List<String> {
        val host = android.net.Uri.parse(directUrl).host.orEmpty()
        if (host !in AppConstants.pixelDrainHosts) return listOf(directUrl)
        return listOf(directUrl) + AppConstants.pixelDrainHosts.filter { it != host }.map { directUrl.replaceFirst("://$host", "://$it") }
    }

    /** A PixelDrain file comes in three ranged parts, sent from its share page and checked against its SHA-256. */
    fun downloadOptions(spec: PixelDrainDownloadSpec): DownloadOptions =
        DownloadOptions(headers = mapOf("Referer" to spec.sourceUrl), parts = 3, sha256 = spec.sha256)
}
