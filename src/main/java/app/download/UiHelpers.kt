package app.download

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object UiHelpers {
    // Java cannot name Kotlin functions whose Color or Dp parameters mangle their names: the
    // hand-driven Java lambdas reach these library calls through the plain names below, with the
    // library's own parameters and defaults.

    @JvmStatic
    @JvmName("Icon")
    @Composable
    fun Icon(painter: Painter, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = LocalContentColor.current) =
        androidx.compose.material3.Icon(painter, contentDescription, modifier, tint)

    @JvmStatic
    @JvmName("CircularProgressIndicator")
    @Composable
    fun CircularProgressIndicator(
        modifier: Modifier = Modifier,
        color: Color = ProgressIndicatorDefaults.circularColor,
        strokeWidth: Dp = ProgressIndicatorDefaults.CircularStrokeWidth,
        trackColor: Color = ProgressIndicatorDefaults.circularIndeterminateTrackColor,
        strokeCap: StrokeCap = ProgressIndicatorDefaults.CircularIndeterminateStrokeCap,
    ) = androidx.compose.material3.CircularProgressIndicator(modifier, color, strokeWidth, trackColor, strokeCap)

    @JvmStatic
    @JvmName("size")
    fun size(modifier: Modifier, size: Dp): Modifier = modifier.size(size)

    /** TopAppBarDefaults' bar height, in dp. */
    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    @JvmStatic
    fun topAppBarExpandedHeight(): Float = androidx.compose.material3.TopAppBarDefaults.TopAppBarExpandedHeight.value

    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    @JvmStatic
    @JvmName("topAppBarColors")
    @Composable
    fun topAppBarColors(containerColor: Color): androidx.compose.material3.TopAppBarColors =
        androidx.compose.material3.TopAppBarDefaults.topAppBarColors(containerColor = containerColor)

    /**
     * material3's TopAppBar with its slots as the Java lambdas build them; a null modifier or insets
     * leave the library's defaults.
     */
    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    @JvmStatic
    @JvmName("TopAppBar")
    @Composable
    fun TopAppBar(
        title: androidx.compose.runtime.internal.ComposableLambda,
        modifier: Modifier?,
        navigationIcon: androidx.compose.runtime.internal.ComposableLambda,
        actions: androidx.compose.runtime.internal.ComposableLambda,
        expandedHeight: Float,
        windowInsets: androidx.compose.foundation.layout.WindowInsets?,
        colors: androidx.compose.material3.TopAppBarColors,
    ) = androidx.compose.material3.TopAppBar(
        // A ComposableLambda is every FunctionN at once, which Kotlin's function-type casts refuse
        { title.invoke(currentComposer, 0) }, modifier ?: Modifier, { navigationIcon.invoke(currentComposer, 0) },
        { actions.invoke(this, currentComposer, 0) },
        Dp(expandedHeight),
        windowInsets ?: androidx.compose.material3.TopAppBarDefaults.windowInsets, colors,
    )

    @JvmStatic
    @JvmName("padding")
    fun padding(modifier: Modifier, all: Dp): Modifier = modifier.padding(all)

    @JvmStatic
    @JvmName("surfaceColor")
    @Composable
    fun surfaceColor(): Color = androidx.compose.material3.MaterialTheme.colorScheme.surface

    @JvmStatic
    @JvmName("cardColors")
    @Composable
    fun cardColors(containerColor: Color): androidx.compose.material3.CardColors =
        androidx.compose.material3.CardDefaults.cardColors(containerColor = containerColor)
}
