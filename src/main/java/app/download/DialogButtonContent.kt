/*
 * Supplies the inner content of dialog and menu buttons as reusable row-scoped content objects,
 * each of which picks its label and optional leading icon from a fixed index. The invoke method
 * receives the row scope, the composer and a change bitmask. It skips when the composer allows,
 * and otherwise emits the content chosen by index. Callers use the shared instances in the
 * companion object rather than building new ones.
 */
package app.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import com.fenrotix.game.R

/**
 * Implements Function3 so an instance can be passed wherever row content taking a RowScope, a
 * Composer and change flags is expected; index is its only state and cannot change after
 * construction.
 */
class DialogButtonContent(
    @JvmField val index: Int
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Nothing to emit when the parameters are unchanged and the composer may skip
        if ((changed and 0x11) == 16 && composer.skipping) {
            // Skipping to the group end leaves the previously emitted content in place, and the
            // return keeps the when block from emitting it a second time.
            composer.skipToGroupEnd()
            return
        }
        composer.compose {
        // Several indices render identical content: 2, 3, 10 and 14 share one label, as do 9 and
        // 11, 17 and 20, and 19 and 21.
        when (index) {
            // Rows with an icon put a spacer between the icon and the text; indices 0, 15, 16, 19
            // and 21 use 6 dp, while 22 to 25 and the fallback use 8 dp.
            0 -> { Icon(painterResource(R.drawable.upload), null); Spacer(Modifier.width(6.dp)); AppConstants.HtmlText("选择存档文件") }
            1 -> { AppConstants.HtmlText("确认排队恢复") }
            2 -> { AppConstants.HtmlText("取消") }
            3 -> { AppConstants.HtmlText("取消") }
            4 -> { AppConstants.HtmlText("完成") }
            5 -> { AppConstants.HtmlText("知道了") }
            6 -> { AppConstants.HtmlText("切回游戏") }
            // This is the only branch that sizes its icon to 20 dp and tints it with the accent
            // color, and it is followed by a 7 dp gap instead of 6 or 8.
            7 -> { val painter = painterResource(R.drawable.open_in_new); val tint = AppColors.Accent; Icon(painter, null, Modifier.size(20.dp), tint); Spacer(Modifier.width(7.dp)); AppConstants.HtmlText("Patreon") }
            8 -> { AppConstants.HtmlText("启动游戏") }
            9 -> { AppConstants.HtmlText("重试导入") }
            10 -> { AppConstants.HtmlText("取消") }
            11 -> { AppConstants.HtmlText("重试导入") }
            12 -> { AppConstants.HtmlText("关闭") }
            13 -> { AppConstants.HtmlText("确认删除") }
            14 -> { AppConstants.HtmlText("取消") }
            15 -> { Icon(painterResource(R.drawable.cdk), null); Spacer(Modifier.width(6.dp)); AppConstants.HtmlText("购买 CDK") }
            16 -> { Icon(painterResource(R.drawable.item_key), null); Spacer(Modifier.width(6.dp)); AppConstants.HtmlText("激活 CDK") }
            17 -> { AppConstants.HtmlText("开通会员") }
            18 -> { AppConstants.HtmlText("注册新用户") }
            19 -> { Icon(painterResource(R.drawable.refresh), null); Spacer(Modifier.width(6.dp)); AppConstants.HtmlText("刷新状态") }
            20 -> { AppConstants.HtmlText("开通会员") }
            21 -> { Icon(painterResource(R.drawable.refresh), null); Spacer(Modifier.width(6.dp)); AppConstants.HtmlText("刷新状态") }
            22 -> { Icon(painterResource(R.drawable.profile), null); Spacer(Modifier.width(8.dp)); AppConstants.HtmlText("账户设置") }
            23 -> { Icon(painterResource(R.drawable.comment2), null); Spacer(Modifier.width(8.dp)); AppConstants.HtmlText("我的评论") }
            24 -> { Icon(painterResource(R.drawable.favorites), null); Spacer(Modifier.width(8.dp)); AppConstants.HtmlText("我的收藏") }
            25 -> { Icon(painterResource(R.drawable.logout), null); Spacer(Modifier.width(8.dp)); AppConstants.HtmlText("退出登录") }
            else -> { Icon(painterResource(R.drawable.cdk), null); Spacer(Modifier.width(8.dp)); AppConstants.HtmlText("打开更新页面") }
        }
        }
    }

    /**
     * Holds one shared instance for each index from 0 to 26, so every use of a given button reuses
     * the same object.
     */
    companion object {
        @JvmField val SelectArchiveButton: DialogButtonContent = DialogButtonContent(0)
        @JvmField val ConfirmQueueRestoreButton: DialogButtonContent = DialogButtonContent(1)
        @JvmField val CancelButton: DialogButtonContent = DialogButtonContent(2)
        @JvmField val CancelTextButton: DialogButtonContent = DialogButtonContent(3)
        @JvmField val FinishButton: DialogButtonContent = DialogButtonContent(4)
        @JvmField val GotItButton: DialogButtonContent = DialogButtonContent(5)
        @JvmField val ReturnToGameButton: DialogButtonContent = DialogButtonContent(6)
        @JvmField val PatreonButton: DialogButtonContent = DialogButtonContent(7)
        @JvmField val StartGameButton: DialogButtonContent = DialogButtonContent(8)
        @JvmField val RetryImportButton: DialogButtonContent = DialogButtonContent(9)
        @JvmField val CancelOutlinedButton: DialogButtonContent = DialogButtonContent(10)
        @JvmField val RetryImportAltButton: DialogButtonContent = DialogButtonContent(11)
        @JvmField val CloseButton: DialogButtonContent = DialogButtonContent(12)
        @JvmField val ConfirmDeleteButton: DialogButtonContent = DialogButtonContent(13)
        @JvmField val CancelDialogButton: DialogButtonContent = DialogButtonContent(14)
        @JvmField val BuyCdkButton: DialogButtonContent = DialogButtonContent(15)
        @JvmField val ActivateCdkButton: DialogButtonContent = DialogButtonContent(16)
        @JvmField val OpenMembershipButton: DialogButtonContent = DialogButtonContent(17)
        @JvmField val RegisterUserButton: DialogButtonContent = DialogButtonContent(18)
        @JvmField val RefreshStatusButton: DialogButtonContent = DialogButtonContent(19)
        @JvmField val OpenMembershipAltButton: DialogButtonContent = DialogButtonContent(20)
        @JvmField val RefreshStatusAltButton: DialogButtonContent = DialogButtonContent(21)
        @JvmField val AccountSettingsButton: DialogButtonContent = DialogButtonContent(22)
        @JvmField val MyCommentsButton: DialogButtonContent = DialogButtonContent(23)
        @JvmField val MyFavoritesButton: DialogButtonContent = DialogButtonContent(24)
        @JvmField val LogoutButton: DialogButtonContent = DialogButtonContent(25)
        /**
         * Index 26 has no branch of its own and reaches the else case, which also handles any
         * other index outside 0 to 25, including negative ones.
         */
        @JvmField val OpenUpdatePageButton: DialogButtonContent = DialogButtonContent(26)
    }
}
