/*
 * Loads the posts endpoint with caller-supplied query parameters and returns the decoded
 * PostsResponse. Parameters and an authenticated flag are captured in the constructor, and create
 * carries them into each new continuation instance before invoke runs invokeSuspend. The body
 * builds the URL through PatreonAuthClient.buildUrl and CommonUtils.buildRequest, optionally adds
 * a bearer token, and executes the call on the client's httpClient. It then validates and decodes
 * the reply with the client's json.
 */
package app.api;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import com.fenrotix.game.data.PostsResponse;

import java.util.LinkedHashMap;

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

public final class FetchPosts extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Controls whether the session token may be attached. When it is false, the token is read but
     * ignored.
     */
    public final boolean $authenticated;
    /**
     * Query parameters for the posts URL. As a LinkedHashMap, it iterates in insertion order.
     */
    public final LinkedHashMap $params;
    public final PatreonAuthClient api;

    public FetchPosts(PatreonAuthClient apiClient, LinkedHashMap linkedHashMap, boolean authenticated, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
        this.$params = linkedHashMap;
        this.$authenticated = authenticated;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        LinkedHashMap linkedHashMap = this.$params;
        return new FetchPosts(this.api, linkedHashMap, this.$authenticated, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchPosts) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Stops with the resume failure, if there is one, before any request is made.
        ResultKt.throwOnFailure(result);
        LinkedHashMap linkedHashMap = this.$params;
        PatreonAuthClient apiClient = this.api;
        Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(apiClient, "posts", linkedHashMap), apiClient);
        String token = apiClient.session.getToken();
        // A bearer header is sent only when this flag is set and the token is non-blank. Otherwise
        // the request is anonymous.
        if (this.$authenticated) {
            if (!StringsKt.isBlank(token)) {
                requestBuilder.header("Authorization", "Bearer ".concat(token));
            }
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(apiClient.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        // A null body and an empty body both end in the blank-body exception.
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) {
            bodyText = "";
        }
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmed = StringsKt.trim(bodyText).toString();
        // Non-JSON text, such as a proxy error page with status 503, produces an exception that
        // includes HTTP 503 in its message.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
        }
        try {
            Json json = apiClient.json;
            json.getSerializersModule();
            return json.decodeFromString(PostsResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
