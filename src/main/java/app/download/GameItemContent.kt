/*
 * Draws one of five panels through a single three-argument callback, with the panel chosen by the
 * variant value given at construction. Each branch casts p2 to the composer type and p3 to a
 * number, then casts the four stored values to the types that branch needs, so an instance built
 * with mismatched values throws a ClassCastException the first time it is invoked. All text goes
 * through HtmlText, and most buttons carry test tags built from a comment id or a package name.
 * The layout branches open nodes and groups that are closed in matching pairs before the branch
 * returns.
 */
package app.download

import android.content.Context
import android.graphics.drawable.Drawable
import app.api.ComposeHelpers
import app.api.PatreonAuthClient
import app.saves.SaveDeleteAction
import app.theme.AppColors
import app.vpn.VpnConfig
import com.fenrotix.game.data.CommentDto

/**
 * Shared composable content for comment and installed-game panels; [variant] selects which one is drawn.
 */
class GameItemContent(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val quaternary: Any?,
    @JvmField val variant: Int
) : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Every branch starts with the same early exit: when p3 masked with 0x11 equals 0x10 and
     * composer.A() returns true, composer.O() is called and nothing is drawn. For example, flags
     * 0x10 can take that exit, while 0x11 or 0x00 always draw. The handled variants are 0 to 3,
     * and any other value, negative ones included, falls to the else branch.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (variant) {
            0 -> {
                val it = p1 as u.v_2
                val composer = p2 as L.p_2

                val flags = (p3 as Number).toInt()
                if (flags and 0x11 == 0x10 && composer.A()) {
                    composer.O()
                    return
                }
                // Variant 0 expects a CommentDto in primary, a VpnConfig in secondary, a
                // PatreonAuthClient in tertiary and an L.f0_2 in quaternary. The title is drawn
                // first and the content below it in the secondary text color.
                val comment = primary as CommentDto
                HtmlText(
                    comment.postTitle, null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0, false, 0, 0,
                    null, null, composer, 196608, 0, 131038
                )
                HtmlText(
                    comment.content, null, AppColors.textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, null, composer, 384, 0, 131066
                )
                // This composer.T is closed by composer.p(false) once the action is chosen, and
                // the two must stay paired.
                composer.T(526295475)
                val vpnConfig = secondary as VpnConfig
                val patreonAuthClient = tertiary as PatreonAuthClient
                // Kotlin's Boolean or evaluates both sides, so all three checks run on every pass,
                // even when an earlier one is already true.
                val deleteAction =
                    composer.h(vpnConfig) or composer.h(patreonAuthClient) or composer.f(
                        comment
                    )
                var local = composer.J()
                // A new CommentActionLambda is built and passed to composer.d0 only when a check
                // above returned true or J() returned the L.l_2.a marker. Otherwise the object J()
                // returned is used as the delete action, with the config, client and comment it
                // captured when it was built.
                if (deleteAction || local == L.l_2.a) {
                    local = CommentActionLambda(vpnConfig, patreonAuthClient, comment, quaternary as L.f0_2, 0)
                    composer.d0(local)
                }
                val action = local as () -> Unit
                composer.p(false)
                // The tag embeds the comment id, so a comment with id 42 yields
                // "comment-42-delete".
                val semantics = withTestTag(
                    modifier = X.n_2.a,
                    tag = "comment-${comment.id}-delete"
                )

                I.n1_2.f(
                    action, semantics, false, null, null, null, null, null, null,
                    GameButtonLabels.commentDeleteLabel, composer, 805306368, 508
                )
            }
            1 -> {
                val it = p1 as u.v_2
                val composer = p2 as L.p_2

                val flags = (p3 as Number).toInt()
                if (flags and 0x11 == 0x10 && composer.A()) {
                    composer.O()
                    return
                }
                // Variant 1 expects an InstalledGame in primary and three click lambdas in
                // secondary, tertiary and quaternary, wired in that order to the saves, uninstall
                // and cancel buttons.
                val game = primary as InstalledGame
                val typography = I.P1_2.a
                // Label and package name take their styles from fields g and l of the object read
                // through composer.k(typography), the same lookup variant 2 uses for its heading
                // and counter.
                HtmlText(
                    game.label, null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (composer.k(typography) as I.O1_2).g, composer, 196608, 0, 65502
                )
                HtmlText(
                    game.packageName, null, AppColors.textSecondary, 0L, null, null, null, 0L, null, null, 0L, 0,
                    false, 0, 0, null, (composer.k(typography) as I.O1_2).l, composer, 384, 0, 65530
                )
                // A 4f spacer follows the text and an 8f spacer separates the saves and uninstall
                // buttons; cancel follows uninstall with no spacer.
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(X.n_2.a, 4f))
                val saveAction = secondary as () -> Unit
                // Tags are built from the package name, so package "x.y" yields "game-x.y-saves",
                // "game-x.y-uninstall" and "game-x.y-manage-cancel".
                val semantics3 = withTestTag(
                    modifier = androidx.compose.foundation.layout.c_2.d(X.n_2.a, 1.0f),
                    tag = "game-${game.packageName}-saves"
                )

                I.n1_2.a(
                    saveAction, semantics3, false, null, null, null, null, null, null,
                    GameButtonLabels.savesLabel, composer, 805306368, 508
                )

                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(X.n_2.a, 8f))
                val uninstallAction = tertiary as () -> Unit
                val semantics4 = withTestTag(
                    modifier = androidx.compose.foundation.layout.c_2.d(X.n_2.a, 1.0f),
                    tag = "game-${game.packageName}-uninstall"
                )

                I.n1_2.a(
                    uninstallAction, semantics4, false, null, null, null, null, null, null,
                    GameButtonLabels.uninstallLabel, composer, 805306368, 508
                )

                // Cancel uses I.n1_2.f like the comment delete button, while saves and uninstall
                // use I.n1_2.a.
                val cancelAction = quaternary as () -> Unit
                val semantics5 = withTestTag(
                    modifier = androidx.compose.foundation.layout.c_2.d(X.n_2.a, 1.0f),
                    tag = "game-${game.packageName}-manage-cancel"
                )

                I.n1_2.f(
                    cancelAction, semantics5, false, null, null, null, null, null, null,
                    GameButtonLabels.cancelLabel, composer, 805306368, 508
                )
            }
            // Variant 2 expects lists in primary and secondary, an L.b0_2 in tertiary whose value
            // is read as a Boolean, and an L.b0_2 in quaternary that is passed to the filter
            // button and menu contents.
            2 -> {
                val it = p1 as v.c_2
                val composer = p2 as L.p_2

                val flags = (p3 as Number).toInt()
                if (flags and 0x11 == 0x10 && composer.A()) {
                    composer.O()
                    return
                }
                val someModifier = X.n_2.a

                // Row holding the title column and the filter menu
                val rowModifier = androidx.compose.foundation.layout.c_2.d(someModifier, 1.0f)
                // Each layout node follows the same sequence: capture composer.P as the key hash,
                // read composer.m(), build the modifier with X.a_2.d, and call composer.X(). It
                // then calls composer.l(createNode) when composer.O is true, or composer.g0()
                // otherwise. Finally it applies policy, locals, key hash and modifier through
                // L.d_2.U with the v0.j_2 setters.
                val rowPolicy = u.d0_2.b(u.k_2.a, X.b_2.n, composer, 48)
                val rowKeyHash = composer.P
                val rowLocals = composer.m()
                val rowMaterialized = X.a_2.d(composer, rowModifier)
                val createNode = v0.j_2.b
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
                val setKeyHash = v0.j_2.g
                // The key hash setter runs only when composer.O is true or J() differs from the
                // hash captured above, so an unchanged hash on a later pass skips it.
                if (composer.O || composer.J() != rowKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                }
                val setModifier = v0.j_2.d
                L.d_2.U(composer, rowMaterialized, setModifier)

                // Title column, weighted to fill the row
                val columnModifier = u.g0_2.a.a(someModifier, true)
                // The column receives the modifier produced by u.g0_2.a with true, the same call
                // variant 3 uses for its text column.
                val columnPolicy = u.s_2.a(u.k_2.c, X.b_2.p, composer, 0)
                val columnKeyHash = composer.P
                val columnLocals = composer.m()
                val columnMaterialized = X.a_2.d(composer, columnModifier)
                composer.X()
                if (composer.O) {
                    composer.l(createNode)
                } else {
                    composer.g0()
                }
                L.d_2.U(composer, columnPolicy, setMeasurePolicy)
                L.d_2.U(composer, columnLocals, setLocals)
                if (composer.O || composer.J() != columnKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                }
                L.d_2.U(composer, columnMaterialized, setModifier)
                val typography = I.P1_2.a
                HtmlText(
                    "已安装游戏", null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    (composer.k(typography) as I.O1_2).g, composer, 196614, 0, 65502
                )
                // The counter shows primary's size over secondary's size, so lists of 3 and 10
                // elements give "3 / 10". The casts only require List, so the elements themselves
                // are never inspected.
                val list = primary as List<*>
                val size = list.size
                val list2 = secondary as List<*>
                HtmlText(
                    "$size / ${list2.size}", null, AppColors.textSecondary, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, (composer.k(typography) as I.O1_2).l, composer, 384, 0, 65530
                )
                // This closes the title column. The three composer.X() nodes in this branch (row,
                // column and box) are matched by this composer.p(true) and the two at the end.
                composer.p(true)

                // Box anchoring the filter button and its dropdown menu
                val boxPolicy = u.p_2.e(X.b_2.d, false)
                val boxKeyHash = composer.P
                val boxLocals = composer.m()
                val boxMaterialized = X.a_2.d(composer, someModifier)
                composer.X()
                if (composer.O) {
                    composer.l(createNode)
                } else {
                    composer.g0()
                }
                L.d_2.U(composer, boxPolicy, setMeasurePolicy)
                L.d_2.U(composer, boxLocals, setLocals)
                if (composer.O || composer.J() != boxKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(boxKeyHash, composer, boxKeyHash, setKeyHash)
                }
                L.d_2.U(composer, boxMaterialized, setModifier)

                // Both click lambdas in this box are built only when J() returns the L.l_2.a
                // marker, with no change check. The holder captured on that pass therefore stays
                // in use, whatever holder tertiary supplies on later passes.
                composer.T(1079276021)
                var local2 = composer.J()
                val empty = L.l_2.a
                val menuExpanded = tertiary as L.b0_2
                if (local2 == empty) {
                    // TogglePasswordActions built with 1 becomes the filter button's click. The
                    // one built with 2 further down becomes the second argument to I.e_2.a, and
                    // both share the same holder.
                    local2 = TogglePasswordActions(1, menuExpanded)
                    composer.d0(local2)
                }
                val interactionContext = local2 as () -> Unit
                composer.p(false)
                val filterState = quaternary as L.b0_2
                val someSemantics = withTestTag(
                    modifier = someModifier,
                    tag = "installed-games-filter"
                )
                I.n1_2.e(
                    interactionContext, someSemantics, false, null, null, null, null, null, null,
                    T.f_2.b(-1379857839, MenuIconContent(16, filterState), composer), composer, 805306374, 508
                )

                // The holder's value must be a Boolean, or this cast throws.
                val expanded = menuExpanded.value as Boolean
                composer.T(1079293238)
                var local4 = composer.J()
                if (local4 == empty) {
                    local4 = TogglePasswordActions(2, menuExpanded)
                    composer.d0(local4)
                }
                val interactionContext3 = local4 as () -> Unit
                composer.p(false)

                // The menu body is a DownloadMenuContent built with the filter state, the same
                // holder and 1, wrapped under the key -2033898178.
                I.e_2.a(
                    expanded, interactionContext3, null, 0L, null, null, null, 0L, 0.0f, 0.0f, null,
                    T.f_2.b(-2033898178, DownloadMenuContent(filterState, menuExpanded, 1), composer),
                    composer, 48, 48
                )
                composer.p(true)
                composer.p(true)
            }
            // Variant 3 expects an InstalledGame in primary and a Context in secondary. It also
            // expects an L.b0_2 holding a Set in tertiary and an L.b0_2 in quaternary, which is
            // passed on to the manage action.
            3 -> {
                val it = p1 as u.v_2
                val composer = p2 as L.p_2

                val flags = (p3 as Number).toInt()
                if (flags and 0x11 == 0x10 && composer.A()) {
                    composer.O()
                    return
                }
                val someModifier = X.n_2.a

                // Row: icon, text column and action buttons
                val rowModifier = androidx.compose.foundation.layout.c_2.d(someModifier, 1.0f)
                val rowPolicy = u.d0_2.b(u.k_2.a, X.b_2.n, composer, 48)
                val rowKeyHash = composer.P
                val rowLocals = composer.m()
                val rowMaterialized = X.a_2.d(composer, rowModifier)
                val createNode = v0.j_2.b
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
                val setKeyHash = v0.j_2.g
                if (composer.O || composer.J() != rowKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                }
                val setModifier = v0.j_2.d
                L.d_2.U(composer, rowMaterialized, setModifier)
                val rowScope = u.g0_2.a

                // The icon is drawn first at size 46f with the label passed alongside it, then a
                // 10f spacer separates it from the text column.
                val game2 = primary as InstalledGame
                val icon: Drawable = game2.icon
                val labelStyle = t0.i_2.b
                val size = androidx.compose.foundation.layout.c_2.j(someModifier, 46f)
                val iconModifier = U2.l_2.q(size, (composer.k(I.B1_2.a) as I.A1_2).d)
                val label = game2.label
                x1.x_2.b(icon, label, iconModifier, labelStyle, composer, 1572864)

                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(10f))

                // Text column, weighted to fill the row
                val columnModifier = rowScope.a(someModifier, true)
                val columnPolicy = u.s_2.a(u.k_2.c, X.b_2.p, composer, 0)
                val columnKeyHash = composer.P
                val columnLocals = composer.m()
                val columnMaterialized = X.a_2.d(composer, columnModifier)
                composer.X()
                if (composer.O) {
                    composer.l(createNode)
                } else {
                    composer.g0()
                }
                L.d_2.U(composer, columnPolicy, setMeasurePolicy)
                L.d_2.U(composer, columnLocals, setLocals)
                if (composer.O || composer.J() != columnKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                }
                L.d_2.U(composer, columnMaterialized, setModifier)

                // Label, package name and formatted size are stacked in this column; the package
                // name and size use fields l and n of the typography object.
                HtmlText(
                    label, null, 0L, 0L, null, J0.k_2.i, null, 0L, null, null, 0L, 2, false, 2, 0, null, null,
                    composer, 196608, 3120, 120798
                )
                val typography = I.P1_2.a
                val packageName = game2.packageName
                HtmlText(
                    packageName, null, AppColors.textSecondary, 0L, null, null, null, 0L, null, null, 0L, 2, false,
                    1, 0, null, (composer.k(typography) as I.O1_2).l, composer, 384, 3120, 55290
                )
                // sizeBytes goes through formatSize before display. The size text uses the accent
                // color, while the package name uses the secondary color.
                val localSize = game2.sizeBytes

                HtmlText(
                    formatSize(sizeBytes = localSize), null, AppColors.textAccent, 0L, null, null, null, 0L, null,
                    null, 0L, 0, false, 0, 0, null, (composer.k(typography) as I.O1_2).n, composer, 384, 0, 65530
                )
                composer.p(true)
                val spacing = 8f
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(spacing))

                // Column of action buttons
                val actionsPolicy = u.s_2.a(u.k_2.g(spacing), X.b_2.r, composer, 54)
                val actionsKeyHash = composer.P
                val actionsLocals = composer.m()
                val actionsMaterialized = X.a_2.d(composer, someModifier)
                composer.X()
                if (composer.O) {
                    composer.l(createNode)
                } else {
                    composer.g0()
                }
                L.d_2.U(composer, actionsPolicy, setMeasurePolicy)
                L.d_2.U(composer, actionsLocals, setLocals)
                if (composer.O || composer.J() != actionsKeyHash) {
                    ComposeHelpers.updateCompositeKeyHash(actionsKeyHash, composer, actionsKeyHash, setKeyHash)
                }
                L.d_2.U(composer, actionsMaterialized, setModifier)

                val enabledGames = tertiary as L.b0_2
                // The toggle state is whether the package name is in the set held by tertiary. A
                // value that isn't a Set makes this cast throw.
                val contains = (enabledGames.value as Set<*>).contains(packageName)
                composer.T(30427401)
                val context = secondary as Context
                // All three checks run because Boolean or does not short-circuit. A change in the
                // membership result, the context or the game rebuilds GameProcessAction, which
                // also receives the holder itself.
                val processAction = composer.g(contains) or composer.h(context) or composer.h(
                    game2
                )
                var local55 = composer.J()
                val empty = L.l_2.a
                if (processAction || local55 == empty) {
                    local55 = GameProcessAction(contains, context, game2, enabledGames)
                    composer.d0(local55)
                }
                val action22 = local55 as () -> Unit
                composer.p(false)
                // Both action buttons share the 84f width, and their tags follow
                // "game-<package>-toggle" and "game-<package>-manage".
                val buttonWidth = 84f
                val semantics22 = withTestTag(
                    modifier = androidx.compose.foundation.layout.c_2.m(buttonWidth),
                    tag = "game-$packageName-toggle"
                )

                // The toggle button's content is an ActionButtonContent built with 4 and the
                // membership result, so the content receives the current state on each pass.
                I.n1_2.a(
                    action22, semantics22, false, null, null, null, null, null, null,
                    T.f_2.b(1951649376, ActionButtonContent(4, contains), composer), composer, 805306368, 508
                )

                composer.T(30453293)
                // Only the game is checked here. The quaternary holder is captured when
                // SaveDeleteAction is built and is not compared afterwards.
                val deleteAction2 = composer.h(game2)
                var local56 = composer.J()
                if (deleteAction2 || local56 == empty) {
                    local56 = SaveDeleteAction(game2, 4, quaternary as L.b0_2)
                    composer.d0(local56)
                }
                val action23 = local56 as () -> Unit
                composer.p(false)
                val semantics23 = withTestTag(
                    modifier = androidx.compose.foundation.layout.c_2.m(buttonWidth),
                    tag = "game-$packageName-manage"
                )

                I.n1_2.e(
                    action23, semantics23, false, null, null, null, null, null, null,
                    GameButtonLabels.manageLabel, composer, 805306368, 508
                )
                // These close the actions column and then the row; the text column was closed
                // earlier, matching the three composer.X() calls in this branch.
                composer.p(true)
                composer.p(true)
            }
            else -> {
                val it = p1 as u.v_2
                val composer = p2 as L.p_2

                val flags = (p3 as Number).toInt()
                if (flags and 0x11 == 0x10 && composer.A()) {
                    composer.O()
                    return
                }

                // The fallback branch expects an IntRange in primary, s2.c_2 values in secondary
                // and tertiary, and an L.b0_2 in quaternary, and it draws one entry per index. An
                // empty range draws nothing, while 0..2 draws three entries for indices 0, 1 and
                // 2.
                val searchCategoryIndex = primary as IntRange
                for (next in searchCategoryIndex) {
                    // The title content is built from the index and tertiary with
                    // StringResourceComposable, under the fixed key -985951704.
                    val title = T.f_2.b(-985951704, StringResourceComposable(next, tertiary as s2.c_2), composer)
                    composer.T(-2043393616)
                    val onSelect = secondary as s2.c_2
                    // The index is part of the check, so a different index at the same position
                    // leads to a new DeferredAction carrying that index, the quaternary holder and
                    // onSelect.
                    val changed = composer.f(onSelect) or composer.d(next)
                    var local = composer.J()
                    if (changed || local == L.l_2.a) {
                        local = DeferredAction(next, quaternary as L.b0_2, onSelect)
                        composer.d0(local)
                    }
                    val onClick = local as () -> Unit
                    composer.p(false)

                    // Inside each iteration, composer.T and composer.p(false) are paired, so every
                    // entry opens and closes its own group before I.e_2.b draws it.
                    I.e_2.b(title, onClick, null, null, null, false, null, null, null, composer, 6, 508)
                }
            }
        }
    }
}
