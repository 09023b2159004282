/*
 * Holds a save-bridge status snapshot for a game package; isReady condenses it into one yes/no
 * check.
 */
package app.api

data class SaveBridgeInfo(
    val packageName: String,
    val authority: String,
    val status: String,
    val message: String,
    val protocolVersion: Int,
    val rpyProtocolVersion: Int,
    val rpyRegistered: Boolean,
    val registeredApkVersion: Long,
    val currentApkVersion: Long,
    val saveDirectoryReady: Boolean,
    val gameForeground: Boolean,
    val gameActivityAlive: Boolean,
    val gameState: String,
    val gameName: String,
    val gameVersion: String,
    val renpyVersion: String,
    val capabilities: Set<String>
) {
    /**
     * True only for status "OK", both protocol versions 2, rpy registered, save directory ready
     * and game activity alive; foreground state and APK versions are ignored.
     */
    val isReady: Boolean
        get() = status == "OK" &&
            protocolVersion == 2 &&
            rpyProtocolVersion == 2 &&
            rpyRegistered &&
            saveDirectoryReady &&
            gameActivityAlive
}
