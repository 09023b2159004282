package app.download

// 描述游戏权限检查发现的问题。
internal data class GamePermissionIssue(val action: GamePermission, val title: String, val detail: String)

/** A permission the games screen may miss; its lower-case name ends the grant button's test tag. */
enum class GamePermission { STORAGE, ALL_FILES }
