/*
 * Groups a share entry URL with its code and password.
 */
package app.download

data class MoguDriveShareTarget(
    val entryUrl: String,
    val code: String,
    val password: String,
)
