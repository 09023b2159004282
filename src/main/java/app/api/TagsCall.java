/*
 * Coroutine body that fetches the client's "tags" endpoint and decodes the reply into a
 * TagsResponse. invokeSuspend builds the URL with no query parameters and sends the request as
 * CommonUtils.buildRequest prepared it, with no body and no Authorization header. It then rejects
 * a blank or non-JSON reply before decoding. create rebinds the captured client to a new
 * continuation, and invoke runs create and then invokeSuspend.
 */
package app.api;

import com.fenrotix.game.data.TagsResponse;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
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
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TagsCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient this$0;

    /**
     * The arity 2 passed to super matches the two arguments taken by the Function2 invoke.
     */
    public TagsCall(PatreonAuthClient patreonAuthClient, Continuation continuation) {
        super(2, continuation);
        this.this$0 = patreonAuthClient;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new TagsCall(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((TagsCall) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PatreonAuthClient patreonAuthClient;
        Json json;
        String string;
        Map params = MapsKt.emptyMap();
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure result, so no request is sent in
        // that case.
        ResultKt.throwOnFailure(obj);
        String strBuildUrl = PatreonAuthClient.buildUrl(this.this$0, "tags", params);
        patreonAuthClient = this.this$0;
        Request.Builder requestBuilderBuildRequest = CommonUtils.buildRequest(strBuildUrl, patreonAuthClient);
        patreonAuthClient.session.getToken();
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
            // The client's shared Json instance does the decoding, so its configuration decides
            // how fields that don't match TagsResponse are treated.
            json = patreonAuthClient.json;
            json.getSerializersModule();
            return json.decodeFromString(TagsResponse.Companion.serializer(), string);
        } catch (SerializationException e2) {
            // Only decoding errors are mapped here; the new exception carries a fixed message and
            // not the SerializationException.
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
