// Stand-in for Google Play services Tasks (Task): the result of an operation that completes once,
// with a result or with an exception. Listeners are told on the main thread after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

  /** Listeners added before completion; told when the task completes. Null once completed. */
  private List<OnCompleteListener<T>> a = new ArrayList<>();
  /** The result, when the task completed with success. */
  private T b;
  /** The exception, when the task failed. */
  private Exception c;

  /**
   * Completes the task with success. A task completes once; later calls are ignored.
   *
   * @param result the result.
   */
  public void setResult(T result) {
    a(result, null);
  }

  /**
   * Completes the task with a failure. A task completes once; later calls are ignored.
   *
   * @param exception why the task failed.
   */
  public void setException(Exception exception) {
    a(null, exception);
  }

  private void a(T result, Exception exception) {
    List<OnCompleteListener<T>> listeners;
    synchronized (this) {
      if (a == null) {
        return;
      }
      b = result;
      c = exception;
      listeners = a;
      a = null;
    }
    for (OnCompleteListener<T> listener : listeners) {
      c(listener);
    }
  }

  /** Posts the listener's call to the main thread. */
  private void c(final OnCompleteListener<T> listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
  }

  /**
   * Adds a listener called on the main thread once the task has completed; at once (posted to
   * the main thread) when it already has.
   */
  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    synchronized (this) {
      if (a != null) {
        a.add(listener);
        return this;
      }
    }
    c(listener);
    return this;
  }

  /** Returns whether the task completed with success. */
  public synchronized boolean b() {
    return a == null && c == null;
  }

  /**
   * Returns the result of the task.
   *
   * @throws IllegalStateException if the task has not completed
   * @throws RuntimeException wrapping the exception, if the task failed
   */
  public synchronized T d() {
    if (a != null) {
      throw new IllegalStateException("Task is not yet complete");
    }
    if (c != null) {
      throw new RuntimeException(c);
    }
    return b;
  }

  /** Returns the exception that made the task fail, or null if it has not failed. */
  public synchronized Exception e() {
    return c;
  }
}
