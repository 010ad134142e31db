// Stand-in for the Firebase analytics connector interface (AnalyticsConnector), which
// AnalyticsConnectorImpl implements: logs events and sets user properties on behalf of other
// Firebase libraries.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {

  /**
   * Logs an event.
   *
   * @param origin the library the event comes from
   * @param name the event's name
   * @param params the event's parameters
   */
  void logEvent(String origin, String name, Bundle params);

  /**
   * Sets a user property.
   *
   * @param origin the library the property comes from
   * @param name the property's name
   * @param value the property's value
   */
  void setUserProperty(String origin, String name, Object value);
}
