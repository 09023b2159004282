package app.download

// 描述游戏权限检查发现的问题。
internal data class GamePermissionIssue(val action: GameSummary, val title: String, val detail: String)
