/*
 * Sends a profile change to the "profile_update" endpoint as a coroutine body and returns the
 * decoded UserResponse. The request gets a bearer header when the session token is non-blank, and
 * the JSON body becomes a POST payload when non-null. invokeSuspend then requires the reply text
 * to be non-blank, JSON-shaped after trimming, and decodable. Each failure raises an
 * IllegalStateException with its own message.
 */
package app.api;

import com.fenrotix.game.data.UserResponse;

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

public final class ProfileUpdateCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject body;

   public ProfileUpdateCall(PatreonAuthClient client, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      JsonObject body = this.body;
      // create ignores its value argument and returns a new instance that carries the same client
      // and body with the given continuation.
      return new ProfileUpdateCall(this.client, body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Runs the body immediately with Unit. The body never suspends, so the returned object is
      // the UserResponse.
      return ((ProfileUpdateCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "profile_update", params), client);
      String token = client.session.getToken();
      // With a blank token the Authorization header is omitted, and the server receives the update
      // without credentials.
      if (!StringsKt.isBlank(token)) {
         builder.header("Authorization", "Bearer " + token);
      }
      Json json = client.json;
      JsonObject body = this.body;
      // If body is null, the request is not switched to POST and keeps the method from
      // buildRequest.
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

      // A missing body is normalized to "" here so that one blank check covers both cases.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: "<html>..." fails here and its message includes response.code(), while "  {\"a\":1}"
      // passes after trimming.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }

      // Status codes are not checked, so a JSON error reply still reaches the decoder. Only
      // SerializationException maps to the fixed parse-failure message.
      try {
         json.getSerializersModule();
         return json.decodeFromString(UserResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
