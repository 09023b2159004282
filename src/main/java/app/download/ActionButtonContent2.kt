/*
 * Renders one labelled piece of UI chosen by an integer variant, so that a single class can stand
 * in for many three-argument content functions. Each instance fixes its variant at construction,
 * and the companion object holds thirty shared instances numbered 0 through 29. Callers pass one
 * of these instances wherever a Function3 of scope, composer and change flags is expected. On each
 * call, invoke first checks the change flags for an early return and then branches on the variant.
 * Most branches make a resource-id call, then a call taking 4f, 6f or 8f, then a
 * LinkUtils.HtmlText call with a fixed Chinese label; two branches draw a header from a descriptor
 * instead.
 */
package app.download

import d2.IconResource

/** Composable content for buttons, panels and list items; [variant] selects which one is drawn. */
class ActionButtonContent2(@JvmField val variant: Int) : Function3<Any, L.p_2, Int, Unit> {

    /**
     * The scope argument is never read; only composer and changed affect what is emitted. Because
     * variant is fixed per instance, a given instance always runs the same branch.
     */
    override fun invoke(scope: Any, composer: L.p_2, changed: Int) {
        // Nothing changed and the composer may skip this group
        if ((changed and 0x11) == 16 && composer.A()) {
            // The masked test passes only when bit 0x10 is set and bit 0x01 is clear. For example,
            // changed=16 masks to 16 and passes, changed=17 masks to 17 and fails, and changed=0
            // fails. When the test passes and composer.A() is true, composer.O() runs and the
            // method returns before reaching any branch.
            composer.O()
            return
        }
        // Branches match by exact value. Any variant outside 0..28, including negatives, falls to
        // the else branch.
        when (variant) {
            0 -> {
                // Variants 0–3 share one shape and differ only in resource id and label. Here the
                // second argument is null and the third is X.n_2.a passed through c_2.j with 18f.
                // With that third argument given, the trailing integers are 432 and 8. Later
                // branches pass null there and use 48 and 12 instead, so these two numbers must
                // change together with that argument.
                I.s0.a(U2.d_2.m0(2130968599, composer), null,
                    androidx.compose.foundation.layout.c_2.j(X.n_2.a, 18f), 0L, composer, 432, 8)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(4f))
                // Shows 返回 (back). Plain labels end in 131070; this final integer, 53246, is lower
                // by 65536, 8192 and 4096. Across all branches, the value drops 8192 when the
                // fourteenth argument is 1 instead of 0. It drops 65536 when the seventeenth
                // argument is the composer-read value instead of null.
                LinkUtils.HtmlText(
                    "返回", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    (composer.k(I.P1_2.a) as I.O1_2).n, composer, 6, 3456, 53246
                )
            }

            1 -> {
                I.s0.a(U2.d_2.m0(2130968628, composer), null,
                    androidx.compose.foundation.layout.c_2.j(X.n_2.a, 18f), 0L, composer, 432, 8)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(4f))
                // As in every branch that passes it, the seventeenth argument is read from the
                // composer under the key I.P1_2.a and cast to I.O1_2. If that lookup yields
                // another type, the cast throws ClassCastException.
                LinkUtils.HtmlText(
                    "暂停", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    (composer.k(I.P1_2.a) as I.O1_2).n, composer, 6, 3456, 53246
                )
            }

            2 -> {
                I.s0.a(U2.d_2.m0(2130968609, composer), null,
                    androidx.compose.foundation.layout.c_2.j(X.n_2.a, 18f), 0L, composer, 432, 8)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(4f))
                LinkUtils.HtmlText(
                    "打开", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    (composer.k(I.P1_2.a) as I.O1_2).n, composer, 6, 3456, 53246
                )
            }

            3 -> {
                I.s0.a(U2.d_2.m0(2130968633, composer), null,
                    androidx.compose.foundation.layout.c_2.j(X.n_2.a, 18f), 0L, composer, 432, 8)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(4f))
                LinkUtils.HtmlText(
                    "删除", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    (composer.k(I.P1_2.a) as I.O1_2).n, composer, 6, 3456, 53246
                )
            }

            // Variant 4 emits only the 清空 (clear) label, with no resource call; its integers are
            // the base 6, 0 and 131070 used by the other plain labels.
            4 -> {
                LinkUtils.HtmlText(
                    "清空", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            5 -> {
                // From here on, the resource call gets null instead of the 18f argument, which is
                // why its last two integers are 48 and 12 rather than 432 and 8. The next call
                // takes 8f rather than the 4f used in variants 0–3.
                I.s0.a(U2.d_2.m0(2130968609, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "浏览器打开软件更新页面", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            6 -> {
                // Passes IconResource.mutedTextColor as the third argument. This changes the first
                // trailing integer from 6 to 390 and the last from 131070 to 131066. Variant 28
                // repeats the same pairing, so a new muted label needs both numbers changed in
                // step.
                LinkUtils.HtmlText(
                    "暂无下载任务", null, IconResource.mutedTextColor, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                    0, 0, null, null, composer, 390, 0, 131066
                )
            }

            7 -> {
                // Variant 7 draws no label. It hands Descriptors.descriptorUpperN to
                // LinkUtils.ShowHeader, the same call the else branch makes with a different
                // descriptor.
                LinkUtils.ShowHeader(Descriptors.descriptorUpperN, composer, 6)
            }

            8 -> {
                LinkUtils.HtmlText(
                    "取消", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            9 -> {
                LinkUtils.HtmlText(
                    "删除", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            10 -> {
                // Variants 10–15 and 17 pass 1 as the fourteenth HtmlText argument and 3072 as the
                // middle integer. Variants 5, 16, 20 and 21 share the same resource-call shape but
                // pass 0 in both places.
                I.s0.a(U2.d_2.m0(2130968621, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "查看文件", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            // Variant 11 emits the same calls with the same arguments as variant 14; likewise 12
            // matches 15 and 13 matches 17. Each copy is separate code, so editing one leaves its
            // twin unchanged.
            11 -> {
                I.s0.a(U2.d_2.m0(2130968609, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "打开", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            12 -> {
                I.s0.a(U2.d_2.m0(2130968628, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "暂停", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            13 -> {
                I.s0.a(U2.d_2.m0(2130968633, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "删除", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            14 -> {
                I.s0.a(U2.d_2.m0(2130968609, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "打开", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            15 -> {
                I.s0.a(U2.d_2.m0(2130968628, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "暂停", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            16 -> {
                I.s0.a(U2.d_2.m0(2130968629, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "重新尝试", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            17 -> {
                I.s0.a(U2.d_2.m0(2130968633, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "删除", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            // Variant 18 shows 去授权 (go to authorize) as text only, with the same 1, 3072 and
            // 122878 used by the icon branches above it.
            18 -> {
                LinkUtils.HtmlText(
                    "去授权", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    null, composer, 6, 3072, 122878
                )
            }

            19 -> {
                // Variant 19 is the only text-only branch that also passes the composer-read
                // value. Its last integer, 57342, is 131070 less 65536 and 8192, without the extra
                // 4096 that variants 0–3 subtract.
                LinkUtils.HtmlText(
                    "管理", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 1, 0, null,
                    (composer.k(I.P1_2.a) as I.O1_2).n, composer, 6, 3072, 57342
                )
            }

            20 -> {
                I.s0.a(U2.d_2.m0(2130968600, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "存档管理", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            21 -> {
                I.s0.a(U2.d_2.m0(2130968633, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(8f))
                LinkUtils.HtmlText(
                    "卸载", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            22 -> {
                LinkUtils.HtmlText(
                    "取消", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            23 -> {
                // Variants 23, 26 and 27 pass 6f to the middle call, compared with 4f in variants
                // 0–3 and 8f in the others that make this call.
                I.s0.a(U2.d_2.m0(2130968609, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(6f))
                LinkUtils.HtmlText(
                    "启动游戏", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            24 -> {
                // Variant 24 shows the same 启动游戏 label as variant 23, but without the resource
                // call or the 6f call.
                LinkUtils.HtmlText(
                    "启动游戏", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            25 -> {
                LinkUtils.HtmlText(
                    "切回游戏执行", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            26 -> {
                I.s0.a(U2.d_2.m0(2130968608, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(6f))
                LinkUtils.HtmlText(
                    "导出全部", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            27 -> {
                I.s0.a(U2.d_2.m0(2130968634, composer), null, null, 0L, composer, 48, 12)
                u.c_2.b(composer, androidx.compose.foundation.layout.c_2.m(6f))
                LinkUtils.HtmlText(
                    "恢复备份", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    null, composer, 6, 0, 131070
                )
            }

            28 -> {
                // Variant 28 uses the same muted-colour pairing as variant 6 (390 and 131066) for
                // a message saying the current game provides no save-list capability.
                LinkUtils.HtmlText(
                    "当前游戏未提供存档列表能力", null, IconResource.mutedTextColor, 0L, null, null, null, 0L, null, null,
                    0L, 0, false, 0, 0, null, null, composer, 390, 0, 131066
                )
            }

            else -> {
                // Reached by variant 29 (DEFAULT_LIST_ITEM) and by any other unmatched value, so
                // an instance built with an unlisted number still draws this header rather than
                // failing.
                LinkUtils.ShowHeader(Descriptors.descriptorL0, composer, 6)
            }
        }
    }

    /**
     * Each constant wraps a distinct variant from 0 through 29. Because variant is a val, these
     * shared instances never change and can be reused by every caller.
     */
    companion object {
        @JvmField val BACK_BUTTON = ActionButtonContent2(0)
        @JvmField val PAUSE_BUTTON = ActionButtonContent2(1)
        @JvmField val OPEN_BUTTON = ActionButtonContent2(2)
        @JvmField val DELETE_TEXT_BUTTON = ActionButtonContent2(3)
        @JvmField val CLEAR_TEXT_BUTTON = ActionButtonContent2(4)
        @JvmField val BROWSER_UPDATE_BUTTON = ActionButtonContent2(5)
        @JvmField val NO_DOWNLOAD_TASKS_PANEL = ActionButtonContent2(6)
        @JvmField val EMPTY_LIST_ITEM = ActionButtonContent2(7)
        @JvmField val CANCEL_OUTLINED_BUTTON = ActionButtonContent2(8)
        @JvmField val DELETE_BUTTON = ActionButtonContent2(9)
        @JvmField val VIEW_FILE_BUTTON = ActionButtonContent2(10)
        @JvmField val OPEN_OUTLINED_BUTTON = ActionButtonContent2(11)
        @JvmField val PAUSE_OUTLINED_BUTTON = ActionButtonContent2(12)
        @JvmField val DELETE_TEXT_OUTLINED_BUTTON = ActionButtonContent2(13)
        @JvmField val OPEN_OUTLINED_BUTTON_2 = ActionButtonContent2(14)
        @JvmField val PAUSE_OUTLINED_BUTTON_2 = ActionButtonContent2(15)
        @JvmField val RETRY_BUTTON = ActionButtonContent2(16)
        @JvmField val DELETE_TEXT_BUTTON_2 = ActionButtonContent2(17)
        /**
         * This constant draws variant 18, whose label is 去授权.
         */
        @JvmField val REVOKE_AUTHORIZATION_BUTTON = ActionButtonContent2(18)
        @JvmField val MANAGE_BUTTON = ActionButtonContent2(19)
        @JvmField val ARCHIVE_MANAGE_BUTTON = ActionButtonContent2(20)
        @JvmField val UNINSTALL_BUTTON = ActionButtonContent2(21)
        @JvmField val CANCEL_TEXT_BUTTON = ActionButtonContent2(22)
        @JvmField val START_GAME_BUTTON = ActionButtonContent2(23)
        @JvmField val START_GAME_BUTTON_2 = ActionButtonContent2(24)
        @JvmField val CUT_BACK_GAME_BUTTON = ActionButtonContent2(25)
        @JvmField val EXPORT_ALL_BUTTON = ActionButtonContent2(26)
        @JvmField val RESTORE_BACKUP_BUTTON = ActionButtonContent2(27)
        @JvmField val NO_ARCHIVE_LIST_PANEL = ActionButtonContent2(28)
        @JvmField val DEFAULT_LIST_ITEM = ActionButtonContent2(29)
    }
}
