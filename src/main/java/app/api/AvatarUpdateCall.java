/*
 * Sends an avatar update to the server's "avatar" endpoint and returns the reply decoded as a
 * UserResponse. Running the lambda makes a fresh copy through create and executes invokeSuspend
 * once. That pass builds the URL with no query parameters, adds a bearer header when the session
 * token is not blank, posts the JSON payload if one was given, and checks the reply text before
 * decoding it. The result is returned directly and the body never suspends.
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

/**
 * Holds the client and payload captured at construction; create copies both into each new instance
 * and ignores the scope value it receives.
 */
public final class AvatarUpdateCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   public final JsonObject payload;

   public AvatarUpdateCall(PatreonAuthClient client, JsonObject payload, Continuation completion) {
      super(2, completion);
      this.client = client;
      this.payload = payload;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new AvatarUpdateCall(this.client, this.payload, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((AvatarUpdateCall) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // If the coroutine was resumed with a failure, that failure is rethrown here before any
      // request is built.
      ResultKt.throwOnFailure(result);
      Map noParams = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "avatar", noParams), client);
      String token = client.session.getToken();
      // A blank or empty token leaves the request without an Authorization header, so "Bearer " is
      // never sent with nothing after it.
      if (!StringsKt.isBlank(token)) {
         requestBuilder.header("Authorization", "Bearer ".concat(token));
      }

      Json json = client.json;
      JsonObject payload = this.payload;
      // With a null payload no body is attached and the request keeps whatever method buildRequest
      // gave it; otherwise the payload is encoded with the client's Json and sent as POST with the
      // client's JSON media type.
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

      // A missing body and a null read both become empty text, so both end in the empty-reply
      // error below.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text)) {
         throw new IllegalStateException("服务器返回为空");
      }
      String trimmed = StringsKt.trim((CharSequence) text).toString();
      // A non-blank reply starting with neither { nor [ is reported with response.code() in the message
      // instead of being passed to the decoder.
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
