package app.api;

import com.fenrotix.game.data.GameResourceInfoDto;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import app.download.SwitchLambda;

/**
 * Coroutine body that requests apiUrl with the resource id added. It returns a
 * GameResourceInfoDto, or null instead of throwing on request or parse failure.
 */
public final class GameResourceInfoCall extends l2.i_2 implements s2.e_2 {
    public final PatreonAuthClient $client;
    public final int $resourceId;

    public GameResourceInfoCall(PatreonAuthClient patreonAuthClient, int i, j2.d_2 continuation) {
        super(2, continuation);
        this.$client = patreonAuthClient;
        this.$resourceId = i;
    }

    @Override
    public final j2.d_2 create(Object obj, j2.d_2 continuation) {
        return new GameResourceInfoCall(this.$client, this.$resourceId, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GameResourceInfoCall) create(scope, (j2.d_2) completion)).invokeSuspend(f2.D_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.$resourceId;
        PatreonAuthClient patreonAuthClient = this.$client;
        k2.a_2 suspended = k2.a_2.COROUTINE_SUSPENDED;
        n0.c_2.M(obj);
        M2.x_2 response;
        try {
            // An unparsable base URL yields no result
            M2.q_2 baseUrl = null;
            try {
                M2.p_2 urlParser = new M2.p_2();
                urlParser.e(null, patreonAuthClient.apiUrl);
                baseUrl = urlParser.b();
            } catch (IllegalArgumentException ignored) {
            }
            if (baseUrl == null) {
                return null;
            }
            M2.p_2 urlBuilder = baseUrl.f();
            urlBuilder.d();
            urlBuilder.g = null;
            // The id goes in as its decimal text, so 42 is added as "42".
            urlBuilder.a(String.valueOf(i));
            M2.q_2 resourceUrl = urlBuilder.b();
            // A separate client is built with an 8 second setting for this request only. The
            // shared httpClient field is not reassigned.
            M2.t_2 clientBuilder = patreonAuthClient.httpClient.a();
            clientBuilder.a(8L, TimeUnit.SECONDS);
            M2.u_2 client = new M2.u_2(clientBuilder);
            E0.p_2 requestBuilder = new E0.p_2();
            requestBuilder.b = resourceUrl;
            // Only applyBrowserHeaders adds headers, so this request carries no Authorization
            // token.
            PatreonAuthClient.applyBrowserHeaders(patreonAuthClient, requestBuilder);
            response = client.b(requestBuilder.g()).e();
        } catch (CancellationException e) {
            throw e;
        } catch (Exception unused) {
            return null;
        }
        try {
            GameResourceInfoDto parsed = null;
            try {
                // When response.b() is false, parsed stays null and null is returned.
                if (response.b()) {
                    M2.z_2 responseBody = response.j;
                    String string;
                    if (responseBody == null || (string = responseBody.f()) == null) {
                        string = "";
                    }
                    Integer resourceId = new Integer(i);
                    if (A2.q_2.r0(string)) {
                        // When the r0 check holds, a disabled DTO is returned rather than null.
                        parsed = new GameResourceInfoDto(false, null, null, null, null, null, null, 127, null);
                    } else {
                        parsed = GameResourceParser.parseGameResource(string, resourceId);
                        if (!parsed.getEnabled()) {
                            // Otherwise search every pattern match for this resource
                            parsed = (GameResourceInfoDto) z2.j_2.j(z2.j_2.l(A2.n_2.b(GameResourceParser.HTML_VAR_REGEX, string), new SwitchLambda(6, resourceId)));
                            // If no match yields a DTO, a disabled one is returned, not null.
                            if (parsed == null) {
                                parsed = new GameResourceInfoDto(false, null, null, null, null, null, null, 127, null);
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // The response goes to q2.b_2.d on both paths, before returning or rethrowing.
                q2.b_2.d(response, t);
                throw t;
            }
            q2.b_2.d(response, null);
            return parsed;
        } catch (CancellationException e) {
            throw e;
        } catch (Exception unused) {
            // Only Exception subclasses become null. Errors still propagate to the caller.
            return null;
        }
    }
}
