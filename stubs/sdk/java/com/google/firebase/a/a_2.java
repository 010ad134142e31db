// Stand-in for Firebase's event (under the name com.google.firebase.components.o calls it): a
// payload published on the event bus, delivered to the handlers of its type.
package com.google.firebase.a;

public class a_2<T> {

  /** The type the event is published under. */
  private final Class<T> a;
  /** The payload. */
  private final T b;

  /**
   * @param type the type the event is published under
   * @param payload the payload
   */
  public a_2(Class<T> type, T payload) {
    this.a = type;
    this.b = payload;
  }

  /** Returns the type the event is published under. */
  public Class<T> a() {
    return a;
  }

  /** Returns the payload. */
  public T b() {
    return b;
  }
}
