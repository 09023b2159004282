/*
 * Calls the "password_reset" endpoint as a coroutine body and decodes the reply as a BaseResponse.
 * Unlike the other calls, it never adds an Authorization header, even when the session has a
 * token. The JSON body, if non-null, is sent as a POST. Then the reply is checked in this order:
 * non-blank text, a leading "{" or "[", and a successful decode.
 */
package app.api;

import com.fenrotix.game.data.BaseResponse;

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
import java.util.Map;
import kotlin.collections.MapsKt;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PasswordResetCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject body;

   public PasswordResetCall(PatreonAuthClient client, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      JsonObject body = this.body;
      // Builds a fresh instance for each coroutine start, with the same client and body and the
      // new continuation.
      return new PasswordResetCall(this.client, body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // invokeSuspend has no suspension point, so the result of this call is the decoded
      // BaseResponse.
      return ((PasswordResetCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      // Here the URL gets no query parameters, and the request gets no headers beyond whatever
      // buildRequest sets.
      Request.Builder builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "password_reset", params), client);
      // The token is read but not sent with this request
      client.session.getToken();
      Json json = client.json;
      JsonObject body = this.body;
      // A null body leaves the method as buildRequest set it; only a non-null body turns the
      // request into a POST.
      if (body != null) {
         json.getSerializersModule();
         String bodyStr = json.encodeToString(JsonObject.Companion.serializer(), body);
         builder.method("POST", RequestBody.create(bodyStr, client.jsonMediaType));
      }
      Request httpRequest = builder.build();
      Response response = CommonUtils.executeCall(client.httpClient.newCall(httpRequest));

      ResponseBody responseBody = response.body();
      String text;
      if (responseBody != null) {
         text = CommonUtils.readBody(responseBody);
      } else
         text = null;

      // A response with no body is treated like an empty one, and the blank check below throws for
      // it.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: an HTML or plain-text error page fails here with response.code() in the message, while
      // "{...}" passes after trimming.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }

      // This point is reached for any HTTP status. A JSON error reply is decoded like a success,
      // and only SerializationException becomes the generic parse-failure exception.
      try {
         json.getSerializersModule();
         return json.decodeFromString(BaseResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
