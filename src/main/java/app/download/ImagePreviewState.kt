package app.download

/**
 * Data class equality compares all three fields, so value-equal previews compare equal.
 */
data class ImagePreviewState(
    val images: List<String>,
    val initialPage: Int,
    val title: String
)
