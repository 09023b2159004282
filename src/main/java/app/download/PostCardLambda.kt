package app.download

import app.theme.AppColors
import com.fenrotix.game.data.GamePostDto

/**
 * Composable body shared by several call sites; [kind] selects which one runs:
 * 0 renders a post card, 1 the bind button label, anything else the top bar exit action.
 */
class PostCardLambda(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
    @JvmField val flag: Boolean,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Builds the post-card variant: kind 0 with the post as payload and flag as the large-card
     * switch.
     */
    constructor(post: GamePostDto, large: Boolean) : this(0, post, large)

    /**
     * The casts depend on kind: kind 0 expects a GamePostDto payload, kind 1 an L.b0_2, and the
     * others a () -> Any? callback.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = composerArg as L.p_2
                val changed = (changedArg as Number).toInt()
                // When the low bits of changed equal 16 and composer.A() is true, the whole body
                // is skipped and composer.O() runs instead.
                if ((changed and 0x11) != 16 || !composer.A()) {
                    val post = payload as GamePostDto
                    val cover = post.cover
                    val title = post.title
                    val contentScale: t0.L_2 = t0.i_2.a
                    val modifier = X.n_2.a
                    // Cover image at full width; its height is 190 when flag is set and 132
                    // otherwise.
                    x1.x_2.b(
                        cover,
                        title,
                        U2.l_2.q(
                            androidx.compose.foundation.layout.c_2.e(
                                androidx.compose.foundation.layout.c_2.d(modifier, 1.0f),
                                if (flag) 190f else 132f,
                            ),
                            (composer.k(I.B1_2.a) as I.A1_2).d,
                        ),
                        contentScale,
                        composer,
                        1572864,
                    )

                    // Column holding the text part of the card
                    val contentPadding = androidx.compose.foundation.layout.a_2.i(modifier, 12f)
                    val columnPolicy = u.s_2.a(u.k_2.c, X.b_2.p, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = X.a_2.d(composer, contentPadding)
                    val constructor = v0.j_2.b
                    // Every composer.X() here is closed by a composer.p(true) after that node's
                    // children, so keep them paired.
                    composer.X()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.g0()
                    }
                    // The same setter order is repeated for the title row and the meta row:
                    // measure policy, locals, key hash, then modifier.
                    val setMeasurePolicy = v0.j_2.f
                    L.d_2.U(composer, columnPolicy, setMeasurePolicy)
                    val setLocals = v0.j_2.e
                    L.d_2.U(composer, columnLocals, setLocals)
                    val setKeyHash = v0.j_2.g
                    // The key hash is written only when composer.O is set or the stored value
                    // differs from the current one.
                    if (composer.O || composer.J() != columnKeyHash) {
                        app.api.Q_2.l(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    val setModifier = v0.j_2.d
                    L.d_2.U(composer, columnModifier, setModifier)

                    // Title row with the optional access badge
                    val spacing = 8f
                    val titleArrangement = u.k_2.g(spacing)
                    val titleAlignment = X.b_2.m
                    val titleRowModifier = androidx.compose.foundation.layout.c_2.d(modifier, 1.0f)
                    val titleRowPolicy = u.d0_2.b(titleArrangement, titleAlignment, composer, 54)
                    val titleRowKeyHash = composer.P
                    val titleRowLocals = composer.m()
                    val titleRowMaterialized = X.a_2.d(composer, titleRowModifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, titleRowPolicy, setMeasurePolicy)
                    L.d_2.U(composer, titleRowLocals, setLocals)
                    if (composer.O || composer.J() != titleRowKeyHash) {
                        app.api.Q_2.l(titleRowKeyHash, composer, titleRowKeyHash, setKeyHash)
                    }
                    L.d_2.U(composer, titleRowMaterialized, setModifier)
                    val rowScope = u.g0_2.a
                    // Each composer.T call is closed by composer.p(false) once its conditional
                    // content ends, even when nothing was emitted.
                    composer.T(268421488)
                    val requiredLevel = post.access.requiredLevel
                    // Only required levels 2, 3 and 4 get a badge; level 1 or lower and 5 or
                    // higher show none.
                    if (2 <= requiredLevel && requiredLevel < 5) {
                        AppFunctions.accessBadge(
                            20f,
                            14f,
                            androidx.compose.foundation.layout.a_2.l(modifier, 0.0f, 1f, 0.0f, 0.0f, 13),
                            composer,
                            438,
                        )
                    }
                    composer.p(false)
                    val postTitle = post.title
                    val titleWeight = J0.k_2.i
                    AppFunctions.text(
                        postTitle, rowScope.a(modifier, true), 0L, 0L, null, titleWeight, null, 0L, null, null, 0L,
                        2, false, 2, 0, null, null, composer, 196608, 3120, 120796,
                    )
                    composer.p(true)
                    val gap = 6f
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(modifier, gap))

                    // Category and subtitle row
                    val subtitle = AppFunctions.postSubtitle(post)
                    val metaRowPolicy = u.d0_2.b(u.k_2.g(spacing), X.b_2.n, composer, 54)
                    val metaRowKeyHash = composer.P
                    val metaRowLocals = composer.m()
                    val metaRowMaterialized = X.a_2.d(composer, modifier)
                    composer.X()
                    if (composer.O) {
                        composer.l(constructor)
                    } else {
                        composer.g0()
                    }
                    L.d_2.U(composer, metaRowPolicy, setMeasurePolicy)
                    L.d_2.U(composer, metaRowLocals, setLocals)
                    if (composer.O || composer.J() != metaRowKeyHash) {
                        app.api.Q_2.l(metaRowKeyHash, composer, metaRowKeyHash, setKeyHash)
                    }
                    L.d_2.U(composer, metaRowMaterialized, setModifier)
                    val categoryLabel = post.category.name
                    val categoryColor = AppColors.categoryText
                    val typography = I.P1_2.a
                    AppFunctions.text(
                        categoryLabel, null, categoryColor, 0L, null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, (composer.k(typography) as I.O1_2).n, composer, 384, 0, 65530,
                    )
                    composer.T(268446361)
                    // A blank subtitle emits nothing, so the row then holds only the category
                    // label.
                    if (!subtitle.isBlank()) {
                        AppFunctions.text(
                            subtitle, null, AppColors.subtitleText, 0L, null, null, null, 0L, null, null, 0L,
                            0, false, 0, 0, null, (composer.k(typography) as I.O1_2).o, composer, 384, 0, 65530,
                        )
                    }
                    composer.p(false)
                    composer.p(true)
                    u.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(modifier, gap))

                    // Chips: pin label first, then non-blank tag names, without the category itself
                    var tagCategory: String? = post.category.name
                    // A blank category name becomes null, so it is neither filtered out of the
                    // chips nor handed to the tag row.
                    if (tagCategory!!.isBlank()) {
                        tagCategory = null
                    }
                    val chips = buildList {
                        // Ordinal 0 adds no pin chip; any ordinal above 4 throws.
                        val pinLabel = when (AppFunctions.pinType(post).ordinal) {
                            0 -> null
                            1 -> "\u9996\u9875\u7f6e\u9876"
                            2 -> "\u5206\u7c7b\u7f6e\u9876"
                            3 -> "\u5168\u5c40\u7f6e\u9876"
                            4 -> "\u7f6e\u9876"
                            else -> throw NoWhenBranchMatchedException()
                        }
                        if (pinLabel != null) {
                            add(pinLabel)
                        }
                        val tagNames = post.tags.map { it.name }
                        for (tagName in tagNames.filter { !it.isBlank() }) {
                            add(tagName)
                        }
                    }
                    // The category is passed to the tag row on its own, so a chip with the same
                    // text would repeat it.
                    val otherChips = chips.filter { it != tagCategory }
                    // The pin label comes first, so take(4) keeps it. Example: a pin plus five
                    // distinct tags shows the pin and the first three tags.
                    val visibleChips: Collection<String> = otherChips.distinct().take(4)
                    composer.T(1329568943)
                    // The chip row is left out entirely when there is no category and no chip.
                    if (tagCategory != null || !visibleChips.isEmpty()) {
                        val chipSpacing = u.k_2.g(gap)
                        composer.T(1329573052)
                        // The row content is rebuilt only when tagCategory, post or visibleChips
                        // changed, or when the cached slot holds L.l_2.a; otherwise the stored
                        // lambda is reused.
                        val invalid = composer.f(tagCategory) or composer.h(post) or composer.h(visibleChips)
                        var content = composer.J()
                        if (invalid || content === L.l_2.a) {
                            content = TagRowLambda(tagCategory, visibleChips, post, 1)
                            composer.d0(content)
                        }
                        val chipsContent = content as Function1<Any?, Any?>
                        composer.p(false)
                        q2.a_2.b(null, null, null, false, chipSpacing, null, null, false, chipsContent, composer, 24576, 239)
                    }
                    composer.p(false)
                    composer.p(true)
                } else {
                    composer.O()
                }
            }
            1 -> {
                val composer = composerArg as L.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else if (flag) {
                    composer.T(-2072257769)
                    I.l1_2.a(
                        androidx.compose.foundation.layout.c_2.j(X.n_2.a, 18f),
                        (composer.k(I.f0_2.a) as I.d0_2).b,
                        2f,
                        0L,
                        0,
                        composer,
                        390,
                        24,
                    )
                    composer.p(false)
                } else {
                    composer.T(-2072254054)
                    // Only the value "register" selects the first label; any other value, null
                    // included, selects the second.
                    val label = if ((payload as L.b0_2).value as String? == "register") {
                        "\u6ce8\u518c\u5e76\u5b8c\u6210\u7ed1\u5b9a"
                    } else {
                        "\u9a8c\u8bc1\u5e76\u7ed1\u5b9a"
                    }
                    AppFunctions.text(
                        label, null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, null, composer, 0, 0, 131070,
                    )
                    composer.p(false)
                }
            }
            else -> {
                val composer = composerArg as L.p_2
                val changed = (changedArg as Number).toInt()
                if ((changed and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else if (flag) {
                    val exitModifier = AppFunctions.tagged(X.n_2.a, "patreon-exit")
                    val exitIcon = AppComposableSingletons.exitIcon
                    I.n1_2.d(payload as () -> Any?, exitModifier, false, null, null, exitIcon, composer, 196608, 28)
                }
            }
        }
        // Every kind returns Unit.
        return Unit
    }
}
