package app.api;

import com.fenrotix.game.data.CdkRedeemResponse;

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
import kotlinx.serialization.json.JsonObject;

/**
 * Coroutine body that posts a CDK redemption and decodes the reply as a CdkRedeemResponse. It
 * never suspends.
 */
public final class CdkRedeemCall extends SuspendLambda implements Function2 {
   public final PatreonAuthClient client;
   public final JsonObject body;

   public CdkRedeemCall(PatreonAuthClient client, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The value is ignored. Every copy reuses this client and body, so each run repeats the
      // redemption request.
      return new CdkRedeemCall(this.client, this.body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      return ((CdkRedeemCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // A failure passed in on resumption is rethrown before any network work.
      ResultKt.throwOnFailure(result);
      g2.w_2 params = g2.w_2.d;
      PatreonAuthClient client = this.client;
      E0.p_2 builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "cdk_redeem", params), client);
      String token = client.session.getToken();
      // The header is added only for a non-blank token, so logged-out sessions send no Bearer
      // prefix.
      if (!StringsKt.isBlank(token)) {
         builder.m("Authorization", "Bearer " + token);
      }
      Json json = client.json;
      JsonObject body = this.body;
      // A null body skips the "POST" step entirely.
      if (body != null) {
         json.getSerializersModule();
         String bodyStr = json.encodeToString(JsonObject.Companion.serializer(), body);
         builder.o("POST", U2.d_2.l(bodyStr, client.jsonMediaType));
      }
      K1.D0_2 httpRequest = builder.g();
      M2.x_2 response = client.httpClient.b(httpRequest).e();

      M2.z_2 responseBody = response.j;
      String text;
      if (responseBody != null) {
         text = responseBody.f();
      } else
         text = null;

      if (text == null) {
         text = "";
      }

      // A null body from the response was turned into "" and fails here as well.
      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: a plain-text or HTML error page fails here with response.g in the message, while
      // " [..]" or "{..}" passes.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(C.i0_2.k(new StringBuilder("服务器返回异常（HTTP "), response.g, "）"));
      }

      try {
         json.getSerializersModule();
         // The original text is decoded, not the trimmed copy. A top-level array still reaches
         // this point.
         return json.decodeFromString(CdkRedeemResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
