/*
 * Renders a single button label for each of thirty fixed indices by routing a composer through one
 * large `when`. Each `ButtonLambdas` instance keeps only its `index`. `invoke` either skips or
 * emits that index's content into the composer it receives. The companion creates one shared
 * instance per index from 0 to 29, so callers pick a label by choosing an instance rather than by
 * passing an index.
 */
package app.download

import androidx.compose.foundation.layout.c_2

/**
 * Implementing `Function3` lets any instance be called as a three-argument function returning
 * `Unit`. All thirty cases share one class and differ only in the `index` field, which is read on
 * every call and never changed after construction.
 */
class ButtonLambdas(@JvmField val index: Int) : Function3<Any?, L.p_2, Int, Unit> {

    /**
     * `scope` is never read. `composer` is handed to every call in the chosen branch, and
     * `changed` is used only in the skip test below.
     */
    override fun invoke(scope: Any?, composer: L.p_2, changed: Int) {
        // Skip when nothing changed and the composer allows skipping
        if ((changed and 0x11) == 16 && composer.A()) {
            // When the test holds, only `composer.O()` runs and no label is emitted. For example,
            // `changed = 16` gives `16 and 0x11 = 16`, so skipping then depends on `composer.A()`.
            // With `changed = 17` the result is 17, and the label is always rendered.
            composer.O()
        } else {
            // Cases 0 to 6 go through `I.L1_2.b`, and cases 7 and up go through
            // `AppConstants.HtmlText`. Cases 10, 11, 12, 20, 21 and 26 emit three calls in
            // sequence, and cases 22 to 24 also read a value from the composer first.
            when (index) {
                // Only cases 0 to 6 pass their literal through `ChineseText.transliterate` first.
                // These cases pass 0 where the `HtmlText` cases pass 6 as the first of the
                // trailing three integers.
                0 -> I.L1_2.b(ChineseText.transliterate("安装来源设置"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                1 -> I.L1_2.b(ChineseText.transliterate("系统安全设置"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                2 -> I.L1_2.b(ChineseText.transliterate("本 App 的系统信息"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                3 -> I.L1_2.b(ChineseText.transliterate("重新检查"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                4 -> I.L1_2.b(ChineseText.transliterate("查看厂商官方说明"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                5 -> I.L1_2.b(ChineseText.transliterate("开发者验证说明"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                6 -> I.L1_2.b(ChineseText.transliterate("返回"), null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                7 -> AppConstants.HtmlText("手动访问官网下载", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                8 -> AppConstants.HtmlText("找回密码", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                9 -> AppConstants.HtmlText("取消", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                10 -> {
                    // `I.s0.a`, then `u.c_2.b`, then the text call run in this fixed order, so the
                    // composer receives them in that sequence. The same shape repeats in cases 11,
                    // 12, 20, 21 and 26. Only the number given to `U2.d_2.m0` and the argument to
                    // `c_2.m` vary: 8 everywhere except 6 in case 21.
                    I.s0.a(U2.d_2.m0(2130968634, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(8))
                    AppConstants.HtmlText("上传本地头像", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                11 -> {
                    // Case 11 and case 20 pass the same number to `m0` and differ only in their
                    // label.
                    I.s0.a(U2.d_2.m0(2130968629, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(8))
                    AppConstants.HtmlText("同步 Patreon 头像", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                12 -> {
                    I.s0.a(U2.d_2.m0(2130968624, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(8))
                    AppConstants.HtmlText("退出登录", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                13 -> AppConstants.HtmlText("删除", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                14 -> AppConstants.HtmlText("返回登录", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                15 -> AppConstants.HtmlText("返回", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                16 -> AppConstants.HtmlText("返回登录", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                17 -> AppConstants.HtmlText("重试", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                18 -> AppConstants.HtmlText("重试", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                19 -> {
                    // Case 19 is the only branch that emits no literal string of its own. It hands
                    // the composer to `AppConstants.renderFooter` with a first argument of 0.
                    AppConstants.renderFooter(0, composer)
                }
                20 -> {
                    I.s0.a(U2.d_2.m0(2130968629, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(8))
                    AppConstants.HtmlText("重新尝试", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                21 -> {
                    I.s0.a(U2.d_2.m0(2130968617, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(6))
                    AppConstants.HtmlText("收藏", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                22 -> {
                    // `composer.k(I.P1_2.a)` is cast to `I.O1_2`, so a value of another type
                    // throws `ClassCastException` here. Its `n` field fills the object slot that
                    // the other `HtmlText` cases leave null. Cases 22 to 24 also pass 1 instead of
                    // 0 and the trailing integers 3072 and 57342 instead of 0 and 131070.
                    val typography = composer.k(I.P1_2.a) as I.O1_2
                    AppConstants.HtmlText("App内置下载", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 1, 0, null, typography.n, composer, 6, 3072, 57342)
                }
                23 -> {
                    val typography = composer.k(I.P1_2.a) as I.O1_2
                    AppConstants.HtmlText("复制链接", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 1, 0, null, typography.n, composer, 6, 3072, 57342)
                }
                24 -> {
                    val typography = composer.k(I.P1_2.a) as I.O1_2
                    AppConstants.HtmlText("浏览器打开", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 1, 0, null, typography.n, composer, 6, 3072, 57342)
                }
                25 -> AppConstants.HtmlText("取消", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                26 -> {
                    I.s0.a(U2.d_2.m0(2130968608, composer), null, null, 0L, composer, 48, 12)
                    u.c_2.b(composer, c_2.m(8))
                    AppConstants.HtmlText("下载", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                }
                27 -> AppConstants.HtmlText("打开", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                28 -> AppConstants.HtmlText("退出 App", null, 0L, 0L, null, null, null, 0L,
                    null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070)
                else -> {
                    // No branch is written for 29, so `installPermission` lands here, as would any
                    // index outside 0 to 28. This label passes 1 like cases 22 to 24, but with no
                    // object argument and with trailing integers 3456 and 118782.
                    AppConstants.HtmlText("安装权限", null, 0L, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 1, 0, null, null, composer, 6, 3456, 118782)
                }
            }
        }
    }

    /**
     * Each instance is built once when the companion is initialised and is shared by every caller.
     * The field names do not always match the output: `emptyItem` renders the footer, and both
     * `retry` and `retryAction` render "重试".
     */
    companion object {
        @JvmField val installSourceSettings = ButtonLambdas(0)
        @JvmField val systemSecuritySettings = ButtonLambdas(1)
        @JvmField val appSystemInfo = ButtonLambdas(2)
        @JvmField val recheck = ButtonLambdas(3)
        @JvmField val vendorStatement = ButtonLambdas(4)
        @JvmField val developerVerificationInfo = ButtonLambdas(5)
        @JvmField val goBack = ButtonLambdas(6)
        @JvmField val manualDownloadSite = ButtonLambdas(7)
        @JvmField val recoverPassword = ButtonLambdas(8)
        @JvmField val cancel = ButtonLambdas(9)
        @JvmField val uploadLocalAvatar = ButtonLambdas(10)
        @JvmField val syncPatreonAvatar = ButtonLambdas(11)
        @JvmField val logout = ButtonLambdas(12)
        @JvmField val delete = ButtonLambdas(13)
        @JvmField val backToLogin = ButtonLambdas(14)
        @JvmField val returnToPrevious = ButtonLambdas(15)
        /**
         * Index 16 emits the same "返回登录" text and arguments as index 14, so `backToLogin` and
         * `backToLoginAgain` render identically.
         */
        @JvmField val backToLoginAgain = ButtonLambdas(16)
        @JvmField val retry = ButtonLambdas(17)
        @JvmField val retryAction = ButtonLambdas(18)
        @JvmField val emptyItem = ButtonLambdas(19)
        @JvmField val retryAttempt = ButtonLambdas(20)
        @JvmField val collect = ButtonLambdas(21)
        @JvmField val builtInDownload = ButtonLambdas(22)
        @JvmField val copyLink = ButtonLambdas(23)
        @JvmField val openInBrowser = ButtonLambdas(24)
        @JvmField val cancelDialog = ButtonLambdas(25)
        @JvmField val download = ButtonLambdas(26)
        @JvmField val open = ButtonLambdas(27)
        @JvmField val exitApp = ButtonLambdas(28)
        /**
         * `installPermission` is index 29, the only instance handled by the `else` branch.
         */
        @JvmField val installPermission = ButtonLambdas(29)
    }
}
