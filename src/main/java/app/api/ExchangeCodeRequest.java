/*
 * Posts a JSON body to the "exchange_code" endpoint and decodes the reply into an AuthResponse.
 * invoke builds a fresh instance through create with the same client and body, and invokeSuspend
 * then builds, sends and parses the request in a single pass that never suspends. No Authorization
 * header is added here. The body is encoded with the client's Json instance and sent under the
 * client's jsonMediaType. Blank, non-JSON and undecodable replies are thrown as
 * IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.AuthResponse;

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

public final class ExchangeCodeRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;
    /**
     * The request payload. When it is null the request is sent with no body, as a GET.
     */
    public final JsonObject body;

    public ExchangeCodeRequest(PatreonAuthClient patreonAuthClient, JsonObject jsonObject, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
        this.body = jsonObject;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ExchangeCodeRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ExchangeCodeRequest(this.client, this.body, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "exchange_code", MapsKt.emptyMap());
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        patreonAuthClient.session.getToken();
        Json json = this.client.json;
        JsonObject jsonObject = this.body;
        // A null body skips encoding and leaves the builder's default GET. Any non-null object,
        // even an empty {}, switches the method to POST.
        if (jsonObject != null) {
            json.getSerializersModule();
            // The JsonObject is written back to text. For example, an object with key k and value
            // "v" becomes {"k":"v"}.
            String encodedBody = json.encodeToString(JsonObject.Companion.serializer(), jsonObject);
            PatreonAuthClient patreonAuthClient2 = this.client;
            // jsonMediaType supplies the content type that OkHttp sends with this body.
            requestBuilder.method("POST", RequestBody.create(encodedBody, patreonAuthClient2.jsonMediaType));
        }
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // The reply is read whatever the HTTP status. Only its text decides what happens next.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // The test looks only at the first non-space character, so "<html>" fails with the status
        // code in the message, while "[]" passes and is left to the decoder.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json2 = this.client.json;
            json2.getSerializersModule();
            return json2.decodeFromString(AuthResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
