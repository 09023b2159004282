/*
 * Holds a command's action, post id, method index, target and value; a post id alone builds a
 * "detail" command.
 */
package app.download

data class CodeControlCommand(
    @JvmField val action: String,
    @JvmField val postId: Int,
    @JvmField val methodIndex: Int,
    @JvmField val target: String,
    @JvmField val value: String
) {
    constructor(postId: Int) : this("detail", postId, 0, "", "")
}
