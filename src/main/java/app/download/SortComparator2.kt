/*
 * Orders items for several lists through one compare method that branches on kind. Most kinds call
 * a wrapped comparator first and break its ties with a second key, while kind 2 orders posts by
 * score. Instances can be nested, since kind 3 and kinds from 5 upward wrap another
 * SortComparator2. Each branch casts inner and both operands to the types it expects, so the kind
 * and the list's element type must match.
 */
package app.download

import com.fenrotix.game.data.GamePostDto
import java.util.Comparator
import java.util.Locale

// Multi-purpose comparator; kind selects which ordering is applied.
class SortComparator2 : Comparator<Any?> {
    val kind: Int
    val inner: Any?

    constructor(comparator: Comparator<*>) { kind = 4; inner = comparator }

    /**
     * Kind 4 is set only by the one-argument constructor. Any int can be passed here, and values
     * outside 0 to 4 fall into the last branch.
     */
    constructor(kind: Int, inner: Any?) { this.kind = kind; this.inner = inner }

    override fun compare(o1: Any?, ob: Any?): Int {
        return when (kind) {
            0 -> {
                val r = (inner as SortComparator).compare(o1, ob)
                if (r == 0) {
                    // Names are lowercased with Locale.ROOT, so entries named "Alpha" and "alpha"
                    // still compare equal.
                    compareValues(
                        (o1 as ParsedDownloadEntry).name.lowercase(Locale.ROOT),
                        (ob as ParsedDownloadEntry).name.lowercase(Locale.ROOT)
                    )
                } else {
                    r
                }
            }
            1 -> {
                val r = (inner as SortComparator).compare(o1, ob)
                if (r == 0) {
                    compareValues(
                        ((o1 as Pair<*, *>).first as LinkEntry).link,
                        ((ob as Pair<*, *>).first as LinkEntry).link
                    )
                } else {
                    r
                }
            }
            2 -> {
                // Descending by score.
                val post = (ob as IndexedValue<*>).value as GamePostDto
                val criteria = inner as ScoreCriteria
                // ob's score is passed first, so higher scores sort earlier. With a score of 3 for
                // o1 and 5 for ob, compareValues(5, 3) is positive, which puts o1 after ob.
                compareValues(
                    LinkUtils.postScore(post, criteria),
                    LinkUtils.postScore((o1 as IndexedValue<*>).value as GamePostDto, criteria)
                )
            }
            3 -> {
                val r = (inner as SortComparator2).compare(o1, ob)
                if (r == 0) {
                    // Ties fall back to the original index, so equal items keep their input order.
                    compareValues(
                        (o1 as IndexedValue<*>).index,
                        (ob as IndexedValue<*>).index
                    )
                } else {
                    r
                }
            }
            4 -> {
                @Suppress("UNCHECKED_CAST")
                val r = (inner as Comparator<Any?>).compare(o1, ob)
                if (r == 0) {
                    v0.D_2.O.compare(
                        (o1 as C0.n_2).c,
                        (ob as C0.n_2).c
                    )
                } else {
                    r
                }
            }
            else -> {
                val r = (inner as SortComparator2).compare(o1, ob)
                if (r == 0) {
                    compareValues(
                        (o1 as C0.n_2).g,
                        (ob as C0.n_2).g
                    )
                } else {
                    r
                }
            }
        }
    }

}
