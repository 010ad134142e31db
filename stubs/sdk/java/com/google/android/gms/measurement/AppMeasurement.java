// Stand-in for Google Analytics' measurement service (AppMeasurement), which can't be had here: it
// keeps what it receives - logged events, user properties and whether measurement is on - in
// fields a test can read.
package com.google.android.gms.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppMeasurement {

  /** One logged event or user property, as received. */
  public static final class Received {

    /** The library it came from. */
    public final String origin;
    /** The event's or property's name. */
    public final String name;
    /** The event's parameters (a Bundle) or the property's value. */
    public final Object value;

    Received(String origin, String name, Object value) {
      this.origin = origin;
      this.name = name;
      this.value = value;
    }
  }

  /** The logged events, oldest first. */
  public final List<Received> events = Collections.synchronizedList(new ArrayList<>());
  /** The user properties set, oldest first. */
  public final List<Received> userProperties = Collections.synchronizedList(new ArrayList<>());
  /** Whether measurement is on. */
  public volatile boolean enabled;

  /**
   * @param enabled whether measurement is on at first
   */
  public AppMeasurement(boolean enabled) {
    this.enabled = enabled;
  }

  /** Logs an event on behalf of a library. */
  public void logEventInternal(String origin, String name, Bundle params) {
    // Only added to events here; the real AppMeasurement passes the event on to Google Analytics.
    events.add(new Received(origin, name, params));
  }

  /** Sets a user property on behalf of a library. */
  public void setUserPropertyInternal(String origin, String name, Object value) {
    userProperties.add(new Received(origin, name, value));
  }

  /** Switches measurement on or off. */
  public void setMeasurementEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
