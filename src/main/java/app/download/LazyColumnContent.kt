/*
 * Fills a lazy list with two items: a VPN mode panel built from the query, timestamp, states,
 * scope and callbacks, followed by the account section for the given user. The input is cast to
 * LazyListScope, so this must be called as a lazy list content block.
 */
package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import app.api.PatreonAuthClient
import app.ralsavo.RalsaVoVpnSnapshot
import com.fenrotix.game.data.UserDto
import kotlinx.coroutines.CoroutineScope

class LazyColumnContent(
    val query: String,
    val timestamp: Long,
    val queryState: MutableState<Boolean>,
    val enabled: Boolean,
    val onAction: CoroutineScope,
    val context: Context,
    val onSelect: (Any?) -> Unit,
    val errorState: MutableState<RalsaVoVpnSnapshot>,
    val dataSource: PatreonAuthClient,
    val user: UserDto,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val scope = input as LazyListScope
        scope.item {
            // The panel is built with trailing argument 1 and invoked directly with the current
            // composer inside the item.
            VpnModePanel(query, timestamp, queryState, enabled, onAction, context, onSelect, errorState, 1)
                .invoke(this, currentComposer, 0)
        }
        scope.item { AccountSection(dataSource, user) }
        return Unit
    }
}
