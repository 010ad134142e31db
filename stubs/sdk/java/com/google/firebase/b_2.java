// Stand-in for the Firebase app (under the name com.google.firebase.analytics.connector.b calls
// it): a named app, the default one among them, with data collection on by default.
package com.google.firebase;

public class b_2 {

  /** The name of the default app. */
  public static final String DEFAULT_APP_NAME = "[DEFAULT]";

  /** The app's name. */
  private final String a;

  /**
   * @param name the app's name; {@link #DEFAULT_APP_NAME} for the default app
   */
  public b_2(String name) {
    this.a = name;
  }

  /** Returns whether data collection is on by default: it is, as nothing here turns it off. */
  public boolean e() {
    return true;
  }

  /** Returns whether this is the default app. */
  public boolean f() {
    return DEFAULT_APP_NAME.equals(a);
  }
}
