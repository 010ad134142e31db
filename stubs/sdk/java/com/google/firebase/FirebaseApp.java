// Stand-in for the Firebase app (FirebaseApp), which AnalyticsConnectorImpl calls: a named app,
// the default one among them, with data collection on by default.
package com.google.firebase;

public class FirebaseApp {

  /** The name of the default app. */
  public static final String DEFAULT_APP_NAME = "[DEFAULT]";

  /** The app's name. */
  private final String name;

  /**
   * @param name the app's name; {@link #DEFAULT_APP_NAME} for the default app
   */
  public FirebaseApp(String name) {
    this.name = name;
  }

  /** Returns whether data collection is on by default: it is, as nothing here turns it off. */
  public boolean isDataCollectionDefaultEnabled() {
    // Fixed here; Firebase's FirebaseApp reads a stored or manifest setting instead.
    return true;
  }

  /** Returns whether this is the default app. */
  public boolean isDefaultApp() {
    return DEFAULT_APP_NAME.equals(name);
  }
}
