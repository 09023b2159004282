/*
 * Coroutine body that fetches the page for one resource id from the host of the client's apiUrl
 * and turns it into a GameResourceInfoDto. invokeSuspend derives the URL and sends a request with
 * the headers from applyBrowserHeaders through a copy of the client limited to eight seconds. It
 * hands a non-blank successful body to GameResourceParser, and falls back to a regex scan when
 * that first parse is not enabled. URL, network and parse failures all end in a null result, while
 * coroutine cancellation is rethrown. create and invoke copy the captured client and id into a
 * fresh instance and run it.
 */
package app.api;

import com.fenrotix.game.data.GameResourceInfoDto;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import app.download.SwitchLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import okhttp3.Response;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import kotlin.sequences.SequencesKt;
import okhttp3.Request;
import okhttp3.ResponseBody;

public final class GameResourceInfoCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PatreonAuthClient $client;
    /**
     * The resource id becomes the only path segment of the request URL.
     */
    public final int $resourceId;

    public GameResourceInfoCall(PatreonAuthClient patreonAuthClient, int i, Continuation continuation) {
        super(2, continuation);
        this.$client = patreonAuthClient;
        this.$resourceId = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new GameResourceInfoCall(this.$client, this.$resourceId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GameResourceInfoCall) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.$resourceId;
        PatreonAuthClient patreonAuthClient = this.$client;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Response response;
        try {
            // An unparsable base URL yields no result
            HttpUrl baseUrl = null;
            try {
                // HttpUrl.get throws IllegalArgumentException for a malformed apiUrl, which is
                // swallowed so the null check below ends the call.
                HttpUrl.Builder urlParser = HttpUrl.get(patreonAuthClient.apiUrl).newBuilder();
                baseUrl = urlParser.build();
            } catch (IllegalArgumentException ignored) {
            }
            if (baseUrl == null) {
                return null;
            }
            HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
            urlBuilder.encodedPath("/");
            urlBuilder.query(null);
            urlBuilder.addPathSegment(String.valueOf(i));
            HttpUrl resourceUrl = urlBuilder.build();
            // newBuilder shares the base client's connection pool and dispatcher, and callTimeout
            // bounds the whole call, body reading included, at eight seconds.
            OkHttpClient.Builder clientBuilder = patreonAuthClient.httpClient.newBuilder();
            clientBuilder.callTimeout(8L, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(resourceUrl);
            PatreonAuthClient.applyBrowserHeaders(patreonAuthClient, requestBuilder);
            response = CommonUtils.executeCall(client.newCall(requestBuilder.build()));
        } catch (CancellationException e) {
            // Kotlin's coroutine cancellation uses this same exception type, so it is rethrown
            // before the generic catch can turn it into null.
            throw e;
        } catch (Exception unused) {
            return null;
        }
        try {
            GameResourceInfoDto parsed = null;
            try {
                // When response.isSuccessful() is false, parsed stays null and null is returned.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    String string;
                    if (responseBody == null || (string = CommonUtils.readBody(responseBody)) == null) {
                        string = "";
                    }
                    // The boxed id is handed both to the parser and to the regex fallback.
                    Integer resourceId = new Integer(i);
                    if (StringsKt.isBlank(string)) {
                        // When the isBlank check holds, a disabled DTO is returned rather than null.
                        parsed = new GameResourceInfoDto();
                    } else {
                        // If parseGameResource throws, the exception is rethrown after closing and
                        // the outer catch turns it into null.
                        parsed = GameResourceParser.parseGameResource(string, resourceId);
                        if (!parsed.getEnabled()) {
                            // Otherwise search every pattern match for this resource
                            parsed = (GameResourceInfoDto) SequencesKt.firstOrNull(SequencesKt.mapNotNull(GameResourceParser.HTML_VAR_REGEX.findAll(string, 0), new SwitchLambda(6, resourceId)));
                            // firstOrNull over the lazy mapNotNull sequence stops at the first
                            // match that SwitchLambda maps to a non-null DTO, so null here means
                            // that no match produced one.
                            if (parsed == null) {
                                parsed = new GameResourceInfoDto();
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // The response goes to closeFinally on both paths, before returning or rethrowing.
                CloseableKt.closeFinally(response, t);
                throw t;
            }
            // On the success path the response is closed before either the DTO or null is
            // returned.
            CloseableKt.closeFinally(response, null);
            return parsed;
        } catch (CancellationException e) {
            throw e;
        } catch (Exception unused) {
            // Failures from closing or parsing also end here; only Errors, which are not
            // Exceptions, still propagate.
            return null;
        }
    }
}
