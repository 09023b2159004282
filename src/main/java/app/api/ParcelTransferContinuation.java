/*
 * Continuation object for SaveManager.callWithSourceFile, with fields for a Bundle and a
 * ParcelFileDescriptor. invokeSuspend stores the resumed result, sets the sign bit of label, and
 * re-enters that function with this object as its continuation.
 */
package app.api;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ParcelTransferContinuation extends ContinuationImpl {
   public Bundle bundle;
   public ParcelFileDescriptor descriptor;
   public Object result;
   public int label;

   public ParcelTransferContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      SaveManager saveManager = SaveManager.INSTANCE;
      return SaveManager.callWithSourceFile(null, null, null, null, null, null, this);
   }
}
