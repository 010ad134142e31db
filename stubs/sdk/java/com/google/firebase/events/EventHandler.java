// Stand-in for Firebase's event handler (EventHandler), which EventBus calls: told of each event
// of the type it subscribed to.
package com.google.firebase.events;

public interface EventHandler<T> {

  /** Handles an event. */
  void handle(Event<T> event);
}
