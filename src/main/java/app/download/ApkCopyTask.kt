package app.download

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream

/** Opens the downloaded update at [uri] for its copy into the app's update file. */
internal class ApkCopyTask(
    private val context: Context,
    private val phase: UpdateApkCopyPhase,
    private val uri: Uri,
) : () -> InputStream {
    override fun invoke(): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw IOException("${phase.label}失败：无法读取 $uri")
}
