/*
 * Holds two token strings, an optional language and a Long window value.
 */
package app.download

internal data class GofileWebAuth(
    val token: String,
    val websiteToken: String,
    val language: String?,
    val fourHourWindow: Long
)
