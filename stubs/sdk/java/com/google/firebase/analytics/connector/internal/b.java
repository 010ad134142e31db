// Stand-in for the Firebase analytics connector's checks (under the name
// AnalyticsConnectorImpl calls them): which origins may log, and which event
// names, parameters and user property names are accepted.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public final class b {

  /** The libraries that may log through the connector: messaging, dynamic links, in-app messaging. */
  private static final List<String> ORIGINS = Arrays.asList("fcm", "fdl", "fiam");
  /** Name prefixes kept for the measurement service itself. */
  private static final List<String> RESERVED_PREFIXES =
      Arrays.asList("firebase_", "google_", "ga_");
  /** Event names the measurement service logs on its own. */
  private static final List<String> RESERVED_EVENTS =
      Arrays.asList(
          "app_open",
          "app_remove",
          "app_update",
          "first_open",
          "screen_view",
          "session_start",
          "user_engagement");
  /** User property names the measurement service sets on its own. */
  private static final List<String> RESERVED_USER_PROPERTIES =
      Arrays.asList("first_open_time", "user_id");

  /** Longest event or parameter name. */
  private static final int NAME_LENGTH = 40;
  /** Longest user property name. */
  private static final int USER_PROPERTY_LENGTH = 24;
  /** Most parameters an event may carry. */
  private static final int PARAMS = 25;
  /** Longest string parameter value. */
  private static final int VALUE_LENGTH = 100;

  private b() {}

  /**
   * Returns whether the name is 1 to maxLength letters, digits and underscores, starting with a
   * letter, and does not start with a prefix kept for the measurement service.
   */
  private static boolean isWellFormedName(String name, int maxLength) {
    if (name == null || name.length() == 0 || name.length() > maxLength) {
      return false;
    }
    if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) {
      return false;
    }
    for (String prefix : RESERVED_PREFIXES) {
      if (name.startsWith(prefix)) {
        return false;
      }
    }
    return true;
  }

  /** Returns whether the origin may log through the connector. */
  public static boolean a(String origin) {
    return origin != null && ORIGINS.contains(origin);
  }

  /**
   * Returns whether the event's name is well formed and its parameters are valid: at most 25,
   * each with a well-formed name and a String (up to 100 characters), Integer, Long or Double
   * value.
   *
   * @param name the event's name
   * @param params the event's parameters, not null
   */
  @SuppressWarnings("deprecation")
  public static boolean a(String name, Bundle params) {
    if (!isWellFormedName(name, NAME_LENGTH)) {
      return false;
    }
    if (params.size() > PARAMS) {
      return false;
    }
    for (String key : params.keySet()) {
      if (!isWellFormedName(key, NAME_LENGTH)) {
        return false;
      }
      Object value = params.get(key);
      if (value instanceof String) {
        if (((String) value).length() > VALUE_LENGTH) {
          return false;
        }
      } else if (!(value instanceof Integer || value instanceof Long || value instanceof Double)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether the origin may log the event: not one the measurement service logs on its
   * own. The rules are the same for every allowed origin.
   *
   * @param origin the library the event comes from
   * @param name the event's name
   * @param params the event's parameters
   */
  public static boolean a(String origin, String name, Bundle params) {
    return !RESERVED_EVENTS.contains(name);
  }

  /**
   * Returns whether the origin may set the user property: a well-formed name of at most 24
   * characters, not one the measurement service sets on its own. The rules are the same for every
   * allowed origin.
   *
   * @param origin the library the property comes from
   * @param name the property's name
   */
  public static boolean a(String origin, String name) {
    return isWellFormedName(name, USER_PROPERTY_LENGTH)
        && !RESERVED_USER_PROPERTIES.contains(name);
  }
}
