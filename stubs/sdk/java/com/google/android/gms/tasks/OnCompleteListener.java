// Stand-in for Google Play services Tasks (OnCompleteListener): told once a Task has finished.
package com.google.android.gms.tasks;

/** Listener called on the main thread once a {@link Task} has completed. */
public interface OnCompleteListener<T> {

  /** Called when the task has completed, with or without success. */
  void onComplete(Task<T> task);
}
