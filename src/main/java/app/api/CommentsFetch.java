/*
 * Loads comments from the "comments" endpoint, using the caller's map as the query parameters, and
 * returns the reply decoded as a CommentsResponse. invoke builds a copy through create and runs
 * invokeSuspend once. The request has no body and carries a bearer token only when the session has
 * a non-blank one. Before decoding, the reply is checked for emptiness and for a leading { or [.
 */
package app.api;

import com.fenrotix.game.data.CommentsResponse;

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

public final class CommentsFetch extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;
   /**
    * Declared as Object but always holds the Map given to the constructor; create and
    * invokeSuspend cast it back to Map.
    */
   public final Object params;

   public CommentsFetch(PatreonAuthClient client, Map params, Continuation completion) {
      super(2, completion);
      this.client = client;
      this.params = params;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Object params = this.params;
      return new CommentsFetch(this.client, (Map) params, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((CommentsFetch) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      Object params = this.params;
      PatreonAuthClient client = this.client;
      Request.Builder requestBuilder = CommonUtils.buildRequest(PatreonAuthClient.buildUrl(client, "comments", (Map) params), client);
      String token = client.session.getToken();
      // Only a non-blank token adds the Authorization header; otherwise the request is sent
      // without credentials.
      if (!StringsKt.isBlank(token)) {
         requestBuilder.header("Authorization", "Bearer ".concat(token));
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

      // A missing body and a null read both collapse to empty text, which the blank check below
      // rejects.
      if (text == null) {
         text = "";
      }

      if (StringsKt.isBlank(text)) {
         throw new IllegalStateException("服务器返回为空");
      }
      String trimmed = StringsKt.trim((CharSequence) text).toString();
      // A reply starting with neither { nor [ after trimming is reported with response.code().
      if (!StringsKt.startsWith(trimmed, "{", false) && !StringsKt.startsWith(trimmed, "[", false)) {
         throw new IllegalStateException(new StringBuilder("服务器返回异常（HTTP ").append(response.code()).append("）").toString());
      }
      try {
         Json json = client.json;
         json.getSerializersModule();
         return json.decodeFromString(CommentsResponse.Companion.serializer(), text);
      } catch (SerializationException exception) {
         throw new IllegalStateException("服务器数据解析失败");
      }
   }
}
