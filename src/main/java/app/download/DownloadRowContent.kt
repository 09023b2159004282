/*
 * Adds a fixed set of rows to a lazy list and hands every row the same shared inputs. Called with
 * a LazyListScope, it builds a five-entry label list whose size sets the row count. It registers
 * one composable row lambda that is given that list, the settings slot, the coroutine scope, the
 * client, and every mutable text, colour and spacing state. Because each row receives the same
 * state objects, a write to any of them from one row is seen by all rows.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import kotlinx.coroutines.CoroutineScope
import app.api.PatreonAuthClient

/**
 * Passes its constructor values straight into each row; it keeps no state of its own.
 */
internal class DownloadRowContent(

    private val settings: OwnedSlot,
    private val session: CoroutineScope,
    private val state: PatreonAuthClient,
    private val openFile: MutableState<Any?>,

    private val shareFile: MutableState<Any?>,
    private val deleteFile: MutableState<Any?>,


    private val progressLabel: MutableState<Any?>,
    private val sizeLabel: MutableState<Any?>,
    private val speedLabel: MutableState<Any?>,
    private val etaLabel: MutableState<Any?>,

    private val retryLabel: MutableState<Any?>,
    private val progressColor: MutableIntState,
    private val errorColor: MutableIntState,
    private val titleLabel: MutableState<Any?>,
    private val subtitleLabel: MutableState<Any?>,
    private val statusLabel: MutableState<Any?>,
    private val actionLabel: MutableState<Any?>,
    private val hintLabel: MutableState<Any?>,
    private val itemSpacing: MutableIntState,
    private val footerLabel: MutableState<Any?>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyRow: LazyListScope) {
        // The number of entries here decides how many rows are emitted.
        val labels = listOf(
            "", "", "", "",
            "",
        )
        // With a null key, items are tracked by index, so reordering the list would rebind row
        // state by position.
        LazyRow.items(
            count = labels.size,
            key = null,
            contentType = ListItemGetter(9, labels),
            itemContent = composableLambdaInstance(-632812321, true, HomeFilterItem(labels, settings, session, state, openFile as MutableState<String>, shareFile, deleteFile, progressLabel, sizeLabel, speedLabel, etaLabel, retryLabel, progressColor, errorColor, titleLabel, subtitleLabel, statusLabel, actionLabel, hintLabel, itemSpacing, footerLabel)) as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}
