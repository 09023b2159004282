/*
 * Runs as a coroutine body that clears the shared HTTP client's connection pool and makes no
 * request. invokeSuspend asks OkHttp to evict the pooled connections of client.httpClient. invoke
 * drops that result and always returns Unit.
 */
package app.api;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ClientCloseCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final PatreonAuthClient client;

   public ClientCloseCall(PatreonAuthClient client, Continuation continuation) {
      super(2, continuation);
      this.client = client;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      // The new instance keeps the same client and is bound to the given continuation.
      return new ClientCloseCall(this.client, continuation);
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ClientCloseCall call = (ClientCloseCall)this.create((CoroutineScope) scope, (Continuation) continuation);
      Unit unit = Unit.INSTANCE;
      call.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      // In OkHttp, evictAll closes idle pooled connections; connections still carrying a call are
      // left alone.
      this.client.httpClient.connectionPool().evictAll();
      return Unit.INSTANCE;
   }
}
