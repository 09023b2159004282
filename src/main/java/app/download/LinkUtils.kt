package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object LinkUtils {
    // api

    // /api

    // vpn

    // /vpn

    // download

    // /download

    // saves

    // /saves

    // ui
    @JvmStatic
    @androidx.compose.runtime.Composable
    fun RoundPanel(content: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) =
        app.download.RoundPanel(content)
    // /ui

    // ui2

    // /ui2
}
