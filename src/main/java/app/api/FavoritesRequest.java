/*
 * Loads a list from the "favs" endpoint with caller-supplied query parameters and decodes it into
 * a PostsResponse. invoke goes through create, which copies the client and parameters into a new
 * instance, and invokeSuspend then runs the whole request in one pass that never suspends. The
 * session token is sent as a bearer credential when it is not blank. Blank, non-JSON and
 * undecodable replies are each thrown as IllegalStateException.
 */
package app.api;

import com.fenrotix.game.data.PostsResponse;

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

public final class FavoritesRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient client;
    /**
     * Declared as Object, but the only constructor stores a Map here, so the casts in create and
     * invokeSuspend always see a Map or null.
     */
    public final Object params;

    public FavoritesRequest(PatreonAuthClient patreonAuthClient, Map map, Continuation continuation) {
        super(2, continuation);
        this.client = patreonAuthClient;
        this.params = map;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FavoritesRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FavoritesRequest(this.client, (Map) this.params, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        String url = PatreonAuthClient.buildUrl(this.client, "favs", (Map) this.params);
        PatreonAuthClient patreonAuthClient = this.client;
        Request.Builder requestBuilder = CommonUtils.buildRequest(url, patreonAuthClient);
        String token = patreonAuthClient.session.getToken();
        // Both an empty and a whitespace-only token skip the header, so the request goes out
        // without credentials.
        if (!StringsKt.isBlank(token)) {
            requestBuilder.header("Authorization", "Bearer ".concat(token));
        }
        // No body is attached, so the request is a GET.
        Request request = requestBuilder.build();
        Response response = CommonUtils.executeCall(this.client.httpClient.newCall(request));
        ResponseBody responseBody = response.body();
        String bodyText = responseBody != null ? CommonUtils.readBody(responseBody) : null;
        if (bodyText == null) bodyText = "";
        // Null was mapped to "" just above, so a reply with no body fails here too.
        if (StringsKt.isBlank(bodyText)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String trimmedText = StringsKt.trim(bodyText).toString();
        // Only the first character after trimming matters. "{...}" and "[...]" go on to decoding
        // whatever the HTTP status, and anything else fails with the status code in the message.
        if (!trimmedText.startsWith("{") && !trimmedText.startsWith("[")) {
            StringBuilder sb = new StringBuilder("服务器返回异常（HTTP ");
            sb.append(response.code());
            sb.append("）");
            throw new IllegalStateException(sb.toString());
        }
        try {
            Json json = this.client.json;
            json.getSerializersModule();
            return json.decodeFromString(PostsResponse.Companion.serializer(), bodyText);
        } catch (SerializationException unused) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
