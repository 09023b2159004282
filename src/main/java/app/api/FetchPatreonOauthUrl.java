/*
 * Fetches an OAuth URL from the patreon_oauth_url endpoint and returns the decoded
 * PatreonUrlResponse. The caller's query parameters and an authenticated flag are captured at
 * construction. create copies them into each new continuation instance, and invoke runs
 * invokeSuspend on it. The request is built by CommonUtils.buildRequest on the client's URL, sent
 * with the client's httpClient, and decoded with its json without suspending.
 */
package app.api;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import com.fenrotix.game.data.PatreonUrlResponse;

import java.util.Map;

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

public final class FetchPatreonOauthUrl extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * When this is false, the session token is still read but is never sent.
     */
    public final boolean $authenticated;
    /**
     * Query parameters handed to buildUrl for this endpoint.
     */
    public final Map $params;
    public final PatreonAuthClient api;

    public FetchPatreonOauthUrl(PatreonAuthClient apiClient, Map map, boolean authenticated, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
        this.$params = map;
        this.$authenticated = authenticated;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        Map<String, String> map = this.$params;
        return new FetchPatreonOauthUrl(this.api, map, this.$authenticated, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchPatreonOauthUrl) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failed resume result, so no request is built after an error.
        ResultKt.throwOnFailure(result);
        Map<String, String> map = this.$params;
        PatreonAuthClient apiClient = this.api;
        Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(apiClient, "patreon_oauth_url", map), apiClient);
        String token = apiClient.session.getToken();
        // Both conditions must hold to send a bearer token: the flag is true and the token is
        // non-blank. For example, flag true with a blank token sends no Authorization header.
        if (this.$authenticated) {
            if (!StringsKt.isBlank(token)) {
                requestBuilder.header("Authorization", "Bearer ".concat(token));
            }
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(apiClient.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        // A missing response body is treated as empty and so falls into the blank-body exception.
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) {
            bodyText = "";
        }
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmed = StringsKt.trim(bodyText).toString();
        // The JSON sniff checks only the first non-whitespace character. A body such as "OK"
        // therefore fails here with the HTTP code instead of reaching the decoder.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
        }
        try {
            Json json = apiClient.json;
            json.getSerializersModule();
            return json.decodeFromString(PatreonUrlResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
