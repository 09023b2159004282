/*
 * Describes one installed game package, with a possibly null icon and a byte size.
 */
package app.download

import android.graphics.drawable.Drawable

data class InstalledGame(
    val packageName: String,
    val label: String,
    val icon: Drawable?,
    val sizeBytes: Long,
    val saveManagementSupported: Boolean
)
