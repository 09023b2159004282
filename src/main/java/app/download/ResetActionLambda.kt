/*
 * Holds one of four click actions chosen by kind, casting its three untyped arguments per kind.
 * The actions are: clear a state and call a game callback; open the uninstall screen; select a
 * list entry; or call one of two callbacks depending on whether an entry is a folder.
 */
package app.download

import android.content.Context
import androidx.compose.runtime.MutableState
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class ResetActionLambda(
    private val arg1: Any,
    private val arg2: Any,
    private val arg3: Any,
    private val kind: Int
) : () -> Unit {
    /**
     * The order is swapped here: selectedState becomes arg3 and flagState becomes arg2, so kind 2
     * stores the entry in selectedState and false in flagState.
     */
    constructor(entry: ListEntry, selectedState: MutableState<Any?>, flagState: MutableState<Any?>) :
            this(entry, flagState, selectedState, 2)

    override fun invoke() {
        when (kind) {
            0 -> {
                (arg3 as MutableState<Any?>).value = null
                (arg1 as (InstalledGame) -> Unit).invoke(arg2 as InstalledGame)
            }
            1 -> {
                // open the system uninstall screen for the package
                val currentActivity = arg1 as Context
                (arg3 as MutableState<Any?>).value = null
                val packageName = (arg2 as InstalledGame).packageName

                // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a Context that is not an
                // Activity.
                val intent = Intent(
                    Intent.ACTION_DELETE,
                    Uri.parse("package:$packageName")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Any throwable from startActivity, such as no handler for the intent, shows a
                // short toast instead of propagating.
                if (runCatching { currentActivity.startActivity(intent) }.exceptionOrNull() != null) {
                    Toast.makeText(
                        currentActivity,
                        ChineseText.transliterate("无法打开卸载界面"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                (arg3 as MutableState<Any?>).value = arg1 as ListEntry
                (arg2 as MutableState<Any?>).value = false
            }
            else -> {
                // Any kind other than 0, 1 or 2 ends up here.
                if ((arg1 as ParsedDownloadEntry).isFolder) {
                    (arg2 as () -> Unit).invoke()
                } else {
                    (arg3 as () -> Unit).invoke()
                }
            }
        }
    }
}
