package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    // api

    // /api

    // vpn

    // /vpn

    // download

    // /download

    // saves
    // (names written in full here, so that the areas sharing this file never touch its imports)
    @JvmStatic
    fun writeStateBoolean(state: androidx.compose.runtime.MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    // Installed apps signed with this app's own key; those whose save-manager service and
    // provider were found can have their saves managed.
    fun listModApps(context: android.content.Context): List<InstalledGame> {
        val packageManager = context.packageManager
        val manageable = app.api.SaveManager.discoverSaveManagers(context)
        return packageManager.getInstalledApplications(0)
            .filter { app ->
                app.packageName != context.packageName &&
                    packageManager.checkSignatures(context.packageName, app.packageName) ==
                    android.content.pm.PackageManager.SIGNATURE_MATCH
            }
            .map { app ->
                InstalledGame(
                    app.packageName,
                    app.loadLabel(packageManager).toString(),
                    app.loadIcon(packageManager),
                    app.sourceDir?.let { java.io.File(it).length() } ?: 0L,
                    app.packageName in manageable
                )
            }
            .sortedBy { it.label }
    }

    // Packages of other apps that have a running process, so a game can be offered "切回游戏".
    @JvmStatic
    fun getOtherAppPackages(context: android.content.Context): Set<String> {
        val manager = context.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager
        return manager.runningAppProcesses.orEmpty()
            .flatMap { process -> process.pkgList.orEmpty().asList() }
            .filter { it != context.packageName }
            .toSet()
    }

    // Starts importing the picked file into the chosen slot (the import dialog's confirm).
    @JvmStatic
    fun launchUriDownload(
        scope: kotlinx.coroutines.CoroutineScope,
        inProgressState: androidx.compose.runtime.MutableState<Boolean>,
        resultState: androidx.compose.runtime.MutableState<SaveImportDialogState?>,
        context: android.content.Context,
        game: InstalledGame,
        slotsState: androidx.compose.runtime.MutableState<List<app.api.SaveSlot>>,
        statusState: androidx.compose.runtime.MutableState<app.api.SaveOperationResult?>,
        uri: android.net.Uri,
        slotId: String
    ) {
        ArchiveImporter(uri, slotId, inProgressState, resultState, context, game, slotsState, statusState).launchIn(scope)
    }
    // /saves

    // ui

    // /ui

    // ui2

    // /ui2
}
