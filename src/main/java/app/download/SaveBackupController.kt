package app.download

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Starts a full-backup export for one game: the launcher asks where to create the ZIP, and its
 * result goes to BackupExporter, which copies the game's v2/backup stream into it.
 */
class SaveBackupController(private val game: InstalledGame) {
    fun exportBackup(launcher: ManagedActivityResultLauncher<String, Uri?>) {
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        launcher.launch("${game.packageName}-saves-$stamp.zip")
    }
}
