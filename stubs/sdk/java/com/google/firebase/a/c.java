// Stand-in for Firebase's event publisher (under the name com.google.firebase.components.o
// calls it): publishes events to the handlers of their type.
package com.google.firebase.a;

public interface c {

  /** Publishes the event to every handler subscribed to its type. */
  void a(a_2<?> event);
}
