/*
 * Bundles a java.io.File with an Android Uri as one value.
 */
package app.api

import android.net.Uri
import java.io.File

internal data class StagedFile(val file: File, val uri: Uri)
