/*
 * Pairs an APK's Uri with the name shown for it.
 */
package app.download

import android.net.Uri

data class PreparedApk(val uri: Uri, val displayName: String)
