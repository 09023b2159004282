/*
 * Fetches the category list from the server's "categories" endpoint and returns it decoded as a
 * CategoriesResponse. invoke copies the lambda through create and runs invokeSuspend once. That
 * pass builds a request with no query parameters and no body, executes it with the client's HTTP
 * client, checks the reply text, and returns the decoded object without suspending.
 */
package app.api;

import com.fenrotix.game.data.CategoriesResponse;

import java.util.Map;

import kotlinx.serialization.SerializationException;
import kotlinx.serialization.json.Json;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps only the client; create ignores its scope value and passes the client to a new instance.
 */
public final class CategoriesFetch extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;

   public CategoriesFetch(PatreonAuthClient client, Continuation completion) {
      super(2, completion);
      this.client = client;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new CategoriesFetch(this.client, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CategoriesFetch) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Map noParams = MapsKt.emptyMap();
      PatreonAuthClient client = this.client;
      Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "categories", noParams), client);
      // The session token is read but not attached, so this request goes out without an
      // Authorization header.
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

      // A missing body or a null read becomes empty text and, like whitespace-only text, triggers
      // the empty-reply error just below.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text)) {
         throw new IllegalStateException("服务器返回为空");
      }
      String trimmed = StringsKt.trim((CharSequence) text).toString();
      // Only text that starts with { or [ after trimming is decoded; anything else is reported
      // with response.code().
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }
      try {
         Json json = client.json;
         json.getSerializersModule();
         return json.decodeFromString(CategoriesResponse.Companion.serializer(), text);
      } catch (SerializationException exception) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
