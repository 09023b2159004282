package app.download

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import app.common.ComposeHelpers
import app.theme.AppColors

/**
 * kind 0 draws a toggle icon button backed by target; any other kind draws either a back button or
 * the logo, depending on active.
 */
internal class TopBarContent(
    private val kind: Int,
    private val target: Any,
    private val active: Boolean
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        if (kind == 0) {
            // Skips when bit 1 (unchanged) is set and bit 0 is clear.
            if ((changed and 3) == 2 && composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
            composer.startReplaceGroup(1338764066)
            var click = composer.rememberedValue()
            val showState = target as MutableState<*>
            // The action is created only once per slot and has no invalidation key, so it keeps
            // the first target it saw.
            if (click === Composer.Empty) {
                click = StateAction(16, showState)
                composer.updateRememberedValue(click)
            }
            composer.endReplaceGroup()
            val icon = T.f_2.b(1146706684, IconContent(0, showState), composer)
            I.n1_2.d(click as () -> Unit, null, active, null, null, icon, composer, 196614, 26)
            return
        }
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val modifier = Modifier
        // The back and logo branches use distinct group keys, so switching between them replaces
        // the contents instead of reusing them.
        if (active) {
            composer.startReplaceGroup(-1911820574)
            val backModifier = LinkUtils.withTag(modifier, "top-back")
            val backIcon = TopBarSingletons.backIcon
            // Here target must be a () -> Unit; with kind 0 it must be a MutableState.
            I.n1_2.d(target as () -> Unit, backModifier, false, null, null, backIcon, composer, 196608, 28)
            composer.endReplaceGroup()
            return
        }
        composer.startReplaceGroup(-1911523377)
        // 16dp start padding and a 38dp box, clipped and given the logo background; the image
        // inside is 28dp.
        val logoModifier = androidx.compose.foundation.a_2.a(
            U2.l_2.q(
                modifier.padding(start = 16.dp).size(38.dp),
                (composer.consume(I.B1_2.a) as I.A1_2).c
            ),
            AppColors.logoBackground,
            e0.G_2.a
        )
        val boxPolicy = u.p_2.e(X.b_2.h, false)
        val keyHash = composer.compoundKeyHash
        val locals = composer.currentCompositionLocalMap
        val materialized = composer.materializeModifier(logoModifier)
        val constructor = ComposeUiNode.Constructor
        // Nodes are created on insertion and reused on recomposition; this node is closed by the
        // endNode below.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(boxPolicy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            ComposeHelpers.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
        val logo = U2.d_2.m0(2130968578, composer)
        val description = UiStrings.localize("芒索斯游戏")
        val contentScale = t0.i_2.b
        u2.a_2.c(logo, description, modifier.size(28.dp), null, contentScale, 0.0f, null, composer, 24960)
        composer.endNode()
        composer.endReplaceGroup()
    }
}
