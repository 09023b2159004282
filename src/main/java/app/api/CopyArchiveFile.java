/*
 * Copies the content behind one URI to another through the app's ContentResolver. It opens the
 * source for reading and the target in "w" mode, then hands both streams to
 * SaveManager.copyStream. invoke makes a new instance with create, runs invokeSuspend, and returns
 * Unit whatever that call produces. Any throwable raised along the way, checked or unchecked,
 * reaches the caller unchanged.
 */
package app.api;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class CopyArchiveFile extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context context;
   public final Uri source;
   public final Uri target;

   public CopyArchiveFile(Context context, Uri source, Uri target, Continuation completion) {
      super(2, completion);
      this.context = context;
      this.source = source;
      this.target = target;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      Uri source = this.source;
      Uri target = this.target;
      return new CopyArchiveFile(this.context, source, target, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      CopyArchiveFile call = (CopyArchiveFile) this.create(scope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      // The value returned by invokeSuspend is dropped; this method only ever yields Unit or
      // throws.
      call.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
         ResultKt.throwOnFailure(result);
         SaveManager saveManager = SaveManager.INSTANCE;
         Context context = this.context;
         InputStream input = context.getContentResolver().openInputStream(this.source);
         // The source is opened first, so an unreadable source fails before the target is ever
         // opened for writing.
         if (input != null) {
            OutputStream output = context.getContentResolver().openOutputStream(this.target, "w");
            if (output != null) {
               SaveManager.copyStream(input, output);
               return Unit.INSTANCE;
            } else {
               throw new IllegalStateException("无法写入目标文件");
            }
         } else {
            throw new IllegalStateException("无法读取游戏存档");
         }
      } catch (Throwable thrown) {
         // This catch also receives the IllegalStateExceptions thrown above and rethrows them as
         // they are. The throw keyword is there only because sneakyThrow's declared return type
         // lets the method end in a throw statement.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions from the content resolver without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
