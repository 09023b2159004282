/*
 * Queries the "device_status" endpoint with caller-supplied query parameters and decodes the reply
 * into a DeviceStatusResponse. invoke goes through create to get a fresh instance that holds the
 * same client and parameter map, and invokeSuspend then runs the whole request synchronously in
 * one pass. This call adds no Authorization header and no body, so it goes out as a plain GET.
 * Blank replies, replies that do not start with a brace or bracket, and replies the Json decoder
 * rejects all become IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.DeviceStatusResponse;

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

public final class DeviceStatusRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;
    /**
     * Query parameters for buildUrl. The map is stored as given, so each copy made by create
     * shares the same map object.
     */
    public final Map params;

    public DeviceStatusRequest(PatreonAuthClient patreonAuthClient, Map map, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
        this.params = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeviceStatusRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Only the continuation differs between this instance and the new one.
        return new DeviceStatusRequest(this.client, this.params, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "device_status", this.params);
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        patreonAuthClient.session.getToken();
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // A null body was mapped to "" just above, so it fails here the same way a whitespace-only
        // body does.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // An HTML error page starting with "<" fails this test. Text starting with "{" or "["
        // passes whatever the status code, and goes on to decoding.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            // The value of response.code() goes into the message, so a non-JSON reply can be told apart
            // by it.
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json = this.client.json;
            json.getSerializersModule();
            return json.decodeFromString(DeviceStatusResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
