/*
 * Draws an avatar section. Variant 0 emits three things in order: a title, an element from u.c_2.b
 * with 12f, and an upload button. Users with patreonBound set also get a second button for syncing
 * the avatar. Any other variant wraps a variant-0 copy of itself and passes it to
 * UiHelpers.roundPanel. Each button's click action is cached against the composer, so the
 * LaunchAction and ProfileTaskAction objects are reused across calls until one of their checked
 * inputs changes. Test tags on both buttons let UI tests find them.
 */
package app.download

import app.api.PatreonAuthClient
import com.fenrotix.game.data.UserDto

/**
 * Every constructor value except variant is passed unchanged into the variant-0 copy that the
 * wrapping branch builds, so both levels see the same user and actions.
 */
class AvatarSectionContent(
    val uploadHost: c.h_2,
    val user: UserDto,
    val patreonAction: I2.c_2,
    val repository: PatreonAuthClient,
    val onResult: s2.c_2,
    val state: L.b0_2,
    val variant: Int,
) : s2.f_2 {
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = o1 as L.p_2
                val intValue = (o2 as Number).toInt()
                // The body is skipped when (intValue and 0x11) equals 16 and composer.A() is true;
                // in that case only composer.O() runs and nothing is drawn. For example, intValue
                // 16 can take that path, while 0 or 17 always draws.
                if ((intValue and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // The title style is read from the composer with I.P1_2.a and taken from field
                    // g of the I.O1_2 result.
                    val titleStyle = (composer.k(I.P1_2.a) as I.O1_2).g
                    UiHelpers.textLabel(
                        "\u5934\u50cf",
                        null,
                        0L,
                        0L,
                        null,
                        J0.k_2.i,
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
                        titleStyle,
                        composer,
                        196614,
                        0,
                        65502
                    )
                    val modifier = X.n_2.a
                    u.c_2.b(
                        composer,
                        androidx.compose.foundation.layout.c_2.e(modifier, 12f)
                    )
                    // composer.T and the later composer.p(false) bracket each cached-action
                    // lookup, and the upload and sync lookups pass different keys to T.
                    composer.T(-1195027994)
                    val launcher = uploadHost
                    val launcherChanged = composer.h(launcher)
                    var pickAction = composer.J()
                    val empty = L.l_2.a
                    // The LaunchAction is rebuilt only in two cases: composer.h reports a change
                    // in uploadHost, or composer.J() returns the L.l_2.a marker. The new object is
                    // then handed to composer.d0 so that a later call can get it back from J().
                    if (launcherChanged || pickAction == empty) {
                        pickAction = LaunchAction(
                            launcher,
                            2,
                        )
                        composer.d0(pickAction)
                    }
                    val onUpload = pickAction as s2.a_2
                    composer.p(false)
                    I.n1_2.e(
                        onUpload,
                        UiHelpers.testTag(
                            androidx.compose.foundation.layout.c_2.d(
                                modifier,
                                1.0f,
                            ),
                            "profile-upload-avatar",
                        ),
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ProfileComposables.uploadAvatarLabel,
                        composer,
                        805306368,
                        508,
                    )
                    // The sync button exists only for patreonBound users; for everyone else the
                    // section ends after the upload button.
                    if (user.patreonBound) {
                        composer.T(-1195015652)
                        val scope = patreonAction
                        val scopeChanged = composer.h(scope)
                        val client = repository
                        var changed = scopeChanged or composer.h(client)
                        val callback = onResult
                        changed = changed or composer.f(callback)
                        var syncAction = composer.J()
                        // The rebuild check covers patreonAction, repository and onResult. state
                        // is passed into ProfileTaskAction, but a change to state alone does not
                        // create a new action.
                        if (changed || syncAction == empty) {
                            syncAction = ProfileTaskAction(
                                scope,
                                client,
                                callback,
                                state,
                                3,
                            )
                            composer.d0(syncAction)
                        }
                        val onSync = syncAction as s2.a_2
                        composer.p(false)
                        // This is the same button call as the upload one, except that the width
                        // modifier also goes through a_2.l with 0, 8f, 0, 0 and 13 before tagging.
                        I.n1_2.e(
                            onSync,
                            UiHelpers.testTag(
                                androidx.compose.foundation.layout.a_2.l(
                                    androidx.compose.foundation.layout.c_2.d(
                                        modifier,
                                        1.0f,
                                    ),
                                    0.0f,
                                    8f,
                                    0.0f,
                                    0.0f,
                                    13,
                                ),
                                "profile-sync-patreon-avatar",
                            ),
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            ProfileComposables.syncPatreonAvatarLabel,
                            composer,
                            805306368,
                            508,
                        )
                    }
                }
                return f2.D_2.a
            }

            else -> {
                val composer = o1 as L.p_2
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x11) == 16 && composer.A()) {
                    composer.O()
                } else {
                    // The wrapper creates a fresh variant-0 AvatarSectionContent on every call. It
                    // passes that copy through T.f_2.b with key -750545464 and hands the result to
                    // UiHelpers.roundPanel, so this branch draws nothing by itself.
                    UiHelpers.roundPanel(
                        T.f_2.b(
                            -750545464,
                            AvatarSectionContent(uploadHost, user, patreonAction, repository, onResult, state, 0),
                            composer,
                        ),
                        composer,
                        6,
                    )
                }
                return f2.D_2.a
            }
        }
    }
}
