package app.ui

import app.theme.AppColors

/** The colour of a message under the detail page's actions: the palette's secondary text. */
val MessageColor = AppColors.textSecondary
