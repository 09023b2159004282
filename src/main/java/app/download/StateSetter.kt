/*
 * Serves as one setter callback for many Compose states, where kind picks the expected value type
 * and any change made before storing. Kinds 0, 1 and 6 take Boolean; 2, 3, 10, 12 and 13 take
 * String; 4, 5 and 9 take SelectionOption; 7 and 8 take UserDto.
 */
package app.download

import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.UserDto

/**
 * Writes the received value into [state]; some kinds trim or shorten text first.
 */
class StateSetter(
    val kind: Int,
    val state: MutableState<*>
) : (Any?) -> Unit {
    /**
     * A value of the wrong type throws ClassCastException. The casts on state are unchecked, so a
     * state of the wrong type fails only later, when its value is read.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0, 1, 6 -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<Boolean>; s.value = value as Boolean }
            2, 3, 10, 12, 13 -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<String>; s.value = value as String }
            4, 5, 9 -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<SelectionOption>; s.value = value as SelectionOption }
            7, 8 -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<UserDto>; s.value = value as UserDto }
            // Kind 11 stores the text trimmed, for example "  ab " becomes "ab"; any unlisted kind
            // keeps at most the first 64 characters.
            11 -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<String>; s.value = (value as String).trim() }
            else -> { @Suppress("UNCHECKED_CAST") val s = state as MutableState<String>; s.value = (value as String).take(64) }
        }
    }
}
