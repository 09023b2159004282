package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    // api

    // /api

    // vpn

    // /vpn

    // download

    // /download

    // saves

    // /saves

    // ui
    /** [HtmlText] under the facade's name, for the Java and Kotlin callers that reach it here. */
    @JvmStatic
    @JvmName("HtmlText")
    @androidx.compose.runtime.Composable
    fun HtmlText(
        html: String,
        modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier,
        color: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.Unspecified,
        fontSize: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        fontStyle: androidx.compose.ui.text.font.FontStyle? = null,
        fontWeight: androidx.compose.ui.text.font.FontWeight? = null,
        fontFamily: androidx.compose.ui.text.font.FontFamily? = null,
        letterSpacing: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        textDecoration: androidx.compose.ui.text.style.TextDecoration? = null,
        textAlign: androidx.compose.ui.text.style.TextAlign? = null,
        lineHeight: androidx.compose.ui.unit.TextUnit = androidx.compose.ui.unit.TextUnit.Unspecified,
        overflow: androidx.compose.ui.text.style.TextOverflow = androidx.compose.ui.text.style.TextOverflow.Clip,
        softWrap: Boolean = true,
        maxLines: Int = Int.MAX_VALUE,
        minLines: Int = 1,
        onTextLayout: ((androidx.compose.ui.text.TextLayoutResult) -> Unit)? = null,
        style: androidx.compose.ui.text.TextStyle = androidx.compose.material3.LocalTextStyle.current,
    ) = app.download.HtmlText(
        html, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration, textAlign,
        lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
    )

    @JvmStatic
    @androidx.compose.runtime.Composable
    fun RoundPanel(content: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) =
        app.download.RoundPanel(content)

    // Posts last updated before the app's site opened stay on the older portal
    private const val CONTENT_CUTOFF_SECONDS = 1704067200L

    /** A post from before the cutoff: the feed stops paging there and links to the older portal. */
    @JvmStatic
    fun isOutdated(post: com.fenrotix.game.data.GamePostDto): Boolean =
        maxOf(post.postTime, post.updateTime) in 1 until CONTENT_CUTOFF_SECONDS

    /** Whether [post] belongs in a feed of [kind]: a category feed shows only that category's posts. */
    @JvmStatic
    fun isVisibleInTab(post: com.fenrotix.game.data.GamePostDto, kind: FeedKind, category: Int?): Boolean =
        kind != FeedKind.Category || post.category.id == category

    /** Orders a feed page: posts pinned for the feed's kind first, the rest in the server's order. */
    @JvmStatic
    fun filterPosts(posts: List<com.fenrotix.game.data.GamePostDto>, kind: FeedKind): List<com.fenrotix.game.data.GamePostDto> =
        posts.sortedByDescending { isPinned(it, kind) }

    /** Appends the next page to [old], leaving out the posts already shown. */
    @JvmStatic
    fun mergeDistinctPosts(
        old: List<com.fenrotix.game.data.GamePostDto>,
        next: List<com.fenrotix.game.data.GamePostDto>,
        kind: FeedKind,
    ): List<com.fenrotix.game.data.GamePostDto> {
        val shown = old.mapTo(HashSet()) { it.id }
        return old + filterPosts(next.filter { it.id !in shown }.distinctBy { it.id }, kind)
    }

    // The server sends the pin flags as 1, "1" or true, under several keys
    private fun isPinned(post: com.fenrotix.game.data.GamePostDto, kind: FeedKind): Boolean {
        val flags = when (kind) {
            FeedKind.Home -> listOf(post.isHomeTop, post.homeTop, post.isGlobalTop, post.globalTop)
            FeedKind.Category -> listOf(post.isCategoryTop, post.isCateTop, post.categoryTop, post.cateTop, post.isGlobalTop)
            FeedKind.General -> listOf(post.isGlobalTop, post.globalTop)
        }
        return flags.any { (it as? kotlinx.serialization.json.JsonPrimitive)?.content in setOf("1", "true") }
    }
    // /ui

    // ui2

    // /ui2
}
