package app.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import app.api.PatreonAuthClient
import kotlinx.coroutines.CoroutineScope

/**
 * Renders one filter chip for the lazy-list index it is given; the item lambda receives the scope,
 * the index, the composer and change flags.
 */
internal class HomeFilterItem(
    private val filters: List<String>,
    private val slot: OwnedSlot,
    private val scope: CoroutineScope,
    private val authClient: PatreonAuthClient,
    private val selectedFilter: MutableState<String>,
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val thirdState: MutableState<Any?>,
    private val fourthState: MutableState<Any?>,
    private val fifthState: MutableState<Any?>,
    private val sixthState: MutableState<Any?>,
    private val seventhState: MutableState<Any?>,
    private val firstCounter: MutableIntState,
    private val secondCounter: MutableIntState,
    private val eighthState: MutableState<Any?>,
    private val ninthState: MutableState<Any?>,
    private val tenthState: MutableState<Any?>,
    private val eleventhState: MutableState<Any?>,
    private val twelfthState: MutableState<Any?>,
    private val thirdCounter: MutableIntState,
    private val thirteenthState: MutableState<Any?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(items: LazyItemScope, idx: Int, composer: Composer, parameterChanged: Int) {
        var dirty = parameterChanged
        // Bits 0x6 hold the item scope's change state; when they are zero the state is unknown, so
        // the composer is asked: 4 means changed, 2 unchanged.
        if ((parameterChanged and 6) == 0) {
            dirty = (if (composer.changed(items)) 4 else 2) or parameterChanged
        }
        // Same for the index in bits 0x30: 32 means changed, 16 unchanged.
        if ((parameterChanged and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(idx)) 32 else 16)
        }
        // Skips only when dirty masked by 0x93 equals 146 (0x92), meaning the unchanged bits are
        // set and bit 0 is clear.
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // idx must be a valid index into filters, or this throws.
            val s = filters[idx]
            composer.startReplaceGroup(-2057473325)
            val selected = selectedFilter.value == s
            composer.startReplaceGroup(-759103897)
            // The cached click action is rebuilt only when one of these four inputs changes; the
            // state holders are not compared.
            val invalid = composer.changedInstance(slot) or composer.changedInstance(scope) or
                composer.changedInstance(authClient) or composer.changed(s)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = HomeStateInvoker(
                    scope, firstState, secondState, selectedFilter, thirdState, fourthState, fifthState,
                    sixthState, seventhState, eighthState, ninthState, tenthState, eleventhState, twelfthState,
                    thirteenthState, firstCounter, secondCounter, thirdCounter, slot, authClient, s
                )
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            // The test tag embeds the filter text, so two equal filters would share a tag.
            composer.compose {
            FilterChip(
                selected,
                onClick as () -> Unit,
                TextContent(s, 3) as @Composable () -> Unit,
                Modifier.testTag("home-filter-$s"),
            )
            }
            composer.endReplaceGroup()
        }
    }
}
