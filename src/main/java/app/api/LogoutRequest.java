/*
 * Sends a request to the "logout" endpoint and decodes the reply into a BaseResponse. invoke
 * always creates a new instance through create with the same client and body, and invokeSuspend
 * builds, sends and parses the request in one pass that never suspends. The session's bearer token
 * is attached when it is not blank. A given body is encoded with the client's Json and posted
 * under its jsonMediaType. Empty, non-JSON and undecodable replies all surface as
 * IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.BaseResponse;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.RequestBody;
import kotlin.collections.MapsKt;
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
import kotlinx.serialization.json.JsonObject;

public final class LogoutRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;
    /**
     * Payload for the call. With null, the request carries no body and stays a GET.
     */
    public final JsonObject body;

    public LogoutRequest(PatreonAuthClient patreonAuthClient, JsonObject jsonObject, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
        this.body = jsonObject;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LogoutRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LogoutRequest(this.client, this.body, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "logout", MapsKt.emptyMap());
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        String token = patreonAuthClient.session.getToken();
        // A blank token skips the header. Otherwise the current token goes out as "Bearer " plus
        // the token.
        if (!StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
        }
        Json json = this.client.json;
        JsonObject jsonObject = this.body;
        // Only a non-null body switches the method to POST, and even an empty {} does so.
        if (jsonObject != null) {
            json.getSerializersModule();
            // The JsonObject is turned back into JSON text with the client's own Json settings
            // before it is sent.
            String encodedBody = json.encodeToString(JsonObject.Companion.serializer(), jsonObject);
            PatreonAuthClient patreonAuthClient2 = this.client;
            // The body carries the client's jsonMediaType as its content type.
            requestBuilder.method("POST", RequestBody.create(encodedBody, patreonAuthClient2.jsonMediaType));
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // Null was replaced by "" above, so a reply with no body and a whitespace-only reply both
        // fail here.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // Trimmed text must start with "{" or "[". For example, a plain-text 500 reply fails with
        // 500 in the message, while a JSON reply is decoded whatever its status.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json2 = this.client.json;
            json2.getSerializersModule();
            return json2.decodeFromString(BaseResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
