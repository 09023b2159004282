package app.download;

import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.serialization.json.JsonElementSerializer;

import M2.t_2;
import M2.u_2;

/**
 * Factory keyed by v. The cases return unrelated values: Unit, a client, a serializer, or null.
 */
public final class HttpClientProvider implements Function0<Object> {

    public final int v;

    public HttpClientProvider(int v) {
        this.v = v;
    }

    @Override
    public final Object invoke() {
        Object result = Unit.INSTANCE;
        switch (this.v) {
            case 0: {
                List pixelDrainHosts = AppConstants.pixelDrainHosts;
                return result;
            }
            case 1:
                // Breaks out and returns Unit, the same as case 0.
                break;
            case 2: {
                t_2 builder = new t_2();
                TimeUnit unit = TimeUnit.SECONDS;
                // The builder gets three timeouts of 4, 6 and 8 seconds, plus a hook.
                builder.b(4L, unit);
                builder.d(6L, unit);
                builder.a(8L, unit);
                builder.c(new HttpClientHook());
                result = new u_2(builder);
                break;
            }
            case 3:
                return JsonElementSerializer.b();
            case 4:
                return JsonElementSerializer.c();
            case 5:
                return JsonElementSerializer.d();
            case 6:
                return JsonElementSerializer.e();
            case 7:
                return JsonElementSerializer.f();
            case 8:
                return new u_2(new t_2());
            // Unknown keys give null.
            default:
                return null;
        }
        return result;
    }
}
