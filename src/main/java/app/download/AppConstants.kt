package app.download

/**
 * R8 merged many unrelated top-level helpers and composables into this one facade; it holds only
 * the members that the app's files call, each doing what its callers show.
 */
object AppConstants {
    // api

    // /api

    // vpn
    /**
     * Refreshes the nodes if today's refresh is due, starts the service on the primary node in
     * [mode], and returns the state once it has left Starting (or after 20 s).
     */
    suspend fun startVpn(
        context: android.content.Context,
        mode: app.ralsavo.ProxyMode,
        onResult: (app.ralsavo.RalsaVoVpnSnapshot) -> Unit,
    ): app.ralsavo.RalsaVoVpnSnapshot {
        val appContext = context.applicationContext
        val store = app.ralsavo.RalsaVoConfigStore
        val current = store.loadState(appContext)
        // The service keeps a session that already runs in this mode
        if (current.status == app.ralsavo.ServiceState.Started && current.mode == mode) {
            onResult(current)
            return current
        }
        app.ralsavo.NodeRepository.updateNodes(
            appContext, true, app.ralsavo.NodeRepository::downloadSubscription, app.ralsavo.NodeSelector::fastest,
        )
        store.saveState(appContext, app.ralsavo.ServiceState.Starting, "正在启动")
        appContext.startService(
            android.content.Intent(appContext, com.fenrotix.game.vpn.FenrotixVpnService::class.java)
                .putExtra("node_index", 0)
                .putExtra("mode", mode.name),
        )
        var snapshot = store.loadState(appContext)
        val deadline = android.os.SystemClock.elapsedRealtime() + 20_000L
        while (snapshot.status == app.ralsavo.ServiceState.Starting && android.os.SystemClock.elapsedRealtime() < deadline) {
            kotlinx.coroutines.delay(200L)
            snapshot = store.loadState(appContext)
        }
        onResult(snapshot)
        return snapshot
    }
    // /vpn

    // download

    // /download

    // saves

    // /saves

    // ui

    // /ui
}
