/*
 * Requests the membership endpoint through PatreonAuthClient as a coroutine body and returns the
 * decoded MembershipResponse. create captures the same client into a new instance for each
 * continuation, and invoke runs invokeSuspend on it with Unit. The work reads the client's session
 * token and uses its httpClient and json, and it runs to completion without suspending.
 */
package app.api;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import com.fenrotix.game.data.MembershipResponse;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

public final class FetchMembership extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient api;

    public FetchMembership(PatreonAuthClient apiClient, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchMembership(this.api, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((FetchMembership) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Propagates a failed resume result before any network work starts.
        ResultKt.throwOnFailure(result);
        PatreonAuthClient apiClient = this.api;
        Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(apiClient, "membership", MapsKt.emptyMap()), apiClient);
        String token = apiClient.session.getToken();
        // The bearer header is added only for a non-blank token. With a blank token the request
        // goes out without an Authorization header.
        if (!StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(apiClient.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        // A null body becomes an empty string, so it fails the blank check below.
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) {
            bodyText = "";
        }
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmed = StringsKt.trim(bodyText).toString();
        // Rejects replies that do not start with { or [ after trimming. For example, an HTML page
        // returned with status 500 yields an exception whose message includes HTTP 500.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
        }
        try {
            Json json = apiClient.json;
            json.getSerializersModule();
            return json.decodeFromString(MembershipResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
