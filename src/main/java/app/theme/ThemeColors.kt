package app.theme

/** The palette's colours that Java files read as fields: a Compose Color is a plain long there. */
object ThemeColors {
    @JvmField val barBackground: Long = AppColors.barBackground.value.toLong()
}
