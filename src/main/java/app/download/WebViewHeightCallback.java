package app.download;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Receives the page height reported by JavaScript (falling back to the WebView's
 * content height), converts it to dp, clamps it to [min]..[max] and stores it when
 * it grew or shrank by more than 24.
 */
public final class WebViewHeightCallback implements ValueCallback {
    public final WebView webView;
    public final Q0.b_2 density;
    public final float minHeight;
    public final float maxHeight;
    public final L.b0_2 heightState;

    public WebViewHeightCallback(float minHeight, float maxHeight, L.b0_2 heightState, Q0.b_2 density, WebView webView) {
        this.webView = webView;
        this.density = density;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.heightState = heightState;
    }

    @Override
    public final void onReceiveValue(Object value) {
        Float reported = A2.w_2.T(LinkUtils.unquoteJsResult((String) value));
        float pixels;
        float scale;
        // Only a positive reported value is used. Otherwise the content height is used, and both
        // are multiplied by the scale. A non-positive content height gives 0, and nothing is
        // stored.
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
            float heightDp = this.density.n0(pixels) + 8;
            Q0.e_2 clamped = (Q0.e_2) q2.a_2.l(new Q0.e_2(heightDp), new Q0.e_2(this.minHeight), new Q0.e_2(this.maxHeight));
            L.b0_2 state = this.heightState;
            float current = ((Q0.e_2) state.getValue()).d;
            float next = clamped.d;
            // Growth is stored immediately, but a shrink only when it exceeds 24. With 400 stored,
            // 390 is ignored, 370 is stored and 410 is stored.
            if (Float.compare(next, current) > 0 || ((Q0.e_2) state.getValue()).d - next > 24.0F) {
                state.setValue(new Q0.e_2(next));
            }
        }
    }
}
