/*
 * Composable lambda that looks up a string by resource id through the captured provider and
 * renders it with AppConstants.HtmlText. The provider is called again on every run that is not
 * skipped.
 */
package app.download;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StringResourceComposable implements Function2 {
    public final Function1 stringProvider;
    public final int resId;

    public StringResourceComposable(int resId, Function1 stringProvider) {
        this.stringProvider = stringProvider;
        this.resId = resId;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        Composer composer = (Composer) arg1;
        // Only a second argument whose low two bits equal 2 (for example 6 & 3 = 2), together with
        // composer.getSkipping() returning true, leaves the text unbuilt.
        if ((((Number) arg2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // resId is boxed because the provider is an untyped Function1; the provider must
            // return a String, or the cast fails.
            Integer res = this.resId;
            String localized = (String) this.stringProvider.invoke(res);
            AppConstants.HtmlText(localized, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}
