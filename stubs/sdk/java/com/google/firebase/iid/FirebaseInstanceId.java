// Stand-in for Firebase Instance ID (FirebaseInstanceId): the device-identity service, which
// can't be had here. The token is a random UUID made once per install and kept in the app's
// SharedPreferences, so it stays the same until the app's data is cleared.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

  /** The SharedPreferences file that keeps the token. */
  private static final String PREFERENCES = "com.google.firebase.iid";
  /** The key of the token in that file. */
  private static final String TOKEN = "token";

  private static final FirebaseInstanceId instance = new FirebaseInstanceId();

  private FirebaseInstanceId() {}

  /** Returns the instance. */
  public static FirebaseInstanceId getInstance() {
    return instance;
  }

  /**
   * Returns the application, as callers give no context.
   *
   * <p>There is no documented static way to get it, so this reads the hidden
   * android.app.ActivityThread.currentApplication() by reflection. It exists on Android and under
   * Robolectric.
   *
   * @throws IllegalStateException if there is no application
   */
  private static Context currentApplication() {
    Object application;
    try {
      application =
          Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("No application to keep the token in", e);
    }
    if (application == null) {
      throw new IllegalStateException("No application to keep the token in");
    }
    return (Context) application;
  }

  /**
   * Returns the token, making and keeping it on first use.
   *
   * @throws IllegalStateException if there is no application
   */
  private synchronized String readOrMakeToken() {
    SharedPreferences preferences = currentApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    String token = preferences.getString(TOKEN, null);
    if (token == null) {
      // A random UUID made on the device, whereas Firebase's FirebaseInstanceId gets its token
      // from the Instance ID service.
      token = UUID.randomUUID().toString();
      preferences.edit().putString(TOKEN, token).apply();
    }
    return token;
  }

  /** Returns a task that completes with the token, or fails when there is no application. */
  public Task<InstanceIdResult> getInstanceId() {
    try {
      // The task is already complete when returned, unlike Firebase's, which may finish only after
      // a network fetch.
      return Tasks.forResult(new InstanceIdResult(readOrMakeToken()));
    } catch (IllegalStateException e) {
      return Tasks.forException(e);
    }
  }

  /** Returns the token, or null when there is no application. */
  public String getToken() {
    try {
      return readOrMakeToken();
    } catch (IllegalStateException e) {
      return null;
    }
  }
}
