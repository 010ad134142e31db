// Stand-in for Firebase's event publisher (Publisher), which EventBus implements: publishes
// events to the handlers of their type.
package com.google.firebase.events;

public interface Publisher {

  /** Publishes the event to every handler subscribed to its type. */
  void publish(Event<?> event);
}
