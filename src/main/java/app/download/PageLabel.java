/*
 * Draws a page-number label. Unless the mask's low two bits equal 2 and the composer is skipping,
 * it joins the literal prefix, the page number and the literal suffix and passes the result to
 * AppConstants.HtmlText. For example, page 3 yields the prefix, then 3, then the suffix.
 */
package app.download;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PageLabel implements Function2 {
    public final int page;

    public PageLabel(int i) {
        this.page = i;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer it = (Composer) composer;
        int flags = ((Number) changed).intValue();
        if ((flags & 3) == 2 && it.getSkipping()) {
            it.skipToGroupEnd();
        } else {
            AppConstants.HtmlText("第 " + this.page + " 页", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, it, 0, 0, 131070);
        }
        return Unit.INSTANCE;
    }
}
