/*
 * Renders the inside of a Compose button row. The integer kind picks the layout and active
 * switches between idle and busy content. Each branch emits some mix of a small progress spinner,
 * an icon with a spacer, and a text label whose wording also follows active. An instance is the
 * content lambda a button invokes with its RowScope, composer and change flags. None of those
 * three arguments is read.
 */
package app.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Button contents: [kind] selects the button, [active] its busy or toggled state.
 */
internal class ActionButtonContent(
    private val kind: Int,
    private val active: Boolean,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) = composer.compose {
        when (kind) {
            // Kind 0 shows either the spinner or the label, never both. Its spinner keeps the
            // default indicator colour rather than the onPrimary tint used by the other kinds.
            0 -> if (active) {
                CircularProgressIndicator(Modifier.size(18.dp),  strokeWidth=2.dp)
            } else {
                val label = "确认激活"
                Text(label)
            }

            // Kind 1 puts the spinner and an 8dp gap before the label only while active. When
            // idle, the label stands alone.
            1 -> {
                if (active) {
                    CircularProgressIndicator(Modifier.size(18.dp),  color=MaterialTheme.colorScheme.onPrimary,  strokeWidth=2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                val label = if (active) "正在检测" else "已开启，重新检测"
                Text(label)
            }

            2 -> {
                if (active) {
                    CircularProgressIndicator(Modifier.size(18.dp),  color=MaterialTheme.colorScheme.onPrimary,  strokeWidth=2.dp)
                } else {
                    Icon(painterResource(2130968608),  contentDescription=null)
                }
                // In kind 2 the leading slot is always filled, by the spinner or by the icon, so
                // the 8dp spacer is emitted in both states.
                Spacer(Modifier.width(8.dp))
                val label = if (active) "正在下载更新" else "自动下载更新"
                Text(label)
            }

            3 -> {
                val label = if (active) "覆盖并导入" else "开始导入"
                Text(label)
            }

            4 -> {
                val label = if (active) "关闭" else "启动"
                // Kind 4 is held to a single line in the labelMedium style, unlike the default
                // Text styling of the other kinds.
                Text(text=label,
                    maxLines=1,
                    style=MaterialTheme.typography.labelMedium
                )
            }

            5 -> {
                if (active) {
                    CircularProgressIndicator(Modifier.size(18.dp),  color=MaterialTheme.colorScheme.onPrimary,  strokeWidth=2.dp)
                } else {
                    Icon(painterResource(2130968623),  contentDescription=null)
                }
                Spacer(Modifier.width(8.dp))
                val label = if (active) "登录中" else "登录"
                Text(label)
            }

            else -> {
                // Kinds 6 and above, and any negative kind, land here. As in kind 0, the spinner
                // replaces the label instead of sitting beside it.
                if (active) {
                    CircularProgressIndicator(Modifier.size(18.dp),  color=MaterialTheme.colorScheme.onPrimary,  strokeWidth=2.dp)
                } else {
                    val label = "完成注册"
                    Text(label)
                }
            }
        }
    }
}
