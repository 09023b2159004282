package app.download

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fenrotix.game.ApkInstallActivity
import com.fenrotix.game.data.GamePostDto
import com.fenrotix.game.data.MembershipProviderDto
import kotlinx.serialization.SealedClassSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.ObjectSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.internal.JsonNamesMapKt
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * One callable serves several actions: kind selects the branch, and target and argument are cast
 * to whatever that branch expects.
 */
internal class ActionThunk(
    private val target: Any,
    private val kind: Int,
    private val argument: Any
) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val helpUrl = (argument as ApkInstallGuide).helpUrl
                ApkInstallActivity.openBrowser(target as ApkInstallActivity, helpUrl)
                return Unit
            }
            1 -> {
                // The counter is bumped only while the flag is false.
                if (!(target as MutableState<Boolean>).value) {
                    val mutableIntState = argument as MutableIntState
                    mutableIntState.intValue = mutableIntState.intValue + 1
                }
                return Unit
            }
            2 -> {
                (target as (String) -> Unit).invoke(argument as String)
                return Unit
            }
            3 -> {
                val id = (argument as GamePostDto).id
                (target as (Int?) -> Unit).invoke(id)
                return Unit
            }
            4 -> {
                // Throws if no update info has been set.
                val value = (argument as MutableState<UpdateInfo?>).value!!
                LinkUtils.openUrl(target as Context, value.pageUrl)
                return Unit
            }
            5 -> {
                // The state is cleared only when no import is in progress.
                if (!(target as SaveImportDialogState).inProgress) {
                    (argument as MutableState<Any?>).value = null
                }
                return Unit
            }
            6 -> {
                LinkUtils.openDownloadedFile(target as Context, argument as StoredDownloadTask)
                return Unit
            }
            7 -> {
                val tasks = (target as DownloadTaskGroup).tasks
                LinkUtils.updateLinkGroup(argument as MutableState<Boolean>, "删除当前游戏的下载任务？", tasks, true, 16)
                return Unit
            }
            8 -> {
                val floatRef = target as Ref.FloatRef
                // The callback fires only when the accumulated drag exceeds 120 in either
                // direction, for example -150 but not 80; the accumulator is reset to 0 either
                // way.
                if (abs(floatRef.element) > 120.0f) {
                    (argument as () -> Unit).invoke()
                }
                floatRef.element = 0.0f
                return Unit
            }
            9 -> {
                val name = (target as InstalledGame).label
                // Replaces characters that are invalid in file names, for example "a/b:c" becomes
                // "a_b_c.zip".
                val patternCompile = Pattern.compile("[\\\\/:*?\"<>|]")
                val strReplaceAll = patternCompile.matcher(name).replaceAll("_")
                val string = strReplaceAll + ".zip"
                (argument as c.h_2).G0(string)
                return Unit
            }
            10 -> {
                (target as (IssueAction) -> Unit).invoke((argument as GamePermissionIssue).action)
                return Unit
            }
            11 -> {
                (target as (String) -> Unit).invoke((argument as NavItem).key)
                return Unit
            }
            12 -> {
                val defaults = L.S_2(1).a()
                val uriParse = Uri.parse((argument as MembershipProviderDto).creatorUrl)
                defaults.A(target as Context, uriParse)
                return Unit
            }
            // Kinds 13 to 16 return a value rather than Unit.
            13 -> {
                return SealedClassSerializer.c(target as String, argument as SealedClassSerializer<*>)
            }
            14 -> {
                return EnumSerializer.a(target as EnumSerializer<*>, argument as String)
            }
            15 -> {
                return ObjectSerializer.b(target as String, argument as ObjectSerializer<*>)
            }
            16 -> {
                return JsonNamesMapKt.a(target as SerialDescriptor, argument as Json)
            }
            else -> {
                // Every kind not listed above, including 17, falls through to this branch.
                return JsonNamesMapKt.b(target as SerialDescriptor, argument as JsonNamingStrategy)
            }
        }
    }
}
