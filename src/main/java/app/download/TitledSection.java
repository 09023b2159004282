package app.download;

import androidx.compose.runtime.Composer;
import app.theme.ThemeColors;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TitledSection implements Function2 {
    public final String title;
    public final Function0 leading;
    public final boolean enabled;
    public final Function0 content;

    /**
     * The parameter order puts content before enabled while the fields are assigned differently.
     * Callers must follow the parameters.
     */
    public TitledSection(String str, Function0 function0, Function0 function02, boolean z) {
        this.title = str;
        this.leading = function0;
        this.enabled = z;
        this.content = function02;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Number) obj2).intValue();
        // Bits 0 and 1 equal to 2 mean no input changed. With getSkipping() the earlier output is
        // kept.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            float topBarDefault = I.N1_2.a;
            I.M1_2 colors = I.N1_2.a(ThemeColors.barBackground, composer);
            String str = this.title;
            T.a_2 titleContent = T.f_2.b(-966468973, new StringContent(str, 5), composer);
            Function0 function0 = this.leading;
            T.a_2 leadingContent = T.f_2.b(-63548395, new IconButtonContent(2, function0), composer);
            boolean z = this.enabled;
            Function0 function02 = this.content;
            // Each pass rebuilds all three slots from the current fields and passes null as the
            // second argument.
            I.m_2.b(titleContent, null, leadingContent, T.f_2.b(125528702, new ActionButtons(2, function02, z), composer), 0.0f, null, colors, composer, 3462);
        }
        return Unit.INSTANCE;
    }
}
