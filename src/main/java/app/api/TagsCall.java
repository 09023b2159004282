package app.api;

import com.fenrotix.game.data.TagsResponse;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

/**
 * Coroutine body for tags. It returns a TagsResponse or throws IllegalStateException.
 */
public final class TagsCall extends l2.i_2 implements s2.e_2 {
    public final PatreonAuthClient this$0;

    public TagsCall(PatreonAuthClient patreonAuthClient, j2.d_2 continuation) {
        super(2, continuation);
        this.this$0 = patreonAuthClient;
    }

    @Override
    public final j2.d_2 create(Object obj, j2.d_2 continuation) {
        // Each start gets a fresh instance carrying the same client.
        return new TagsCall(this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((TagsCall) create(scope, (j2.d_2) completion)).invokeSuspend(f2.D_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PatreonAuthClient patreonAuthClient;
        Json json;
        String string;
        g2.w_2 params = g2.w_2.d;
        k2.a_2 suspended = k2.a_2.COROUTINE_SUSPENDED;
        n0.c_2.M(obj);
        String strBuildUrl = PatreonAuthClient.buildUrl(this.this$0, "tags", params);
        patreonAuthClient = this.this$0;
        E0.p_2 requestBuilderBuildRequest = CommonUtils.buildRequest(strBuildUrl, patreonAuthClient);
        patreonAuthClient.session.getToken();
        // The request is sent with no Authorization header and no body.
        M2.x_2 response = patreonAuthClient.httpClient.b(requestBuilderBuildRequest.g()).e();
        M2.z_2 responseBody = response.j;
        if (responseBody == null || (string = responseBody.f()) == null) {
            // A missing body or text becomes "", so the check below sees a string, not null.
            string = "";
        }
        if (A2.q_2.r0(string)) {
            throw new IllegalStateException("服务器返回为空");
        }
        String string2 = A2.q_2.R0(string).toString();
        // The check runs on the R0 result, but the decoder still receives the unmodified string.
        if (!A2.x_2.d0(string2, "{", false) && !A2.x_2.d0(string2, "[", false)) {
            StringBuilder message = new StringBuilder("服务器返回异常（HTTP ");
            message.append(response.g);
            message.append("）");
            throw new IllegalStateException(message.toString());
        }
        try {
            json = patreonAuthClient.json;
            json.getSerializersModule();
            return json.decodeFromString(TagsResponse.Companion.serializer(), string);
        } catch (SerializationException e2) {
            throw new IllegalStateException("服务器数据解析失败");
        }
    }
}
