/*
 * No-argument factory whose variant picks what it returns: Unit for 0 and 1, a newly built
 * OkHttpClient for 2 and 8, a kotlinx.serialization JSON descriptor for 3 to 7, and null for
 * anything else.
 */
package app.download;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.json.JsonElementSerializer;

import okhttp3.OkHttpClient;
import kotlinx.serialization.json.JsonPrimitiveSerializer;

public final class HttpClientProvider implements Function0<Object> {

    public final int v;

    public HttpClientProvider(int v) {
        this.v = v;
    }

    @Override
    public final Object invoke() {
        // Unit by default; only variant 2 replaces it before the final return.
        Object result = Unit.INSTANCE;
        switch (this.v) {
            case 0: {
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                return result;
            }
            // Variant 1 breaks out and returns the initial Unit.
            case 1:
                break;
            // Short timeouts: 4 s to connect, 6 s per read and 8 s for the whole call, with an
            // HttpClientHook interceptor added to each call.
            case 2: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                TimeUnit unit = TimeUnit.SECONDS;
                builder.connectTimeout(4L, unit);
                builder.readTimeout(6L, unit);
                builder.callTimeout(8L, unit);
                builder.addInterceptor(new HttpClientHook());
                result = new OkHttpClient(builder);
                break;
            }
            case 3:
                return JsonPrimitiveSerializer.INSTANCE.getDescriptor();
            case 4:
                return kotlinx.serialization.json.JsonNullSerializer.INSTANCE.getDescriptor();
            case 5:
                return JsonElementSerializer.INSTANCE.getDescriptor().getElementDescriptor(2);
            case 6:
                return kotlinx.serialization.json.JsonObjectSerializer.INSTANCE.getDescriptor();
            case 7:
                return kotlinx.serialization.json.JsonArraySerializer.INSTANCE.getDescriptor();
            case 8:
                // A client built with the builder's defaults: no custom timeouts and no
                // interceptor, unlike variant 2.
                return new OkHttpClient(new OkHttpClient.Builder());
            default:
                return null;
        }
        return result;
    }
}
