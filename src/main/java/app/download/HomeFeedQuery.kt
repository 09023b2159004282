/*
 * Carries one feed request's filters: optional category and tag, plus search text.
 */
package app.download

data class HomeFeedQuery(
    val category: Int?,
    val tag: Int?,
    val search: String,
)
