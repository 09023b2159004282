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
    // /ui

    // ui2

    // /ui2
}
