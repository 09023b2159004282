/*
 * Turns an integer kind into one of several one-argument behaviours over a shared MutableState.
 * Kinds 0–23 write the argument into the state, either as given, trimmed or cut to a maximum
 * length, and then return Unit. Kinds 24–28 read the state as a set, flag or index and return a
 * Boolean test of a SaveSlot. Every other kind toggles a ParsedDownloadFile's key in a set held by
 * the state. All casts are unchecked, so a wrong argument or state type throws ClassCastException.
 */
package app.download

import androidx.compose.runtime.MutableState
import app.api.SaveSlot

/**
 * One-argument callback shared by several screens; [kind] selects what is done with [state].
 */
class FieldUpdater(private val kind: Int, private val state: MutableState<Any?>) : (Any?) -> Any {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any {
        // Most kinds expect a String. Kind 21 expects a Boolean.
        when (kind) {
            0 -> state.value = value as String
            1 -> state.value = value as String
            2 -> state.value = value as String
            // take keeps at most the first 30 characters, so a 40-character name is stored as its
            // first 30 and "abc" is stored unchanged.
            3 -> state.value = (value as String).take(30)
            4 -> state.value = (value as String).take(50)
            5 -> state.value = (value as String).trim()
            6 -> state.value = (value as String).take(64)
            7 -> state.value = (value as String).take(64)
            8 -> state.value = value as String
            9 -> state.value = value as String
            10 -> state.value = value as String
            11 -> state.value = value as String
            12 -> state.value = (value as String).take(64)
            13 -> state.value = (value as String).take(64)
            14 -> state.value = (value as String).take(30)
            15 -> state.value = (value as String).take(50)
            16 -> state.value = (value as String).trim()
            17 -> state.value = (value as String).take(64)
            18 -> state.value = (value as String).take(64)
            19 -> state.value = value as String
            20 -> state.value = value as String
            21 -> state.value = value as Boolean
            22 -> state.value = value as String
            23 -> state.value = value as String
            // This is true when the slot's id is in the set held by the state.
            24 -> return (state.value as Set<String>).contains((value as SaveSlot).slotId)
            // A true flag lets every slot pass. Otherwise only non-persistent slots pass.
            25 -> return (state.value as Boolean) || (value as SaveSlot).kind != "persistent"
            26 -> return (state.value as Boolean) || !isSystemSlot(value as SaveSlot)
            27 -> return (state.value as Boolean) || (value as SaveSlot).kind != "auto"
            28 -> {
                val slot = value as SaveSlot
                val selected = state.value as Int?
                // No selection shows every slot; otherwise only the selected non-persistent slot.
                return if (selected != null) {
                    // For example, with a selection of 2, a non-persistent slot at position 2
                    // passes, while a persistent slot at position 2 does not.
                    if (slot.kind != "persistent") slot.position == selected else false
                } else {
                    true
                }
            }
            else -> {
                val entry = value as ParsedDownloadFile
                val selected = state.value as Set<String>
                // A new set is assigned instead of changing the old one, so the write to the state
                // records the change. For example, {a} with key a becomes {}, and with key b it
                // becomes {a, b}.
                state.value = if (selected.contains(entry.key)) selected - entry.key else selected + entry.key
            }
        }
        // The setter and toggle kinds end here and return Unit.
        return Unit
    }
}

/** Ren'Py's own slots (its reload saves, names starting with "_"), not the player's. */
fun isSystemSlot(slot: SaveSlot): Boolean = slot.kind == "reload" || slot.slotId.startsWith("_")
