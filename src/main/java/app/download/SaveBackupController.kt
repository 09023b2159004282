package app.download

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Starts a full-backup export for one game: the launcher asks where to create the ZIP, and its
 * result goes to BackupExporter, which copies the game's v2/backup stream into it.
 */
class SaveBackupController(private val game: InstalledGame) {
    fun exportBackup(launcher: ManagedActivityResultLauncher<String, Uri?>) {
        // Named after the game, with the characters file names can't hold replaced.
        launcher.launch(game.label.replace(Regex("[\\\\/:*?\"<>|]"), "_") + ".zip")
    }
}
