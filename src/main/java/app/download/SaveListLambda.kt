/*
 * Renders parts of a save-slot screen from one three-argument Compose lambda whose kind picks the
 * body. Kinds 0 and 1 draw a full-width load-more button, tagged for comments or favorites, that
 * runs a remembered LoadMoreAction; any other kind draws one save slot row with a thumbnail, a
 * details column and export and delete buttons. The busy state disables every button, while
 * pendingOperation and the bridge's capabilities further gate delete and export. Each layout node
 * goes through the same open, set policy, locals, hash and modifier, and close sequence on the
 * composer, so opening and closing calls must stay paired.
 */
package app.download

import android.content.Context
import app.api.ComposeHelpers
import app.api.PatreonAuthClient
import app.api.SaveBridgeInfo
import app.api.SaveSlot
import app.common.SlotStateLambda
import app.theme.AppColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The primary constructor is private, and the two public ones fix what the untyped fields hold.
 * With the first, target is a PatreonAuthClient and info and host are L.f0_2 values passed on to
 * LoadMoreAction. With the second, kind is 2, target is the SaveSlot, info is the SaveBridgeInfo
 * and host is the Context. invoke casts these fields according to kind, so giving the first
 * constructor any kind other than 0 or 1 throws ClassCastException during composition.
 */
class SaveListLambda private constructor(
    private val kind: Int,
    private val callbacks: I2.c_2,
    private val target: Any?,
    private val busy: L.b0_2<Boolean>,
    private val auxState: L.b0_2<*>,
    private val info: Any?,
    private val pendingOperation: L.b0_2<*>,
    private val host: Any?,
    private val lastState: L.b0_2<*>,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Builds a load-more lambda: kind must be 0 or 1, and client is stored in target, where invoke
     * casts it back.
     */
    constructor(
        kind: Int,
        callbacks: I2.c_2,
        busy: L.b0_2<Boolean>,
        auxState: L.b0_2<*>,
        pendingOperation: L.b0_2<*>,
        lastState: L.b0_2<*>,
        info: L.f0_2,
        host: L.f0_2,
        client: PatreonAuthClient,
    ) : this(kind, callbacks, client, busy, auxState, info, pendingOperation, host, lastState)

    /**
     * Builds the row for one slot; kind is fixed at 2, so invoke always takes the else branch.
     */
    constructor(
        slot: SaveSlot,
        bridgeInfo: SaveBridgeInfo,
        callbacks: I2.c_2,
        context: Context,
        busy: L.b0_2<Boolean>,
        auxState: L.b0_2<*>,
        pendingOperation: L.b0_2<*>,
        lastState: L.b0_2<*>,
    ) : this(2, callbacks, slot, busy, auxState, bridgeInfo, pendingOperation, context, lastState)

    /**
     * p1 is never read; p2 must be the composer as L.p_2 and p3 a Number of change flags. Every
     * branch returns Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // emptySlot is compared by identity with the value from composer.J() to decide whether a
        // callback must be built; base is the starting value given to every modifier builder
        // below.
        val emptySlot = L.l_2.a
        val base = X.n_2.a
        when (kind) {
            0 -> {
                val composer = p2 as L.p_2
                val changed = (p3 as Number).toInt()
                // The body shrinks to composer.O() only when bits 0x11 of changed equal exactly 16
                // and composer.A() is true. For example, changed 16 gives 16 and 0x11 = 16, while
                // 17 gives 17 and draws the button.
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val enabled = !busy.value
                    val buttonModifier = AppConstants.testTag(
                        androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                        "comments-load-more"
                    )
                    composer.T(1253154846)
                    val scopeChanged = composer.h(callbacks)
                    val client = target as PatreonAuthClient
                    // Kotlin's or on Booleans does not short-circuit, so both composer.h checks
                    // run every time.
                    val invalid = scopeChanged or composer.h(client)
                    var onClick = composer.J()
                    // The callback from composer.J() is reused unless a check reported true or the
                    // stored value is emptySlot; then a kind 0 LoadMoreAction is built and handed
                    // to composer.d0.
                    if (invalid || onClick === emptySlot) {
                        onClick = LoadMoreAction(
                            0, callbacks, auxState, busy, pendingOperation, lastState,
                            info as L.f0_2, host as L.f0_2, client
                        )
                        composer.d0(onClick)
                    }
                    composer.p(false)
                    // The button content is StateContentLambda(2, busy), while kind 1 below uses
                    // kind 10 with the same busy state.
                    I.n1_2.a(
                        onClick as () -> Unit, buttonModifier, enabled, null, null, null, null, null, null,
                        T.f_2.b(406676526, StateContentLambda(2, busy), composer),
                        composer, 805306368, 504
                    )
                }
                return Unit
            }
            // Same as kind 0 except for the favorites test tag, the extra a_2.k wrapping with
            // 0.0f, 8f and 1 around the full-width modifier, its own group keys, content kind 10,
            // and LoadMoreAction kind 1.
            1 -> {
                val composer = p2 as L.p_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val enabled = !busy.value
                    val buttonModifier = AppConstants.testTag(
                        androidx.compose.foundation.layout.a_2.k(
                            0.0f, 8f, 1,
                            androidx.compose.foundation.layout.c_2.d(base, 1.0f)
                        ),
                        "favorites-load-more"
                    )
                    composer.T(518634509)
                    val scopeChanged = composer.h(callbacks)
                    val client = target as PatreonAuthClient
                    val invalid = scopeChanged or composer.h(client)
                    var onClick = composer.J()
                    if (invalid || onClick === emptySlot) {
                        onClick = LoadMoreAction(
                            1, callbacks, auxState, busy, pendingOperation, lastState,
                            info as L.f0_2, host as L.f0_2, client
                        )
                        composer.d0(onClick)
                    }
                    composer.p(false)
                    I.n1_2.a(
                        onClick as () -> Unit, buttonModifier, enabled, null, null, null, null, null, null,
                        T.f_2.b(1399788201, StateContentLambda(10, busy), composer),
                        composer, 805306368, 504
                    )
                }
                return Unit
            }
            else -> {
                // Reached for any kind other than 0 or 1, which only the slot constructor
                // guarantees, since target, info and host are cast to SaveSlot, SaveBridgeInfo and
                // Context below.
                val composer = p2 as L.p_2
                val changed = (p3 as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // Outer row node
                    val centerVertically = X.b_2.n
                    val rowPolicy = u.d0_2.b(u.k_2.a, centerVertically, composer, 48)
                    val rowHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = X.a_2.d(composer, base)
                    val createNode = v0.j_2.b
                    // Every node here repeats one sequence. It calls composer.X(), then
                    // composer.l(createNode) when composer.O is true or composer.g0() otherwise,
                    // then the measure policy, locals and modifier setters. The key hash is
                    // written only when composer.O is true or the value from composer.J() differs
                    // from the current hash.
                    composer.X()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    val setMeasurePolicy = v0.j_2.f
                    L.d_2.U(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = v0.j_2.e
                    L.d_2.U(composer, rowLocals, setLocals)
                    val setHash = v0.j_2.g
                    if (composer.O || composer.J() != rowHash) {
                        ComposeHelpers.updateCompositeKeyHash(rowHash, composer, rowHash, setHash)
                    }
                    val setModifier = v0.j_2.d
                    L.d_2.U(composer, rowModifier, setModifier)
                    // rowScope provides the a(base, true) call that builds the details column's
                    // modifier.
                    val rowScope = u.g0_2.a

                    // Thumbnail box
                    val center = X.b_2.h
                    // 96f and 54f go to the layout helpers for the thumbnail box, which is then
                    // combined with B.e_2.a(corner) and painted with
                    // AppColors.thumbnailBackground.
                    val thumbSize = androidx.compose.foundation.layout.c_2.e(
                        androidx.compose.foundation.layout.c_2.m(96f),
                        54f
                    )
                    // corner is reused as the second spacing argument of the action row modifier,
                    // so changing it moves both.
                    val corner = 6f
                    val thumbModifier = androidx.compose.foundation.a_2.a(
                        U2.l_2.q(thumbSize, B.e_2.a(corner)),
                        AppColors.thumbnailBackground,
                        e0.G_2.a
                    )
                    val boxPolicy = u.p_2.e(center, false)
                    val boxHash = composer.P
                    val boxLocals = composer.m()
                    val boxModifier = X.a_2.d(composer, thumbModifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, boxPolicy, setMeasurePolicy)
                    L.d_2.U(composer, boxLocals, setLocals)
                    if (composer.O || composer.J() != boxHash) {
                        ComposeHelpers.updateCompositeKeyHash(boxHash, composer, boxHash, setHash)
                    }
                    L.d_2.U(composer, boxModifier, setModifier)
                    val slot = target as SaveSlot
                    val thumbnail = slot.thumbnailUri
                    val name = slot.slotId
                    val modifiedAt = slot.timestampMs
                    // With no thumbnailUri, no image is loaded and the box holds a 24f resource
                    // icon tinted mutedText.
                    if (thumbnail != null) {
                        composer.T(-1543369522)
                        // The timestamp busts the image cache when the save changes
                        val uri = thumbnail.buildUpon().appendQueryParameter("v", modifiedAt.toString()).build()
                        val description = name + " 存档缩略图"
                        val painter = U2.d_2.m0(2130968627, composer)
                        val fallbackPainter = U2.d_2.m0(2130968627, composer)
                        val scale = t0.i_2.a
                        val fill = androidx.compose.foundation.layout.c_2.c
                        composer.U(1693837359)
                        val filterQuality = x1.x_2.a
                        val imageLoader = x1.x_2.d(x1.y_2.a, composer)
                        composer.U(-1481548872)
                        val model = x1.r_2(uri, filterQuality, imageLoader)
                        x1.z_2.b
                        // Both painters come from the same resource id; ImagePainterLambda wraps
                        // them unless both are null, in which case x1.p_2.x is passed instead.
                        x1.x_2.a(
                            model, description, fill,
                            if (painter == null && fallbackPainter == null) x1.p_2.x
                            else ImagePainterLambda(null, fallbackPainter, painter, 2),
                            null, center, scale, 1.0f, null, 1, true, composer, 1573248, 0
                        )
                        // These three p(false) calls match the T and two U calls opened in this
                        // branch; the icon branch opens one T and closes one.
                        composer.p(false)
                        composer.p(false)
                        composer.p(false)
                    } else {
                        composer.T(-1542742020)
                        val icon = U2.d_2.m0(2130968627, composer)
                        val tint = AppColors.mutedText
                        I.s0.a(icon, null, androidx.compose.foundation.layout.c_2.j(base, 24f), tint, composer, 3504, 0)
                        composer.p(false)
                    }
                    // p(true) ends the thumbnail box node before c_2.m(10f) is passed to u.c_2.b
                    // and the column starts.
                    composer.p(true)
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(10f))

                    // Details column
                    val columnModifier = rowScope.a(base, true)
                    val columnPolicy = u.s_2.a(u.k_2.c, X.b_2.p, composer, 0)
                    val columnHash = composer.P
                    val columnLocals = composer.m()
                    val columnNodeModifier = X.a_2.d(composer, columnModifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, columnPolicy, setMeasurePolicy)
                    L.d_2.U(composer, columnLocals, setLocals)
                    if (composer.O || composer.J() != columnHash) {
                        ComposeHelpers.updateCompositeKeyHash(columnHash, composer, columnHash, setHash)
                    }
                    L.d_2.U(composer, columnNodeModifier, setModifier)
                    AppConstants.pixelDrainHosts
                    val slotKind = slot.kind
                    // Checks run in order: a manual slot with page 2 and position 3 yields "第 2 页
                    // · 第 3 个", but a manual slot missing either value falls through to the reload
                    // test and finally to its slotId. isReloadSlot is tested before quick, so a
                    // quick slot it accepts is titled as reload.
                    val title = if (slotKind == "persistent") {
                        "persistent 全局数据"
                    } else if (slotKind == "manual" && slot.page != null && slot.position != null) {
                        "第 " + slot.page + " 页 · 第 " + slot.position + " 个"
                    } else if (slotKind == "auto") {
                        "自动存档"
                    } else if (AppConstants.isReloadSlot(slot)) {
                        "reload 存档"
                    } else if (slotKind == "quick") {
                        "快速存档"
                    } else {
                        name
                    }
                    AppConstants.text(
                        title, null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 2, false, 1, 0, null, null,
                        composer, 196608, 3120, 120798
                    )
                    val subtitle = AppConstants.slotSubtitle(slot)
                    val muted = AppColors.mutedText
                    val typographyLocal = I.P1_2.a
                    AppConstants.text(
                        subtitle, null, muted, 0L, null, null, null, 0L, null, null, 0L, 2, false, 1, 0, null,
                        (composer.k(typographyLocal) as I.O1_2).o, composer, 384, 3120, 55290
                    )
                    // Unlike the title, the manual label needs no page or position, so a manual
                    // slot lacking them is still labelled 手动 while its title may be the bare
                    // slotId.
                    val kindLabel = if (slotKind == "persistent") {
                        "全局数据"
                    } else if (slotKind == "manual") {
                        "手动"
                    } else if (slotKind == "auto") {
                        "自动"
                    } else if (AppConstants.isReloadSlot(slot)) {
                        "reload"
                    } else if (slotKind == "quick") {
                        "快速"
                    } else {
                        "其他"
                    }
                    // Timestamps of 0 or below count as unknown. A new SimpleDateFormat is made on
                    // each composition in the default locale, so the text follows the device
                    // locale and time zone.
                    val timeText = if (modifiedAt > 0L) {
                        val locale = Locale.getDefault()
                        SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(Date(modifiedAt))
                    } else {
                        "时间未知"
                    }
                    // Example: an auto slot with timestamp 0 renders as 自动, then the formatSize
                    // output, then 时间未知, joined by " · ".
                    AppConstants.text(
                        kindLabel + " · " + AppConstants.formatSize(slot.sizeBytes) + " · " + timeText,
                        null, muted, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer.k(typographyLocal) as I.O1_2).l, composer, 384, 0, 65530
                    )
                    composer.T(1751379708)
                    val note = slot.extraInfo
                    // The note is drawn only when A2.q_2.r0(note) is false; the surrounding T and
                    // p(false) pair runs either way.
                    if (!A2.q_2.r0(note)) {
                        AppConstants.text(
                            note, null, muted, 0L, null, null, null, 0L, null, null, 0L, 2, false, 2, 0, null,
                            (composer.k(typographyLocal) as I.O1_2).l, composer, 384, 3120, 55290
                        )
                    }
                    composer.p(false)
                    // The first p(true) ends the details column and the second ends the outer row,
                    // so the action row below is emitted after the row rather than inside it.
                    composer.p(true)
                    composer.p(true)

                    // Action row
                    val actionsModifier = androidx.compose.foundation.layout.a_2.l(
                        androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                        0.0f, corner, 0.0f, 0.0f, 13
                    )
                    val actionsPolicy = u.d0_2.b(u.k_2.b, X.b_2.m, composer, 6)
                    val actionsHash = composer.P
                    val actionsLocals = composer.m()
                    val actionsNodeModifier = X.a_2.d(composer, actionsModifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(createNode)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, actionsPolicy, setMeasurePolicy)
                    L.d_2.U(composer, actionsLocals, setLocals)
                    if (composer.O || composer.J() != actionsHash) {
                        ComposeHelpers.updateCompositeKeyHash(actionsHash, composer, actionsHash, setHash)
                    }
                    L.d_2.U(composer, actionsNodeModifier, setModifier)
                    val busyState = busy
                    // busy is read through AppConstants.readBoolean here and through .value for
                    // delete; both read the same state object.
                    val busyNow = AppConstants.readBoolean(busyState)
                    val capabilities = (info as SaveBridgeInfo).capabilities
                    // Export needs the bridge to list read_slot and the row to be idle.
                    val exportEnabled = !busyNow && capabilities.contains("read_slot")
                    // Test tags carry the slotId so each row's buttons stay distinct, e.g.
                    // game-save-export-slot1 for slotId slot1.
                    val exportModifier = AppConstants.testTag(base, "game-save-export-" + name)
                    composer.T(1366597429)
                    val exportChanged = composer.h(callbacks) or composer.h(slot)
                    val context = host as Context
                    // The export callback is rebuilt when callbacks, slot or context report a
                    // change, and all three h checks always run.
                    val exportInvalid = exportChanged or composer.h(context)
                    var onExport = composer.J()
                    if (exportInvalid || onExport === emptySlot) {
                        onExport = ExportSaveAction(callbacks, slot, busyState, context, auxState)
                        composer.d0(onExport)
                    }
                    composer.p(false)
                    I.n1_2.d(
                        onExport as () -> Unit, exportModifier, exportEnabled, null, null,
                        SaveListComposables.exportLabel, composer, 196608, 24
                    )
                    // Delete is also blocked while any pendingOperation is set and needs
                    // deferred_delete. For example, busy false, pendingOperation null and
                    // capabilities holding only read_slot enable export but not delete.
                    val deleteEnabled = !busyState.value && pendingOperation.value == null &&
                        capabilities.contains("deferred_delete")
                    val deleteModifier = AppConstants.testTag(base, "game-save-delete-" + name)
                    composer.T(1366634705)
                    // This callback is keyed on slot alone, unlike export, which also checks
                    // callbacks and context.
                    val deleteInvalid = composer.h(slot)
                    var onDelete = composer.J()
                    if (deleteInvalid || onDelete === emptySlot) {
                        onDelete = SlotStateLambda(slot, 3, lastState)
                        composer.d0(onDelete)
                    }
                    composer.p(false)
                    I.n1_2.d(
                        onDelete as () -> Unit, deleteModifier, deleteEnabled, null, null,
                        SaveListComposables.deleteLabel, composer, 196608, 24
                    )
                    // Ends the action row, the last of the four nodes opened with X(), balancing
                    // the p(true) calls made for the box, column and outer row.
                    composer.p(true)
                }
                return Unit
            }
        }
    }
}
