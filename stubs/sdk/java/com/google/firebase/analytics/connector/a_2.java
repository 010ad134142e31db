// Stand-in for the Firebase analytics connector interface (under the name
// com.google.firebase.analytics.connector.b implements it): logs events and sets user
// properties on behalf of other Firebase libraries.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface a_2 {

  /**
   * Logs an event.
   *
   * @param origin the library the event comes from
   * @param name the event's name
   * @param params the event's parameters
   */
  void a(String origin, String name, Bundle params);

  /**
   * Sets a user property.
   *
   * @param origin the library the property comes from
   * @param name the property's name
   * @param value the property's value
   */
  void a(String origin, String name, Object value);
}
