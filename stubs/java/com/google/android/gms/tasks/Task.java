// Stand-in for Play services' Task: already complete; only what coroutines' await() calls.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class Task<TResult> {
   private final TResult result;
   private final Exception exception;

   public Task(TResult result, Exception exception) {
      this.result = result;
      this.exception = exception;
   }

   public boolean isComplete() {
      return true;
   }

   public boolean isCanceled() {
      return false;
   }

   /**
    * A failed task returns null here, where Play services throws RuntimeExecutionException.
    */
   public TResult getResult() {
      return this.result;
   }

   public Exception getException() {
      return this.exception;
   }

   public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
      executor.execute(() -> listener.onComplete(this));
      return this;
   }
}
