/*
 * Checks server reachability by calling the ping endpoint and returning the decoded BaseResponse.
 * invoke creates a fresh instance through create and runs invokeSuspend with Unit. invokeSuspend
 * derives a short-timeout copy of the client's httpClient and builds the request directly with
 * browser-style headers, without a token. It closes the response on both success and failure,
 * using closeFinally.
 */
package app.api;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import com.fenrotix.game.data.BaseResponse;

import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class Ping extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient api;

    public Ping(PatreonAuthClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new Ping(this.api, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((Ping) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        // coerceIn clamps 5000 into the range 1000 to 30000, so the timeout is 5000 ms. A first
        // argument of 60000 would give 30000, and 200 would give 1000.
        long timeoutMillis = RangesKt.coerceIn(5000L, 1000L, 30000L);
        PatreonAuthClient apiClient = this.api;
        // Separate client with short timeouts for the ping
        OkHttpClient.Builder clientBuilder = apiClient.httpClient.newBuilder();
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        clientBuilder.connectTimeout(timeoutMillis, timeUnit);
        clientBuilder.readTimeout(timeoutMillis, timeUnit);
        clientBuilder.writeTimeout(timeoutMillis, timeUnit);
        // A client derived with newBuilder shares the parent's connection pool and dispatcher in
        // OkHttp. The three timeouts apply only to this copy, so the shared httpClient keeps its
        // own settings.
        OkHttpClient httpClient = new OkHttpClient(clientBuilder);
        // The request is built here instead of through CommonUtils.buildRequest. It carries only
        // the applyBrowserHeaders headers and no Authorization header.
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(PatreonAuthClient.buildUrl(apiClient, "ping", MapsKt.emptyMap()));
        PatreonAuthClient.applyBrowserHeaders(apiClient, requestBuilder);
        Request request = requestBuilder.build();
        Response httpResponse = CommonUtils.executeCall(httpClient.newCall(request));
        BaseResponse response;
        try {
            ResponseBody responseBody = httpResponse.body();
            String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
            if (bodyText == null) {
                bodyText = "";
            }
            if (StringsKt.isBlank(bodyText)) {
                throw new IllegalStateException("服务器返回为空");
            }
            String trimmed = StringsKt.trim(bodyText).toString();
            if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
                // A reply that is not JSON, for example an HTML page with status 404, throws with
                // HTTP 404 in the message. The catch below still closes the response.
                throw new IllegalStateException("服务器返回异常（HTTP " + httpResponse.code() + "）");
            }
            try {
                Json json = apiClient.json;
                json.getSerializersModule();
                response = json.decodeFromString(BaseResponse.Companion.serializer(), bodyText);
            } catch (SerializationException unused) {
                throw new IllegalStateException("服务器数据解析失败");
            }
        } catch (Throwable throwable) {
            // The caught throwable is rethrown unchanged. closeFinally closes the response first
            // and adds any close failure to it as suppressed.
            try {
                throw throwable;
            } finally {
                CloseableKt.closeFinally(httpResponse, throwable);
            }
        }
        // On the success path the response is closed before the decoded BaseResponse is returned.
        CloseableKt.closeFinally(httpResponse, null);
        return response;
    }
}
