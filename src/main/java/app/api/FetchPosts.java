package app.api;

import app.http.HttpResponse;
import app.http.ResponseBody;
import app.net.HttpRequest;
import app.request.RequestBuilder;
import app.util.MessageFormatter;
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

/**
 * Coroutine body for the "posts" list request. Query parameters come from $params, and the reply
 * decodes to a PostsResponse.
 */
public final class FetchPosts extends SuspendLambda implements Function2 {
    public final boolean $authenticated;
    /**
     * A LinkedHashMap iterates in insertion order, so the parameters are handed to buildUrl in the
     * order the caller added them.
     */
    public final LinkedHashMap $params;
    public final ApiClient api;

    public FetchPosts(ApiClient apiClient, LinkedHashMap linkedHashMap, boolean authenticated, Continuation continuation) {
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
        ResultKt.throwOnFailure(result);
        LinkedHashMap linkedHashMap = this.$params;
        ApiClient apiClient = this.api;
        RequestBuilder requestBuilder = RequestFactory.buildRequest(ApiClient.buildUrl(apiClient, "posts", linkedHashMap), apiClient);
        String token = apiClient.session.getToken();
        // The token is attached only when $authenticated is true and the token is non-blank. With
        // $authenticated false, the list is fetched anonymously even when signed in.
        if (this.$authenticated) {
            if (!StringsKt.isBlank(token)) {
                requestBuilder.header("Authorization", "Bearer ".concat(token));
            }
        }
        HttpRequest request = requestBuilder.build();
        HttpResponse response = apiClient.httpClient.newCall(request).execute();
        ResponseBody responseBody = response.body;
        // A missing body is treated the same as an empty one.
        String bodyText = responseBody != null ? responseBody.string() : null;
        if (bodyText == null) {
            bodyText = "";
        }
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmed = StringsKt.trim(bodyText).toString();
        // Non-JSON text, such as an HTML error page, is reported with the HTTP status instead of
        // reaching the decoder.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(MessageFormatter.format(new StringBuilder("服务器返回异常（HTTP "), response.code, "）"));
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
