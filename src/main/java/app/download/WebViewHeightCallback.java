/*
 * Keeps a Compose height state in step with a WebView's content, fed by the result of a JavaScript
 * evaluation. A height that is not a positive finite number after scaling leaves the state
 * untouched.
 */
package app.download;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Receives the page height reported by JavaScript (falling back to the WebView's
 * content height), converts it to dp, clamps it to [min]..[max] and stores it when
 * it grew or shrank by more than 24.
 */
public final class WebViewHeightCallback implements ValueCallback {
    public final WebView webView;
    public final Density density;
    public final float minHeight;
    public final float maxHeight;
    public final MutableState heightState;

    public WebViewHeightCallback(float minHeight, float maxHeight, MutableState heightState, Density density, WebView webView) {
        this.webView = webView;
        this.density = density;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.heightState = heightState;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Float reported = StringsKt.toFloatOrNull(LinkUtils.unquoteJsResult((String) value));
        float pixels;
        float scale;
        // A value that doesn't parse, or is zero or negative, falls back to getContentHeight;
        // either source is multiplied by getScale.
        if (reported != null && reported > 0.0F) {
            pixels = reported.floatValue();
            scale = this.webView.getScale();
            pixels *= scale;
        } else if (this.webView.getContentHeight() <= 0) {
            pixels = 0.0F;
        } else {
            pixels = (float) this.webView.getContentHeight();
            scale = this.webView.getScale();
            pixels *= scale;
        }

        if (pixels > 0.0F && !Float.isInfinite(pixels) && !Float.isNaN(pixels)) {
            // Example: 500 reported at scale 1 on a density of 2.5 gives 200 + 8 = 208 dp, which
            // stays 208 when min is 100 and max is 600.
            float heightDp = pixels / this.density.getDensity() + 8;
            Dp clamped = (Dp) RangesKt.coerceIn((Dp) LinkUtils.dp(heightDp), (Dp) LinkUtils.dp(this.minHeight), (Dp) LinkUtils.dp(this.maxHeight));
            MutableState state = this.heightState;
            float current = ((Dp) state.getValue()).getValue();
            float next = clamped.getValue();
            // Any growth is stored, but a shrink only when it exceeds 24 dp: from 240, the 208 is
            // stored; from 220, it is ignored and 220 stays.
            if (Float.compare(next, current) > 0 || ((Dp) state.getValue()).getValue() - next > 24.0F) {
                state.setValue(LinkUtils.dp(next));
            }
        }
    }
}
