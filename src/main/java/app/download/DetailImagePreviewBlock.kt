package app.download

/**
 * Detail block that shows a preview of the given images.
 */
data class DetailImagePreviewBlock(
    val images: List<*>
) : DetailBlock
