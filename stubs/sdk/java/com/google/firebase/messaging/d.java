// Stand-in for Firebase Cloud Messaging (the received message): a data message as the push
// service delivers it, read from a delivered intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class d {

  /** The extra that names the sender. */
  private static final String FROM = "from";

  /** The sender, or null. */
  private final String a;
  /** The data: every other string extra. */
  private final Map<String, String> b;

  /**
   * Reads the message from a delivered intent's extras.
   *
   * @param extras the extras, or null for a message without any
   */
  @SuppressWarnings("deprecation")
  public d(Bundle extras) {
    Map<String, String> data = new HashMap<>();
    String from = null;
    if (extras != null) {
      for (String key : extras.keySet()) {
        Object value = extras.get(key);
        if (!(value instanceof String)) {
          continue;
        }
        if (FROM.equals(key)) {
          from = (String) value;
        } else {
          data.put(key, (String) value);
        }
      }
    }
    this.a = from;
    this.b = Collections.unmodifiableMap(data);
  }

  /** Returns the sender, or null when the message names none. */
  public String a() {
    return a;
  }

  /** Returns the data of the message; empty when it has none. */
  public Map<String, String> b() {
    return b;
  }
}
