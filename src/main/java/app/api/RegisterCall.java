/*
 * Calls the "register" endpoint as a coroutine body and returns the decoded AuthResponse. It
 * attaches the session's bearer token when that token is non-blank and sends the JSON body as a
 * POST when one is supplied. The reply is rejected with an IllegalStateException if it is blank,
 * does not start with "{" or "[" after trimming, or cannot be decoded as an AuthResponse.
 */
package app.api;

import com.fenrotix.game.data.AuthResponse;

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

public final class RegisterCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject body;

   public RegisterCall(PatreonAuthClient client, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // Each start gets a new instance that shares the client and body and holds the new
      // continuation.
      return new RegisterCall(this.client, this.body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // invokeSuspend contains no suspension point, so this returns the AuthResponse directly.
      return ((RegisterCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      // No query parameters are passed, so the URL is the bare endpoint that buildUrl produces.
      Request.Builder builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "register", params), client);
      String token = client.session.getToken();
      // Even during registration the header is sent whenever the stored token is non-blank.
      if (!StringsKt.isBlank(token)) {
         builder.header("Authorization", "Bearer " + token);
      }
      Json json = client.json;
      JsonObject body = this.body;
      // Only a non-null body makes this a POST; a null body leaves the method from buildRequest
      // unchanged.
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

      // A null response body becomes "" here and is then rejected as a blank reply.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: "<html>" fails here and reports response.code(), while "\n{...}" passes once trimmed.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }

      // Decoding happens regardless of status code. Only SerializationException is converted; any
      // other exception from the decoder propagates unchanged.
      try {
         json.getSerializersModule();
         return json.decodeFromString(AuthResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
