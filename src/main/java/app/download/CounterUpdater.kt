/*
 * Callback object handed out as an (Any) -> Unit; each call increments or overwrites one shared
 * Compose int state.
 */
package app.download

import androidx.compose.runtime.MutableIntState

// mode 为 0 时计数加一，否则把传入的整数写入计数状态。
internal class CounterUpdater(private val counter: MutableIntState, private val mode: Int) : (Any) -> Unit {
    override fun invoke(r: Any) {
        if (mode == 0) counter.intValue++ else counter.intValue = r as Int
    }
}
