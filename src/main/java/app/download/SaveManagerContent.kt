/*
 * Draws the save-management panel for one game entry from a set of shared state holders. With kind
 * 0 it lays out a header row (icon, a title and subtitle column, a refresh button), then one
 * status section chosen by the loading flag and the current SaveBridgeInfo, then a trailing
 * message line. Any other kind builds a kind-0 copy from the same fields and passes it to
 * MediaProcessingEngine.Render. The state holders are read on every invocation and are handed
 * unchanged to RefreshSaveAction and SaveLaunchAction, so the panel and its actions work on the
 * same state.
 */
package app.download

import android.content.Context
import app.api.CommonUtils
import app.api.SaveOperationResult
import app.api.SaveBridgeInfo
import app.theme.AppColors

/**
 * Implements a three-argument function so that one class serves both kinds. kind is fixed at
 * construction and picks the branch in invoke.
 */
class SaveManagerContent(
    val context: Context,
    val saveInfo: InstalledGame,
    val listener: c.h_2,
    val controller: I2.c_2,
    val loading: L.b0_2,
    val recoverable: L.b0_2,
    val saveState: L.b0_2,
    val flag: L.b0_2,
    val busy: L.b0_2,
    val message: L.b0_2,
    val pendingOp: L.b0_2,
    val kind: Int
) : (Any?, Any?, Any?) -> Any? {

    /**
     * composerArg must be an L.p_2 and changedArg a Number, or the casts throw ClassCastException.
     * Both branches return Unit.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as L.p_2
                val changed = (changedArg as Number).toInt()
                // The body is replaced by composer.O() only when bits 0x01 and 0x10 of changed
                // give exactly 16 and composer.A() is true. For example, changed = 16 can take
                // this path, while 17 or 0 always draw.
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val centerVertically = X.b_2.n
                    val modifier = X.n_2.a
                    val startArrangement = u.k_2.a
                    // Header row: game icon, title column and refresh button
                    val rowPolicy = u.d0_2.b(startArrangement, centerVertically, composer, 48)
                    // The key hash is read before the node is opened. It is written later only
                    // when composer.O is set or composer.J() returns a different value.
                    val rowKeyHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = X.a_2.d(composer, modifier)
                    val createNode = v0.j_2.b
                    composer.X()
                    // A node is created through createNode only when composer.O is set; otherwise
                    // composer.g0() is called. The same pattern repeats for the text column and
                    // the progress row.
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    val setMeasurePolicy = v0.j_2.f
                    // Each of the three layout nodes gets its measure policy, locals, key hash and
                    // modifier in this order, through setter objects that are read once above.
                    L.d_2.U(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = v0.j_2.e
                    L.d_2.U(composer, rowLocals, setLocals)
                    val setKeyHash = v0.j_2.g
                    if (composer.O || composer.J() != rowKeyHash) {
                        CommonUtils.updateCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = v0.j_2.d
                    L.d_2.U(composer, rowModifier, setModifier)
                    val rowScope = u.g0_2.a
                    val game = saveInfo
                    // The icon is 48 units square. It is further modified with field d of the
                    // value that composer.k(I.B1_2.a) returns.
                    val iconModifier = U2.l_2.q(
                        androidx.compose.foundation.layout.c_2.j(modifier, 48f),
                        (composer.k(I.B1_2.a) as I.A1_2).d
                    )
                    val cropScale = t0.i_2.b
                    val title = game.label
                    x1.x_2.b(game.icon, title, iconModifier, cropScale, composer, 1572864)
                    val spacing = 10f
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(spacing))
                    val textColumnModifier = rowScope.a(modifier, true)
                    val columnPolicy = u.s_2.a(u.k_2.c, X.b_2.p, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = X.a_2.d(composer, textColumnModifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, columnPolicy, setMeasurePolicy)
                    L.d_2.U(composer, columnLocals, setLocals)
                    if (composer.O || composer.J() != columnKeyHash) {
                        CommonUtils.updateCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    L.d_2.U(composer, columnModifier, setModifier)
                    val typography = I.P1_2.a
                    // The title uses field g of the typography value; the subtitle below uses
                    // field l with the muted colour.
                    val titleStyle = (composer.k(typography) as I.O1_2).g
                    MediaProcessingEngine.AppText(
                        title, null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        titleStyle, composer, 196608, 0, 65502
                    )
                    val mutedColor = AppColors.muted
                    val subtitleStyle = (composer.k(typography) as I.O1_2).l
                    MediaProcessingEngine.AppText(
                        game.packageName, null, mutedColor, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0,
                        null, subtitleStyle, composer, 384, 3120, 55290
                    )
                    // Each true close ends a layout node (here the text column), and each false
                    // close pairs with a preceding composer.T group.
                    composer.p(true)
                    val loadingState = loading
                    val isLoading = loadingState.value as Boolean
                    val busyState = busy
                    // Refresh is enabled only when loading is false and the busy flag reads false.
                    // For example, loading false with busy true gives a disabled button.
                    val refreshEnabled = !isLoading && !MediaProcessingEngine.readFlag(busyState)
                    val refreshModifier = MediaProcessingEngine.withTag(modifier, "game-save-refresh")
                    composer.T(365791464)
                    val coroutineScope = controller
                    val recoverableState = recoverable
                    val ctx = this.context
                    val saveStateRef = saveState
                    val flagState = flag
                    // Plain or, not ||, so every composer.h and composer.f check runs each time,
                    // whatever the earlier ones return.
                    val refreshInvalid = composer.h(coroutineScope) or composer.f(loadingState) or
                        composer.f(recoverableState) or composer.h(ctx) or composer.h(game) or
                        composer.f(saveStateRef) or composer.f(flagState)
                    var refreshAction = composer.J()
                    val emptyMarker = L.l_2.a
                    // A new RefreshSaveAction is built and passed to composer.d0 when any check
                    // flagged a change or composer.J() returned emptyMarker. Otherwise the action
                    // that composer.J() returned is reused.
                    if (refreshInvalid || refreshAction === emptyMarker) {
                        refreshAction = RefreshSaveAction(
                            coroutineScope, loadingState, message, recoverableState, ctx, game, saveStateRef, flagState
                        )
                        composer.d0(refreshAction)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val onRefresh = refreshAction as () -> Unit
                    composer.p(false)
                    val refreshIcon = SaveManagerSingletons.refreshIcon
                    // The icon comes from SaveManagerSingletons, so the same object is passed on
                    // every invocation.
                    I.n1_2.d(onRefresh, refreshModifier, refreshEnabled, null, null, refreshIcon, composer, 196608, 24)
                    composer.p(true)
                    // A 10-unit spacer separates the header row from the status section.
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(modifier, spacing))
                    val stillLoading = loadingState.value as Boolean
                    val pendingState = pendingOp
                    val messageState = message
                    // Exactly one status section follows: a progress row while loading is true,
                    // otherwise a section driven by saveState.
                    if (stillLoading) {
                        composer.T(-156901671)
                        val progressPolicy = u.d0_2.b(startArrangement, centerVertically, composer, 48)
                        val progressKeyHash = composer.P
                        val progressLocals = composer.m()
                        val progressModifier = X.a_2.d(composer, modifier)
                        composer.X()
                        if (composer.O) {
                            composer.l(createNode)
                        } else {
                            composer.g0()
                        }
                        L.d_2.U(composer, progressPolicy, setMeasurePolicy)
                        L.d_2.U(composer, progressLocals, setLocals)
                        if (composer.O || composer.J() != progressKeyHash) {
                            CommonUtils.updateCompositeKeyHash(progressKeyHash, composer, progressKeyHash, setKeyHash)
                        }
                        L.d_2.U(composer, progressModifier, setModifier)
                        // The indicator is 18 units square and sits before the muted text, after
                        // an 8-unit gap.
                        I.l1_2.a(androidx.compose.foundation.layout.c_2.j(modifier, 18f), 0L, 2f, 0L, 0, composer, 390, 26)
                        u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                        MediaProcessingEngine.AppText(
                            "\u6b63\u5728\u8fde\u63a5\u5b58\u6863\u670d\u52a1", null, mutedColor, 0L, null, null, null,
                            0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                        )
                        // true ends the progress row node, and false ends the group opened with
                        // key -156901671.
                        composer.p(true)
                        composer.p(false)
                    } else {
                        val status = saveStateRef.value as SaveBridgeInfo?
                        val launcher = listener
                        val appContext = this.context
                        // A null SaveBridgeInfo shows the current message in the alert colour, or
                        // a fixed fallback text when the message is blank.
                        if (status == null) {
                            composer.T(-568741463)
                            val currentMessage = messageState.value as String
                            MediaProcessingEngine.AppText(
                                if (currentMessage.isBlank())
                                    "\u5f53\u524d APK \u672a\u96c6\u6210\u5b58\u6863\u7ba1\u7406\u529f\u80fd"
                                else currentMessage,
                                null, AppColors.alert, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                                null, composer, 384, 0, 131066
                            )
                            // The recovery button appears only when no status exists and
                            // recoverable is true. It is disabled while the busy flag is set.
                            if (recoverable.value as Boolean) {
                                val recoverEnabled = !MediaProcessingEngine.readFlag(busyState)
                                val recoverModifier = MediaProcessingEngine.withTag(
                                    androidx.compose.foundation.layout.a_2.l(
                                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                                        0.0f, spacing, 0.0f, 0.0f, 13
                                    ),
                                    "game-save-launch-recovery"
                                )
                                composer.T(-156887561)
                                // Rebuilt only when appContext, game or listener is flagged as
                                // changed. messageState is captured when the action is created.
                                val recoverInvalid = composer.h(appContext) or composer.h(game) or composer.h(launcher)
                                var recoverAction = composer.J()
                                if (recoverInvalid || recoverAction === emptyMarker) {
                                    // The final argument 0 separates this SaveLaunchAction from
                                    // the ones built with 1 for initialize and 2 for the pending
                                    // launch.
                                    recoverAction = SaveLaunchAction(appContext, game, messageState, launcher, 0)
                                    composer.d0(recoverAction)
                                }
                                @Suppress("UNCHECKED_CAST")
                                val onRecover = recoverAction as () -> Unit
                                composer.p(false)
                                I.n1_2.a(
                                    onRecover, recoverModifier, recoverEnabled, null, null, null, null, null, null,
                                    SaveManagerSingletons.recoverLabel, composer, 805306368, 504
                                )
                            }
                            composer.p(false)
                        } else {
                            composer.T(-567960232)
                            // Read again with a non-null cast; status was already found non-null
                            // in this same invocation.
                            val current = saveStateRef.value as SaveBridgeInfo
                            val alive = current.gameActivityAlive
                            val rpyProtocol = current.rpyProtocolVersion
                            val statusText: String
                            // A negative protocol number skips its check, so only a known value
                            // other than 2 counts as a mismatch. For example, rpyProtocolVersion
                            // -1 with protocolVersion 2 moves on to the registered check, while
                            // rpyProtocolVersion 3 stops here whatever the other fields hold.
                            if (rpyProtocol >= 0 && rpyProtocol != 2) {
                                statusText = "\u6e38\u620f\u7aef RPY \u4e0e\u5f53\u524d\u5b58\u6863\u534f\u8bae\u4e0d\u517c\u5bb9\uff0c\u9700\u8981\u91cd\u65b0\u6253\u5305\u6e38\u620f"
                            } else {
                                val protocol = current.protocolVersion
                                if (protocol >= 0 && protocol != 2) {
                                    statusText = "\u5f53\u524d\u7ba1\u7406\u5668\u4e0d\u652f\u6301\u6b64\u5b58\u6863\u534f\u8bae\u7248\u672c"
                                } else if (current.rpyRegistered) {
                                    val code = current.status
                                    if (code != "NOT_INITIALIZED") {
                                        if (code == "RPY_VERSION_MISMATCH") {
                                            statusText = "\u6e38\u620f\u5b58\u6863\u767b\u8bb0\u5df2\u5931\u6548\uff0c\u9700\u8981\u91cd\u65b0\u6253\u5305\u6216\u542f\u52a8\u65b0\u7248\u6e38\u620f"
                                        } else if (!current.saveDirectoryReady) {
                                            statusText = "\u5b58\u6863\u76ee\u5f55\u5c1a\u672a\u5c31\u7eea\uff0c\u8bf7\u542f\u52a8\u6e38\u620f\u8fdb\u5165\u4e3b\u754c\u9762"
                                        } else if (code != "GAME_OFFLINE" && alive) {
                                            if (code == "OK") {
                                                val mode = if (current.gameForeground) "\u524d\u53f0" else "\u540e\u53f0"
                                                val gameVersion = current.gameVersion
                                                val versionText = if (gameVersion.isBlank())
                                                    "\u672a\u63d0\u4f9b\u6e38\u620f\u7248\u672c" else gameVersion
                                                val renpyVersion = current.renpyVersion
                                                val renpyText = if (renpyVersion.isBlank()) ""
                                                    else " \u00b7 Ren'Py " + renpyVersion
                                                // protocol can be negative here, because negative
                                                // values pass the earlier check. For example,
                                                // protocol 2, foreground true, gameVersion "1.0" and
                                                // a blank renpyVersion give the protocol label, 2,
                                                // the foreground label and 1.0 joined by middle
                                                // dots, with no Ren'Py suffix.
                                                statusText = "\u534f\u8bae $protocol \u00b7 $mode \u00b7 $versionText$renpyText"
                                            } else if (code == "WRONG_PACKAGE_PREFIX") {
                                                statusText = "\u6e38\u620f\u5305\u540d\u4e0d\u7b26\u5408\u5b58\u6863\u7ba1\u7406\u534f\u8bae"
                                            } else if (code == "UNSUPPORTED") {
                                                statusText = "\u6e38\u620f\u7aef\u4e0d\u652f\u6301\u5f53\u524d\u5b58\u6863\u534f\u8bae\u6216\u64cd\u4f5c"
                                            } else {
                                                // Any other code shows statusMessage. When
                                                // statusMessage is blank, a prefix is shown followed
                                                // by the code, or by a fixed unknown label when the
                                                // code is blank as well.
                                                val statusMessage = current.message
                                                statusText = if (statusMessage.isBlank())
                                                    "\u5b58\u6863\u670d\u52a1\u72b6\u6001\uff1a" +
                                                        (if (code.isBlank()) "\u672a\u77e5" else code)
                                                else statusMessage
                                            }
                                        } else {
                                            statusText = "\u6e38\u620f\u5f53\u524d\u4e0d\u5728\u7ebf"
                                        }
                                    } else {
                                        statusText = "\u5b58\u6863\u529f\u80fd\u5c1a\u672a\u767b\u8bb0\uff0c\u8bf7\u542f\u52a8\u6e38\u620f\u8fdb\u5165\u4e3b\u754c\u9762"
                                    }
                                } else {
                                    statusText = "\u5b58\u6863\u529f\u80fd\u5c1a\u672a\u767b\u8bb0\uff0c\u8bf7\u542f\u52a8\u6e38\u620f\u8fdb\u5165\u4e3b\u754c\u9762"
                                }
                            }
                            // The colour comes from current.isOk() and not from the branch taken
                            // above, so the text and its colour are worked out independently.
                            MediaProcessingEngine.AppText(
                                statusText, null, if (current.isReady) mutedColor else AppColors.alert, 0L, null, null,
                                null, 0L, null, null, 0L, 0, false, 0, 0, null, (composer.k(typography) as I.O1_2).l,
                                composer, 0, 0, 65530
                            )
                            composer.T(-156859114)
                            // When alive is false, a hint and an initialize button follow the
                            // status text. The group with key -156859114 is opened either way and
                            // closed below.
                            if (!alive) {
                                val hintStyle = (composer.k(typography) as I.O1_2).l
                                MediaProcessingEngine.AppText(
                                    "\u5b58\u6863\u7ba1\u7406\u4ec5\u5728\u6e38\u620f\u524d\u53f0\u6216\u540e\u53f0\u5b58\u6d3b\u65f6\u53ef\u7528\u3002",
                                    androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 6f, 0.0f, 0.0f, 13), mutedColor,
                                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 438,
                                    0, 65528
                                )
                                val initializeEnabled = !MediaProcessingEngine.readFlag(busyState)
                                val initializeModifier = MediaProcessingEngine.withTag(
                                    androidx.compose.foundation.layout.a_2.l(
                                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                                        0.0f, spacing, 0.0f, 0.0f, 13
                                    ),
                                    "game-save-initialize"
                                )
                                composer.T(-156851113)
                                // Same rebuild rule as the recovery action: only appContext, game
                                // or listener trigger a new SaveLaunchAction.
                                val initializeInvalid = composer.h(appContext) or composer.h(game) or composer.h(launcher)
                                var initializeAction = composer.J()
                                if (initializeInvalid || initializeAction === emptyMarker) {
                                    initializeAction = SaveLaunchAction(appContext, game, messageState, launcher, 1)
                                    composer.d0(initializeAction)
                                }
                                @Suppress("UNCHECKED_CAST")
                                val onInitialize = initializeAction as () -> Unit
                                composer.p(false)
                                I.n1_2.a(
                                    onInitialize, initializeModifier, initializeEnabled, null, null, null, null, null,
                                    null, SaveManagerSingletons.initializeLabel, composer, 805306368, 504
                                )
                            }
                            composer.p(false)
                            // A non-null pending operation adds a hint and a launch-game button
                            // placed 8 units below it, disabled while busy.
                            if ((pendingState.value as SaveOperationResult?) != null) {
                                val hintStyle = (composer.k(typography) as I.O1_2).l
                                MediaProcessingEngine.AppText(
                                    "\u64cd\u4f5c\u5df2\u6682\u5b58\u3002\u8bf7\u5207\u56de\u6e38\u620f\uff0cRen'Py \u4f1a\u5728\u4e0b\u4e00\u4e2a\u4ea4\u4e92\u5b89\u5168\u70b9\u6267\u884c\u3002",
                                    androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 6f, 0.0f, 0.0f, 13), mutedColor,
                                    0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, hintStyle, composer, 438,
                                    0, 65528
                                )
                                val launchEnabled = !MediaProcessingEngine.readFlag(busyState)
                                val launchModifier = MediaProcessingEngine.withTag(
                                    androidx.compose.foundation.layout.a_2.l(
                                        androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                                        0.0f, 8f, 0.0f, 0.0f, 13
                                    ),
                                    "game-save-pending-launch-game"
                                )
                                composer.T(-156830345)
                                // Uses the same rebuild rule as the other SaveLaunchAction
                                // instances, with mode 2.
                                val launchInvalid = composer.h(appContext) or composer.h(game) or composer.h(launcher)
                                var launchAction = composer.J()
                                if (launchInvalid || launchAction === emptyMarker) {
                                    launchAction = SaveLaunchAction(appContext, game, messageState, launcher, 2)
                                    composer.d0(launchAction)
                                }
                                @Suppress("UNCHECKED_CAST")
                                val onLaunch = launchAction as () -> Unit
                                composer.p(false)
                                I.n1_2.e(
                                    onLaunch, launchModifier, launchEnabled, null, null, null, null, null, null,
                                    SaveManagerSingletons.launchGameLabel, composer, 805306368, 504
                                )
                            }
                            composer.p(false)
                        }
                    }
                    // Shown only when saveState is non-null, because the null branch already
                    // printed the message. It is muted while a pending operation exists and uses
                    // the alert colour otherwise.
                    if (!(messageState.value as String).isBlank() && (saveStateRef.value as SaveBridgeInfo?) != null) {
                        val currentMessage = messageState.value as String
                        val messageColor = if ((pendingState.value as SaveOperationResult?) == null) AppColors.alert
                            else mutedColor
                        MediaProcessingEngine.AppText(
                            currentMessage, androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 8f, 0.0f, 0.0f, 13),
                            messageColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer,
                            48, 0, 131064
                        )
                    }
                }
                return Unit
            }
            else -> {
                // Same casts and skip check as kind 0. The wrapped copy below shares every state
                // holder with this instance.
                val composer = composerArg as L.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // Wraps the panel content (kind 0) in the rounded panel
                    MediaProcessingEngine.Render(
                        T.f_2.b(
                            -702312375,
                            SaveManagerContent(
                                this.context, saveInfo, listener, controller, loading, recoverable, saveState, flag,
                                busy, message, pendingOp, 0
                            ),
                            composer
                        ),
                        composer,
                        6
                    )
                }
                return Unit
            }
        }
    }
}
