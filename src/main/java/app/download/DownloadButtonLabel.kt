package app.download

/**
 * Draws an icon, a 6-unit spacer, then a label. downloadable is checked before memberAccess, so a
 * post without a download shows the first text even to members.
 */
class DownloadButtonLabel(
    val downloadable: Boolean,
    val memberAccess: Boolean,
) : s2.f_2 {
    override operator fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as L.p_2
        val intValue = (o2 as Number).toInt()
        if ((intValue and 0x11) == 16 && composer.A()) {
            composer.O()
        } else {
            I.s0.a(
                U2.d_2.m0(
                    2130968608,
                    composer,
                ),
                null,
                null,
                0L,
                composer,
                48,
                12,
            )
            u.c_2.b(
                composer,
                androidx.compose.foundation.layout.c_2.m(6f),
            )
            UiHelpers.textLabel(
                if (!downloadable) "\u6682\u65e0\u4e0b\u8f7d" else if (!memberAccess) "\u4f1a\u5458\u4e13\u5c5e" else "\u4e0b\u8f7d",
                null,
                0L,
                0L,
                null,
                null,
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
                null,
                composer,
                0,
                0,
                131070,
            )
        }
        return f2.D_2.a
    }
}
