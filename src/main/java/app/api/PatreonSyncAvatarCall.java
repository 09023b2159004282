/*
 * Calls the "patreon_sync_avatar" endpoint as a coroutine body and returns a UserResponse.
 * invokeSuspend adds a bearer header when the session token is non-blank and serializes a non-null
 * JSON body into a POST. The reply must be non-blank text that starts with "{" or "[" and decodes
 * cleanly. Otherwise an IllegalStateException is thrown, and its message includes the HTTP status
 * only in the non-JSON case.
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

public final class PatreonSyncAvatarCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject body;

   public PatreonSyncAvatarCall(PatreonAuthClient client, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The incoming value is ignored; the copy keeps this client and body and binds to the
      // supplied continuation.
      return new PatreonSyncAvatarCall(this.client, this.body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Starts the body with Unit. There is no suspension inside, so the caller receives the
      // UserResponse directly.
      return ((PatreonSyncAvatarCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "patreon_sync_avatar", params), client);
      String token = client.session.getToken();
      // A token that is empty or only whitespace sends no Authorization header.
      if (!StringsKt.isBlank(token)) {
         builder.header("Authorization", "Bearer " + token);
      }

      Json json = client.json;
      JsonObject body = this.body;
      // When the body is null, no POST is set, and the request keeps the method chosen by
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

      // A null response body becomes "", so a missing body and an empty one fail in the same way.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: an HTML error page fails here and reports response.code(), while " {...}" passes once
      // trimmed.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }

      // The HTTP status is not checked before decoding. Only SerializationException is turned into
      // the fixed message; other exceptions from decoding pass through unchanged.
      try {
         json.getSerializersModule();
         return json.decodeFromString(UserResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
