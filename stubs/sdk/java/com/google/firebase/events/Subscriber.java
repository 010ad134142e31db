// Stand-in for Firebase's event subscriber (Subscriber), which EventBus implements: subscribes
// handlers to the events of a type. Only the members EventBus writes; the served
// firebase-components also declares unsubscribe, which EventBus lacks.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {

  /** Subscribes the handler to events of the type, run on the bus's own executor. */
  <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

  /** Subscribes the handler to events of the type, run on the given executor. */
  <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
