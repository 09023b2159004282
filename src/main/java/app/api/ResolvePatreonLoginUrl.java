/*
 * Opens the authUrl of a PatreonUrlResponse and returns the redirect target as a String instead of
 * following it. create copies the client and the response into a fresh instance for each
 * continuation, and invoke runs invokeSuspend. The request uses browser-style headers and the
 * client's noRedirectClient, so the 3xx response and its Location header come back directly.
 * Targets with the app's custom scheme are returned as they are, while others are resolved to
 * absolute URLs. The HTTP response is closed on every path through closeFinally.
 */
package app.api;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Request;
import com.fenrotix.game.data.PatreonUrlResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ResolvePatreonLoginUrl extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient api;
    /**
     * Source of the authUrl that is requested.
     */
    public final PatreonUrlResponse response;

    public ResolvePatreonLoginUrl(PatreonAuthClient apiClient, PatreonUrlResponse patreonUrlResponse, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
        this.response = patreonUrlResponse;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ResolvePatreonLoginUrl(this.api, this.response, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ResolvePatreonLoginUrl) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(this.response.getAuthUrl());
        PatreonAuthClient apiClient = this.api;
        PatreonAuthClient.applyBrowserHeaders(apiClient, requestBuilder);
        Request request = requestBuilder.build();
        // The client that does not follow redirects makes the first response available, so
        // Location can be read instead of being followed.
        Response httpResponse = CommonUtils.executeCall(apiClient.noRedirectClient.newCall(request));
        String header;
        try {
            header = httpResponse.header("Location");
            if (header == null) {
                header = "";
            }
            int code = httpResponse.code();
            // Only 300 to 303, 307 and 308 count as redirects, so 304, 305 and 306 do not. A 200,
            // or a 302 with a blank Location, throws the message built by httpErrorMessage.
            boolean isRedirect = code == 307 || code == 308 || code == 300 || code == 301 || code == 302 || code == 303;
            if (!isRedirect || StringsKt.isBlank(header)) {
                throw new IllegalStateException(PatreonAuthClient.httpErrorMessage(httpResponse, "Patreon 登录入口无法打开").toString());
            }
            // The scheme check ignores case. A Location using the custom scheme skips resolution,
            // because it is returned unchanged.
            if (!StringsKt.startsWith(header, "exampleapp://", true)) {
                // Resolve a relative Location against the request URL
                HttpUrl httpUrl = (HttpUrl) httpResponse.request().url();
                HttpUrl.Builder httpUrlBuilder = null;
                try {
                    // newBuilder resolves the Location against the request URL. For example,
                    // /login takes the request's scheme and host. If parsing gives no builder or
                    // throws IllegalArgumentException, the raw Location text is kept.
                    HttpUrl.Builder parsedBuilder = httpUrl.newBuilder(header);
                    httpUrlBuilder = parsedBuilder;
                } catch (IllegalArgumentException unused) {
                }
                HttpUrl resolvedUrl = httpUrlBuilder != null ? httpUrlBuilder.build() : null;
                if (resolvedUrl != null) {
                    header = resolvedUrl.toString();
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original failure after closeFinally closes the response and attaches
            // any close error as suppressed.
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(httpResponse, throwable);
            }
        }
        // On success the response is closed before the resolved or raw Location is returned.
        CloseableKt.closeFinally(httpResponse, null);
        return header;
    }
}
