package app.download

data class CodeControlCommand(
    val action: String,
    val postId: Int,
    val methodIndex: Int,
    val target: String,
    val value: String
) {
    /**
     * Detail command for one post: method index 0, empty target and value.
     */
    constructor(postId: Int) : this("detail", postId, 0, "", "")
}
