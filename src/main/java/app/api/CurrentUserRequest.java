/*
 * Fetches the current user's record from the "me" endpoint and decodes it into a UserResponse.
 * invoke always goes through create, so each run gets a fresh instance, and invokeSuspend builds,
 * sends and parses the request in one pass that never suspends. The client's session token is
 * attached as a bearer credential when it is present. Blank, non-JSON and undecodable replies are
 * all thrown as IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.UserResponse;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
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

public final class CurrentUserRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;

    public CurrentUserRequest(PatreonAuthClient patreonAuthClient, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A new instance is made for each call, so state from one run is never reused by the next.
        return ((CurrentUserRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CurrentUserRequest(this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "me", MapsKt.emptyMap());
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        String token = patreonAuthClient.session.getToken();
        // A blank or empty token sends no Authorization header. A token "abc" yields "Bearer abc".
        if (!StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
        }
        // No body or method is set, so the builder's default GET is used.
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // Null was turned into "" above, so a missing body and a body of only whitespace both fail
        // here.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // Only the leading character of the trimmed text is tested: "<html>" fails and reports the
        // status code, while "[1]" passes and is left to the decoder. The status itself is never
        // checked, so an error reply with a JSON body is decoded like a success.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json = this.client.json;
            json.getSerializersModule();
            return json.decodeFromString(UserResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
