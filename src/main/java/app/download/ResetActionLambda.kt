package app.download

import android.content.Context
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
     * flagState is stored as arg2 and selectedState as arg3, the reverse of the parameter order,
     * because kind 2 reads them that way.
     */
    constructor(entry: ListEntry, selectedState: L.b0_2, flagState: L.b0_2) :
            this(entry, flagState, selectedState, 2)

    override fun invoke() {
        when (kind) {
            // The value in arg3 is cleared before the callback runs, so the callback already sees
            // it as null.
            0 -> {
                (arg3 as L.b0_2).value = null
                (arg1 as (ArchiveRequest) -> Unit).invoke(arg2 as ArchiveRequest)
            }
            1 -> {
                // open the system uninstall screen for the package
                val currentActivity = arg1 as Context
                (arg3 as L.b0_2).value = null
                val packageName = (arg2 as ArchiveRequest).packageName

                // FLAG_ACTIVITY_NEW_TASK lets the start work even when the Context is not an
                // Activity.
                val intent = Intent(
                    Intent.ACTION_DELETE,
                    Uri.parse("package:$packageName")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // runCatching catches a missing handler or a refused start, and the user gets a
                // toast instead of a crash.
                if (runCatching { currentActivity.startActivity(intent) }.exceptionOrNull() != null) {
                    Toast.makeText(
                        currentActivity,
                        Localizer.localize("无法打开卸载界面"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            2 -> {
                (arg3 as L.b0_2).value = arg1 as ListEntry
                (arg2 as L.b0_2).value = false
            }
            else -> {
                // Folders run arg2; every other entry runs arg3.
                if ((arg1 as FileEntry).isFolder()) {
                    (arg2 as () -> Unit).invoke()
                } else {
                    (arg3 as () -> Unit).invoke()
                }
            }
        }
    }
}
