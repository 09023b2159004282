/*
 * Emits one section of a post page from an item callback, with caseIndex fixed at construction
 * picking the branch: 0 draws the cover image, 1 a row with an optional level badge and the title,
 * 2 a column with a divider and a post list, and any other value a resource details card. Every
 * branch first tests the changed flags and composer.A(). Branches 1 and 2 build their layout node
 * step by step, setting the measure policy, local map, hash and modifier on the composer in a
 * fixed order before adding children.
 */
package app.download

import app.api.CompositeKeys
import com.fenrotix.game.data.GamePostDto
import x1.ImageComposables

// Lazy list item content for one section of a post page; caseIndex selects the section.
class PostItemContent2(
    val post: GamePostDto,
    val caseIndex: Int
) : (v.c_2, L.p_2, Int) -> Unit {
    override fun invoke(item: v.c_2, composer: L.p_2, changed: Int) {
        when (caseIndex) {
            0 -> {
                // The mask keeps two flag bits. For example, changed = 16 gives 16, so only O()
                // runs if A() is true, while changed = 17 or 0 gives 17 or 0 and always draws the
                // content. The same test opens every branch.
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val cover = post.cover
                    val title = post.title
                    val scale = t0.i_2.a
                    ImageComposables.PostCover(
                        cover,
                        title,
                        U2.l_2.q(
                            androidx.compose.foundation.layout.c_2.e(
                                androidx.compose.foundation.layout.c_2.d(X.n_2.a, 1.0f),
                                220f
                            ),
                            (composer.k(I.B1_2.a) as I.A1_2).e
                        ),
                        scale,
                        composer,
                        1572864
                    )
                }
            }
            1 -> {
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // Title row: level badge for posts requiring level 2..4, then the title.
                    val spacing = u.k_2.g(8f)
                    val alignment = X.b_2.m
                    val modifierCompanion = X.n_2.a
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f)
                    val measurePolicy = u.d0_2.b(spacing, alignment, composer, 54)
                    val hash = composer.P
                    val localMap = composer.m()
                    val materialized = X.a_2.d(composer, rowModifier)
                    val factory = v0.j_2.b
                    // After X(), l(factory) is called when composer.O is true and g0() otherwise;
                    // the setters below run on either path.
                    composer.X()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, measurePolicy, v0.j_2.f)
                    L.d_2.U(composer, localMap, v0.j_2.e)
                    val setHash = v0.j_2.g
                    // The hash is written only when composer.O is true or the value from J()
                    // differs from the current hash, so an unchanged hash is not written again.
                    if (composer.O || composer.J() != hash) {
                        CompositeKeys.update(hash, composer, hash, setHash)
                    }
                    L.d_2.U(composer, materialized, v0.j_2.d)
                    val rowScope = u.g0_2.a
                    composer.T(-1018240499)
                    // Only levels 2, 3 and 4 get the 26 by 18 badge, and a post at level 1 or 5
                    // shows the title alone. The check sits between T(...) and p(false), so that
                    // pair runs whether or not the badge is drawn.
                    if (post.access.requiredLevel in 2..4) {
                        LinkUtils.BorderedIconBox(
                            26f,
                            18f,
                            androidx.compose.foundation.layout.a_2.l(modifierCompanion, 0f, 1f, 0f, 0f, 13),
                            composer,
                            438
                        )
                    }
                    composer.p(false)
                    val title = post.title
                    val style = (composer.k(I.P1_2.a) as I.O1_2).f
                    val weight = J0.k_2.i
                    // The title gets the modifier from rowScope.a(modifierCompanion, true), the
                    // weight J0.k_2.i and the style read from the composer. The remaining
                    // arguments are zeros, nulls and false.
                    LinkUtils.HtmlText(
                        title,
                        rowScope.a(modifierCompanion, true),
                        0L,
                        0L,
                        null,
                        weight,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        style,
                        composer,
                        196608,
                        0,
                        65500
                    )
                    composer.p(true)
                }
            }
            2 -> {
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    val gap = 8f
                    val spacing = u.k_2.g(gap)
                    val modifierCompanion = X.n_2.a
                    val measurePolicy = u.s_2.a(spacing, X.b_2.p, composer, 6)
                    val hash = composer.P
                    val localMap = composer.m()
                    val materialized = X.a_2.d(composer, modifierCompanion)
                    val factory = v0.j_2.b
                    composer.X()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, measurePolicy, v0.j_2.f)
                    L.d_2.U(composer, localMap, v0.j_2.e)
                    val setHash = v0.j_2.g
                    if (composer.O || composer.J() != hash) {
                        CompositeKeys.update(hash, composer, hash, setHash)
                    }
                    L.d_2.U(composer, materialized, v0.j_2.d)
                    // Spacer, 1-high divider line, spacer.
                    val spacerHeight = 4f
                    // This draws a spacer of 4, a full-width box 1 high filled with a fixed color,
                    // and another spacer of 4. As direct children of the column, each is also
                    // separated from the next by the column's 8 spacing.
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(modifierCompanion, spacerHeight))
                    u.p_2.a(
                        androidx.compose.foundation.a_2.a(
                            androidx.compose.foundation.layout.c_2.e(
                                androidx.compose.foundation.layout.c_2.d(modifierCompanion, 1.0f),
                                1f
                            ),
                            e0.G_2.d(4293385946L),
                            e0.G_2.a
                        ),
                        composer,
                        6
                    )
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(modifierCompanion, spacerHeight))
                    val listSpacing = u.k_2.g(gap)
                    composer.T(-1018208749)
                    // Content lambda is remembered per post.
                    val postChanged = composer.h(post)
                    var remembered = composer.J()
                    if (postChanged || remembered == L.l_2.a) {
                        remembered = PostListContent(2, post)
                        composer.d0(remembered)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val content = remembered as (Any?) -> Unit
                    composer.p(false)
                    // The list has its own spacing of 8, separate from the column's.
                    q2.a_2.b(null, null, null, false, listSpacing, null, null, false, content, composer, 24576, 239)
                    composer.p(true)
                }
            }
            else -> {
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // Any caseIndex other than 0, 1 or 2, negative ones included, ends here and
                    // shows the details card for the post.
                    LinkUtils.ResourceDetailsCard(post, composer, 0)
                }
            }
        }
    }
}
