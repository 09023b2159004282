/*
 * Shows one status line in a rounded panel explaining why no game is listed.
 */
package app.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Text
import app.theme.SecondaryTextColor

@Composable
private fun GameScanPanel(
    isScanning: Boolean,
    gameScanError: MutableState<String>,
    gameType: MutableState<GameType>,
) {
    // Checks run in priority order: an active scan wins over any leftover error, and an error wins
    // over the filter-specific message.
    val emptyStatus = if (isScanning) {
        "正在扫描已安装游戏"
    } else if (gameScanError.value.isNotBlank()) {
        "未找到匹配的游戏"
    } else if (gameType.value == GameType.SaveManageable) {
        "未找到支持存档管理的游戏"
    } else {
        "未找到已安装游戏"
    }
    RoundPanel {
        Text(emptyStatus, color = SecondaryTextColor)
    }
}
