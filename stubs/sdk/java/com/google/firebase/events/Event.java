// Stand-in for Firebase's event (Event), which EventBus delivers: a payload published on the
// event bus, delivered to the handlers of its type.
package com.google.firebase.events;

public class Event<T> {

  /** The type the event is published under. */
  private final Class<T> type;
  /** The payload. */
  private final T payload;

  /**
   * @param type the type the event is published under
   * @param payload the payload
   */
  public Event(Class<T> type, T payload) {
    this.type = type;
    this.payload = payload;
  }

  /** Returns the type the event is published under. */
  public Class<T> getType() {
    return type;
  }

  /** Returns the payload. */
  public T getPayload() {
    return payload;
  }
}
