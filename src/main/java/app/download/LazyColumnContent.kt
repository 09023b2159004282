package app.download

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto

class LazyColumnContent(
    val query: String,
    val timestamp: Long,
    val queryState: MutableState<String>,
    val enabled: Boolean,
    val onAction: I2.c_2,
    val context: Context,
    val onSelect: (Any?) -> Any?,
    val errorState: MutableState<String>,
    val dataSource: PatreonAuthClient,
    val user: UserDto,
) : (Any?) -> Any? {

    override fun invoke(input: Any?): Any? {
        val scope = input as LazyListScope
        // Both items are added in a fixed order: the panel first, then the account section. The
        // input must be a LazyListScope.
        scope.item {
            VpnModePanel(query, timestamp, queryState, enabled, onAction, context, onSelect, errorState)
        }
        scope.item { AccountSection(dataSource, user) }
        return Unit
    }
}
