// Stand-in for Firebase Cloud Messaging (RemoteMessage, the received message): a data message
// as the push service delivers it, read from a delivered intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

  /** The extra that names the sender. */
  private static final String FROM = "from";

  /** The sender, or null. */
  private final String from;
  /** The data: every other string extra. */
  private final Map<String, String> data;

  /**
   * Reads the message from a delivered intent's extras.
   *
   * @param extras the extras, or null for a message without any
   */
  @SuppressWarnings("deprecation")
  public RemoteMessage(Bundle extras) {
    Map<String, String> data = new HashMap<>();
    String from = null;
    if (extras != null) {
      // Every string extra except "from" lands in the data here, whereas Firebase's RemoteMessage
      // also leaves out its reserved keys, such as those starting with "google." or "gcm.".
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
    this.from = from;
    this.data = Collections.unmodifiableMap(data);
  }

  /** Returns the sender, or null when the message names none. */
  public String getFrom() {
    return from;
  }

  /** Returns the data of the message; empty when it has none. */
  public Map<String, String> getData() {
    return data;
  }
}
