package app.api;

import app.http.HttpResponse;
import app.http.ResponseBody;
import app.net.HttpRequest;
import app.request.RequestBuilder;
import app.util.MessageFormatter;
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

/**
 * Coroutine body that sends the "membership" request and decodes the reply as a
 * MembershipResponse. An empty, non-JSON or undecodable reply becomes an IllegalStateException.
 */
public final class FetchMembership extends SuspendLambda implements Function2 {
    public final ApiClient api;

    public FetchMembership(ApiClient apiClient, Continuation continuation) {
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
        ResultKt.throwOnFailure(result);
        ApiClient apiClient = this.api;
        RequestBuilder requestBuilder = RequestFactory.buildRequest(ApiClient.buildUrl(apiClient, "membership", MapsKt.emptyMap()), apiClient);
        String token = apiClient.session.getToken();
        // The Authorization header is added only when the session token is non-blank. Otherwise
        // the request goes out without credentials.
        if (!StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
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
        // Only text that starts with "{" or "[" after trimming reaches the decoder. An HTML error
        // page therefore reports its HTTP status instead of a parse error.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(MessageFormatter.format(new StringBuilder("服务器返回异常（HTTP "), response.code, "）"));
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
