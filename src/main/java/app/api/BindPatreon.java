/*
 * Runs, as a coroutine body, a request to the patreon_bind endpoint of PatreonAuthClient and
 * returns the decoded AuthResponse. The constructor captures the client and an optional JSON body.
 * create copies both into a fresh instance for each new continuation, and invoke runs
 * invokeSuspend on that instance with Unit. invokeSuspend uses the client's json, httpClient and
 * jsonMediaType and runs to completion without suspending.
 */
package app.api;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Request;
import com.fenrotix.game.data.AuthResponse;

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
import kotlinx.serialization.json.JsonObject;

public final class BindPatreon extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Optional request payload. When it is null, no POST body is attached and the method stays
     * whatever buildRequest left on the builder.
     */
    public final JsonObject $body;
    public final PatreonAuthClient api;

    public BindPatreon(PatreonAuthClient apiClient, JsonObject jsonObject, Continuation continuation) {
        super(2, continuation);
        this.api = apiClient;
        this.$body = jsonObject;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new BindPatreon(this.api, this.$body, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((BindPatreon) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, so no request is sent after an
        // error.
        ResultKt.throwOnFailure(result);
        PatreonAuthClient apiClient = this.api;
        Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(apiClient, "patreon_bind", MapsKt.emptyMap()), apiClient);
        apiClient.session.getToken();
        Json json = apiClient.json;
        JsonObject jsonObject = this.$body;
        if (jsonObject != null) {
            json.getSerializersModule();
            // Serializes the payload with the client's Json and attaches it as a POST body typed
            // with the client's JSON media type.
            requestBuilder.method("POST", RequestBody.create(json.encodeToString(JsonObject.Companion.serializer(), jsonObject), apiClient.jsonMediaType));
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(apiClient.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        // A missing body is treated like an empty one, so both end in the blank-body exception
        // below.
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) {
            bodyText = "";
        }
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmed = StringsKt.trim(bodyText).toString();
        // Only text whose first non-whitespace character is { or [ reaches the decoder. Anything
        // else, such as an HTML error page, becomes an exception carrying the status code, e.g.
        // HTTP 502.
        if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
            throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
        }
        try {
            json.getSerializersModule();
            return json.decodeFromString(AuthResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
