/*
 * Wraps an application Callback so that both outcomes are posted to the main looper and run there
 * later, even when they are reported from the main thread itself.
 */
package com.dorrizo.usercontext.connector.callback;

import android.os.Handler;
import android.os.Looper;

import com.dorrizo.usercontext.Callback;

/** Hands a result to the application's callback on the main thread. */
public class CallbackWrapper<T> implements Callback<T> {
  private final Callback<T> delegate;
  /**
   * Bound to the main looper at construction, so a wrapper can be built on any thread.
   */
  private final Handler mainThread = new Handler(Looper.getMainLooper());

  public CallbackWrapper(Callback<T> delegate) {
    this.delegate = delegate;
  }

  @Override
  public void success(final T result) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        delegate.success(result);
      }
    });
  }

  @Override
  public void failure(final int errorCode, final String errorMessage) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        delegate.failure(errorCode, errorMessage);
      }
    });
  }
}
