package app.download

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.FolderOpen
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Icon contents that several buttons share, made once (R8's ComposableSingletons holder). */
object IconContents {
    val searchIcon: @Composable () -> Unit = { Icon(Icons.Rounded.Search, ChineseText.transliterate("搜索")) }
    val openFolderIcon: @Composable () -> Unit = { Icon(Icons.Rounded.FolderOpen, ChineseText.transliterate("打开")) }
}
