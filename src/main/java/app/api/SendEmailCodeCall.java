/*
 * Requests an email code from the "send_email_code" endpoint as a coroutine body and returns the
 * decoded EmailCodeResponse. Unlike the other calls, it attaches the bearer token only when the
 * authorized flag is set and the session token is non-blank. A non-null JSON body is sent as a
 * POST. The reply must be non-blank, start with "{" or "[" after trimming, and decode; otherwise
 * an IllegalStateException is thrown.
 */
package app.api;

import com.fenrotix.game.data.EmailCodeResponse;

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

public final class SendEmailCodeCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   /**
    * Chosen by the creator of the call. It is the only input besides the token that decides
    * whether an Authorization header is sent.
    */
   public final boolean authorized;
   public final JsonObject body;

   public SendEmailCodeCall(PatreonAuthClient client, boolean authorized, JsonObject body, Continuation continuation) {
      super(2, continuation);
      this.client = client;
      this.authorized = authorized;
      this.body = body;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      JsonObject body = this.body;
      // The copy keeps the authorized flag along with the client and body, so a restarted
      // coroutine sends the same headers.
      return new SendEmailCodeCall(this.client, this.authorized, body, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      // Starts the body with Unit. With no suspension inside, the EmailCodeResponse is returned
      // directly.
      return ((SendEmailCodeCall)this.create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder builder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "send_email_code", params), client);
      String token = client.session.getToken();
      // Both conditions must hold. With authorized false and token "abc", no header is sent. With
      // authorized true and a blank token, no header is sent either.
      if (this.authorized && !StringsKt.isBlank(token)) {
         builder.header("Authorization", "Bearer " + token);
      }

      Json json = client.json;
      JsonObject body = this.body;
      // A null body sets no method, so the request keeps whatever method buildRequest assigned.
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

      // A missing response body falls back to "" and is then rejected by the blank check.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text))
         throw new IllegalStateException("服务器返回为空");

      // Only a JSON object or array is accepted as a response body
      String trimmed = StringsKt.trim(text).toString();
      // Example: "<html>" fails here with response.code() in the message, while "  {...}" passes after
      // trimming.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }

      // The status code never blocks decoding. Only SerializationException is replaced by the
      // fixed parse-failure message.
      try {
         json.getSerializersModule();
         return json.decodeFromString(EmailCodeResponse.Companion.serializer(), text);
      } catch (SerializationException e) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
