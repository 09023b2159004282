/*
 * Coroutine body that calls the client's "verify_email" endpoint and decodes the reply into a
 * UserResponse. invokeSuspend builds the URL with no query parameters and adds a Bearer header
 * when the session token is not blank. It switches to a JSON POST when a body was captured,
 * executes the call, and rejects a blank or non-JSON reply before decoding. create copies the
 * captured client and body into a fresh instance tied to a new continuation, and invoke runs
 * create and then invokeSuspend.
 */
package app.api;

import com.fenrotix.game.data.UserResponse;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import java.util.Map;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.text.StringsKt;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VerifyEmailCall extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * JSON payload to send; when null the request keeps the method CommonUtils.buildRequest gave
     * it and carries no body.
     */
    public final JsonObject $body;
    public final PatreonAuthClient this$0;

    /**
     * The arity 2 passed to super matches the two arguments taken by the Function2 invoke.
     */
    public VerifyEmailCall(PatreonAuthClient patreonAuthClient, JsonObject jsonObject, Continuation continuation) {
        super(2, continuation);
        this.this$0 = patreonAuthClient;
        this.$body = jsonObject;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VerifyEmailCall(this.this$0, this.$body, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((VerifyEmailCall) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PatreonAuthClient patreonAuthClient;
        JsonObject jsonObject;
        Json json;
        String string;
        Map params = MapsKt.emptyMap();
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result, so no request is sent in
        // that case.
        ResultKt.throwOnFailure(obj);
        String strBuildUrl = PatreonAuthClient.buildUrl(this.this$0, "verify_email", params);
        patreonAuthClient = this.this$0;
        Request.Builder requestBuilderBuildRequest = CommonUtils.buildRequest(strBuildUrl, patreonAuthClient);
        String token = patreonAuthClient.session.getToken();
        // A token "abc" yields the header "Bearer abc"; a blank token sends the request without
        // Authorization.
        if (!StringsKt.isBlank(token)) {
            requestBuilderBuildRequest.header("Authorization", "Bearer ".concat(token));
        }
        json = patreonAuthClient.json;
        jsonObject = this.$body;
        // The body is encoded with the client's shared Json and sent with its jsonMediaType.
        if (jsonObject != null) {
            json.getSerializersModule();
            requestBuilderBuildRequest.method("POST", RequestBody.create(json.encodeToString(JsonObject.Companion.serializer(), jsonObject), patreonAuthClient.jsonMediaType));
        }
        Response response = CommonUtils.executeCall(patreonAuthClient.httpClient.newCall(requestBuilderBuildRequest.build()));
        ResponseBody responseBody = response.body();
        // A missing body and a null read both fall back to the empty string, so the blank check
        // below rejects them.
        if (responseBody == null || (string = CommonUtils.readBody(responseBody)) == null) {
            string = "";
        }
        if (StringsKt.isBlank(string)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String string2 = StringsKt.trim(string).toString();
        // The check runs on the trimmed text, but the decoder still receives the unmodified string.
        if (!StringsKt.startsWith(string2, "{", false) && !StringsKt.startsWith(string2, "[", false)) {
            // The HTTP status code, for example 502, is placed between the fixed prefix and the
            // closing parenthesis.
            StringBuilder message = new StringBuilder("服务器返回异常（HTTP ");
            message.append(response.code());
            message.append("）");
            throw new IllegalStateException(message.toString());
        }
        try {
            json.getSerializersModule();
            return json.decodeFromString(UserResponse.Companion.serializer(), string);
        } catch (SerializationException e2) {
            // Only decoding errors are mapped here; the new exception carries a fixed message and
            // not the SerializationException.
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
