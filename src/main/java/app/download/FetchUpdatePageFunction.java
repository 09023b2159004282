package app.download;

import java.util.concurrent.TimeUnit;

public final class FetchUpdatePageFunction extends l2.SuspendLambda implements s2.Function2 {
    public final long timeoutMillis;

    public FetchUpdatePageFunction(long timeoutMillis, j2.Continuation continuation) {
        super(2, continuation);
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public j2.Continuation create(Object obj, j2.Continuation continuation) {
        return new FetchUpdatePageFunction(timeoutMillis, continuation);
    }

    @Override
    public Object invoke(Object a, Object b) {
        FetchUpdatePageFunction instance = (FetchUpdatePageFunction) create((D2.CoroutineScope) a, (j2.Continuation) b);
        return instance.invokeSuspend(f2.Unit.a);
    }

    @Override
    public Object invokeSuspend(Object a) {
        k2.CoroutineSingletons suspended = k2.CoroutineSingletons.COROUTINE_SUSPENDED;
        n0.c_2.M(a);

        M2.t_2 builder = new M2.t_2();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long value = timeoutMillis;
        // The same millisecond value goes to three separate builder calls, so one setting controls
        // all three.
        builder.b(value, unit);
        builder.d(value, unit);
        builder.a(value, unit);
        builder.h = true;
        builder.i = true;
        M2.u_2 client = new M2.u_2(builder);
        E0.p_2 request = new E0.p_2();
        request.p("https://site.example/?id=348");
        request.m("User-Agent", "Mozilla/5.0 (Linux; Android 13; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36 ExampleClient/0.0.9");
        request.m("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        request.m("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8");
        request.m("Cache-Control", "no-cache");
        request.m("Referer", "https://site.example/");
        M2.x_2 response = client.b(request.g()).e();
        UpdateInfo info;
        try {
            M2.z_2 body = response.j;
            String text;
            // The body is read before the status check, and a missing body becomes an empty
            // string, so the checks below never see null.
            if (body != null) {
                text = body.f();
            } else {
                text = null;
            }
            if (text == null) {
                text = "";
            }
            // The status is checked before the content, so an error response reports its HTTP code
            // rather than the empty-content error.
            if (!response.b()) {
                throw new IllegalStateException(("更新页面返回异常（HTTP " + response.g + "）").toString());
            }
            if (A2.q_2.r0(text)) {
                throw new IllegalStateException("更新页面内容为空");
            }
            info = AppConstants.parseUpdateInfo(AppConstants.parseHtml(text), text, ((M2.q_2) response.d.b).h);
        } catch (Throwable error) {
            // Close the response, recording the failure before it propagates
            try {
                throw error;
            } finally {
                q2.b_2.d(response, error);
            }
        }
        // Either way the response reaches q2.b_2.d exactly once: with null here, or with the
        // thrown error in the finally above.
        q2.b_2.d(response, null);
        return info;
    }
}
