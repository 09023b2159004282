/*
 * Asks the server's "check_name" endpoint whether a name is available and returns the reply
 * decoded as a NameAvailabilityResponse. The parameter map given at construction becomes the query
 * parameters, and no body or Authorization header is added. invoke copies the lambda with create
 * and runs invokeSuspend once, which returns the decoded object directly.
 */
package app.api;

import com.fenrotix.game.data.NameAvailabilityResponse;

import java.util.Map;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class NameAvailabilityCheck extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   /**
    * Query parameters for check_name; create reuses the same map instance in each copy.
    */
   public final Map params;

   public NameAvailabilityCheck(PatreonAuthClient client, Map params, Continuation completion) {
      super(2, completion);
      this.client = client;
      this.params = params;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new NameAvailabilityCheck(this.client, this.params, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((NameAvailabilityCheck) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map params = this.params;
      PatreonAuthClient client = this.client;
      Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "check_name", params), client);
      // The token is fetched and discarded, so the name check is sent without credentials even
      // when a session exists.
      client.session.getToken();
      Request request = requestBuilder.build();
      Response response = CommonUtils.executeCall(client.httpClient.newCall(request));
      ResponseBody responseBody = response.body();
      String text;
      if (responseBody != null) {
         text = CommonUtils.readBody(responseBody);
      } else {
         text = null;
      }

      // No body and a null read both become empty text, and together with whitespace-only replies
      // they raise the empty-reply error.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text)) {
         throw new IllegalStateException("服务器返回为空");
      }
      String trimmed = StringsKt.trim((CharSequence) text).toString();
      // Trimmed text must start with { or [; anything else is reported with response.code() instead of
      // being decoded.
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }
      try {
         Json json = client.json;
         json.getSerializersModule();
         return json.decodeFromString(NameAvailabilityResponse.Companion.serializer(), text);
      } catch (SerializationException exception) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
