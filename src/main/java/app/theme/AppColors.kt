package app.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The app's one palette. The files name its colours under several holders and single values; all of
 * them read from here, so a colour changes in one place.
 */
object AppColors {
    val Accent = Color(0xFFD9534F)
    val Muted = Color(0xFF8A8F98)
    @get:JvmName("getMutedLower") val muted = Muted
    val mutedText = Muted
    val textMutedColor = Muted
    val mutedTextColor = Muted
    val textSecondary = Color(0xFF5F6670)
    val textAccent = Accent
    val alert = Color(0xFFC62828)
    val warnColor = Color(0xFFB26A00)
    val poemInk = Color(0xFF4A3F35)
    val categoryText = Color(0xFF8C5A2B)
    val subtitleText = textSecondary
    val thumbnailBackground = Color(0xFFE7DEDA)
    val logoBackground = Color(0xFFFFF2D6)
    val vip = Color(0xFFB8860B)
    @get:JvmName("getAccentLower") val accent = Accent

    // Java reads these three as plain longs
    @get:JvmName("getErrorColor") @JvmStatic val errorColor = alert
    @get:JvmName("getBarBackground") @JvmStatic val barBackground = Color(0xFFFFFBF7)
    @get:JvmName("getContainerColor") @JvmStatic val containerColor = Color(0xFFFFFFFF)
    val cardBackground = Color(0xFFFFFFFF)
    val pageBackground = Color(0xFFF6F3F0)
    val statusOk = Color(0xFF247A50)

    /** MaterialTheme with the palette's accent; every screen of MainActivity is drawn inside it. */
    @JvmStatic
    @Composable
    fun AppTheme(content: @Composable () -> Unit) {
        MaterialTheme(
            colorScheme = lightColorScheme(primary = Accent, background = pageBackground, surface = cardBackground),
            content = content,
        )
    }
}

val AccentColor = AppColors.Accent
val AppAccentColor = AppColors.Accent
val MutedColor = AppColors.Muted
val MutedText = AppColors.Muted
val MutedTextColor = AppColors.Muted
val AppMutedTextColor = AppColors.Muted
val SecondaryTextColor = AppColors.textSecondary
val ErrorColor = AppColors.alert
val CardBackground = AppColors.cardBackground
val PageBackground = AppColors.pageBackground
val ScreenBackgroundColor = AppColors.pageBackground
val StatusOkColor = AppColors.statusOk
