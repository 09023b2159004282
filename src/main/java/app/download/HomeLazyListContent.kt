/*
 * Fills a lazy list with four items in a fixed order: the avatar section, the profile panel, the
 * change-password panel and a ComposeItemRenderer item. Because it is a (LazyListScope) -> Unit,
 * an instance can be passed wherever list content is expected, and invoke runs when the list
 * builds its items.
 */
package app.download

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenrotix.game.data.UserDto
import app.api.PatreonAuthClient

class HomeLazyListContent(
    val scope: c.h_2,
    val user: UserDto,
    val colors: I2.c_2,
    val updateService: PatreonAuthClient,
    val onAction: (Any?) -> Unit,
    val state1: MutableState<Any?>,
    val state2: MutableState<Any?>,
    val state3: MutableState<Any?>,
    val state4: MutableState<Any?>,
    val state5: MutableState<Any?>,
    val state6: MutableState<Any?>,
    val state7: MutableState<Any?>,
    val state8: MutableState<Any?>,
    val onClick: () -> Unit
) : (LazyListScope) -> Unit {
    /**
     * state1 goes to all four items and state6 goes to both the profile and password panels, so
     * those children read and write the same state objects.
     */
    override fun invoke(listScope: LazyListScope) {
        listScope.item {
            AvatarSectionContent(scope, user, colors, updateService, onAction, state1)
        }

        listScope.item {
            ProfilePanelContent(
                state2,
                state3,
                updateService,
                user,
                onAction,
                state4,
                colors,
                state5,
                state6,
                state1
            )
        }

        listScope.item {
            ChangePasswordPanel(
                state7,
                state8,
                colors,
                updateService,
                user,
                onAction,
                state6,
                state1
            )
        }

        listScope.item {
            ComposeItemRenderer(onClick, 4, state1)
        }
    }
}
