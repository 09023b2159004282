/*
 * Pairs an auth token with the numeric account id.
 */
package app.api

data class Session(
    val token: String,
    val accountId: Int,
)
