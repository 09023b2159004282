/*
 * Submits an email change to the "email_change" endpoint and returns the answer decoded as a
 * UserResponse. invoke produces a new instance through create and runs invokeSuspend, which does
 * the whole exchange in one pass without suspending. The steps are to build the URL with an empty
 * parameter map and add a bearer header for a non-blank session token. It then posts the payload
 * as JSON when there is one, executes the request, and rejects blank or non-JSON text before
 * decoding.
 */
package app.api;

import com.fenrotix.game.data.UserResponse;

import java.util.Map;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class EmailChangeCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject payload;

   public EmailChangeCall(PatreonAuthClient client, JsonObject payload, Continuation completion) {
      super(2, completion);
      this.client = client;
      this.payload = payload;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      JsonObject payload = this.payload;
      return new EmailChangeCall(this.client, payload, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((EmailChangeCall) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the coroutine was resumed with a failure, that failure is rethrown here before any
      // network work starts.
      ResultKt.throwOnFailure(result);
      Map noParams = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "email_change", noParams), client);
      String token = client.session.getToken();
      if (!StringsKt.isBlank(token)) {
         requestBuilder.header("Authorization", "Bearer ".concat(token));
      }

      Json json = client.json;
      JsonObject payload = this.payload;
      // A null payload means no body is attached and the method is left as buildRequest set it; a
      // payload that is present is encoded with the client's Json and sent as POST.
      if (payload != null) {
         json.getSerializersModule();
         requestBuilder.method("POST", RequestBody.create(json.encodeToString(JsonObject.Companion.serializer(), payload), client.jsonMediaType));
      }

      Request request = requestBuilder.build();
      Response response = CommonUtils.executeCall(client.httpClient.newCall(request));
      ResponseBody responseBody = response.body();
      String text;
      if (responseBody != null) {
         text = CommonUtils.readBody(responseBody);
      } else {
         text = null;
      }

      // Treating a missing body the same as an empty one sends both cases to the single
      // empty-reply error.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text)) {
         throw new IllegalStateException("服务器返回为空");
      }
      String trimmed = StringsKt.trim((CharSequence) text).toString();
      // Leading whitespace is ignored, and a reply starting with neither { nor [ raises an error
      // carrying response.code().
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }
      try {
         json.getSerializersModule();
         return json.decodeFromString(UserResponse.Companion.serializer(), text);
      } catch (SerializationException exception) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
