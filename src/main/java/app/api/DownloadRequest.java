/*
 * Calls the "download" endpoint with query parameters and decodes the reply into a
 * DownloadResponse. The authorize flag, fixed at construction and carried into every copy made by
 * create, decides whether the session token is sent. invoke always goes through create, and
 * invokeSuspend then performs the request in one pass that never suspends. The reply text is
 * checked for being non-blank and JSON-shaped before decoding. Each of those failures, like a
 * rejection by the decoder, is thrown as IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.DownloadResponse;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class DownloadRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;
    public final Map params;
    /**
     * When false, the request goes out without credentials even if the session holds a token.
     */
    public final boolean authorize;

    public DownloadRequest(PatreonAuthClient patreonAuthClient, Map map, boolean authorize, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
        this.params = map;
        this.authorize = authorize;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DownloadRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DownloadRequest(this.client, this.params, this.authorize, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "download", this.params);
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        String token = patreonAuthClient.session.getToken();
        // Both conditions must hold. With authorize true and token "abc" the header is "Bearer
        // abc"; with authorize false or a blank token, no header is sent.
        if (this.authorize && !StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
        }
        // No body is set, so the method stays GET.
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // A missing body was mapped to "" above, so it fails here exactly like a whitespace-only
        // body.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // For example, a 502 reply with a plain-text body fails here with 502 in the message. A
        // JSON body is decoded whatever the status.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json = this.client.json;
            json.getSerializersModule();
            return json.decodeFromString(DownloadResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
