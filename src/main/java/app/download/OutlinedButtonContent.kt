/*
 * Renders a button label as a single line of text, obtained by passing content to labelRes.
 */
package app.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 类名: OutlinedButtonContent
 * 作用: 描边按钮内的文字内容布局组件
 */
class OutlinedButtonContent(
    private val content: Int,
    private val labelRes: (Int) -> String
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(
            text = labelRes.invoke(content),
            maxLines = 1
        )
    }
}
