/*
 * Suspend lambda that downloads an update page and parses it into UpdateInfo. It builds a fresh
 * OkHttpClient whose connect, read and whole-call timeouts all equal timeoutMillis, and requests
 * the page with browser-like headers. It then checks the status and the body, and hands the parsed
 * HTML, the raw text and the final URL to AppConstants.parseUpdateInfo. The fetch runs inside
 * invokeSuspend without ever suspending, and failures leave as exceptions after the response has
 * been closed.
 */
package app.download;

import java.util.concurrent.TimeUnit;

import app.api.CommonUtils;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class FetchUpdatePageFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final long timeoutMillis;

    public FetchUpdatePageFunction(long timeoutMillis, Continuation continuation) {
        super(2, continuation);
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Continuation create(Object obj, Continuation continuation) {
        // Only the timeout is carried over; the scope argument is ignored.
        return new FetchUpdatePageFunction(timeoutMillis, continuation);
    }

    @Override
    public Object invoke(Object a, Object b) {
        // Each invoke builds a new instance, so concurrent runs never share state.
        FetchUpdatePageFunction instance = (FetchUpdatePageFunction) create((CoroutineScope) a, (Continuation) b);
        return instance.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object a) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(a);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long value = timeoutMillis;
        builder.connectTimeout(value, unit);
        builder.readTimeout(value, unit);
        builder.callTimeout(value, unit);
        // Redirects matter because the URL passed to parseUpdateInfo is that of the final
        // response, not the one built here.
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        OkHttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        // the update post lives on the site of the app's API (fenrotix.apiUrl points both at the stubs/ replacement)
        request.url(AppConstants.updatePageOrigin() + "/?id=348");
        request.header("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 ExampleClient/0.0.9");
        request.header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        request.header("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        request.header("Cache-Control", "no-cache");
        request.header("Referer", "https://site.example/");
        Response response = CommonUtils.executeCall(client.newCall(request.build()));
        UpdateInfo info;
        try {
            ResponseBody body = response.body();
            String text;
            if (body != null) {
                text = CommonUtils.readBody(body);
            } else {
                text = null;
            }
            // A missing body is treated as empty text, so it reaches the blank check below instead
            // of failing on null.
            if (text == null) {
                text = "";
            }
            // Status is checked before content, so an error status with a non-empty body still
            // throws, carrying the code in its message.
            if (!response.isSuccessful()) {
                throw new IllegalStateException(("更新页面返回异常（HTTP " + response.code() + "）").toString());
            }
            if (StringsKt.isBlank(text)) {
                throw new IllegalStateException("更新页面内容为空");
            }
            // response.request() is the last request after any redirects, so its URL may differ
            // from the one requested above.
            info = AppConstants.parseUpdateInfo(AppConstants.parseHtml(text), text, response.request().url().toString());
        } catch (Throwable error) {
            // Close the response, recording the failure before it propagates
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(response, error);
            }
        }
        // Either way the response reaches closeFinally exactly once: with null here, or with the
        // thrown error in the finally above.
        CloseableKt.closeFinally(response, null);
        return info;
    }
}
