/*
 * Returns true when a ProgressItem's count is strictly below threshold.
 */
package app.download

class CountBelowPredicate(
    private val threshold: Long,
    private val kind: Int
) : (ProgressItem) -> Boolean {
    override fun invoke(progress: ProgressItem): Boolean = when (kind) {
        0 -> progress.count < threshold
        else -> progress.count < threshold
    }
}
