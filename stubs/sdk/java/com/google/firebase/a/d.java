// Stand-in for Firebase's event subscriber (under the name com.google.firebase.components.o
// calls it): subscribes handlers to the events of a type.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface d {

  /** Subscribes the handler to events of the type, run on the bus's own executor. */
  <T> void a(Class<T> type, b<? super T> handler);

  /** Subscribes the handler to events of the type, run on the given executor. */
  <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
