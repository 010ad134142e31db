// Stand-in for Firebase's event handler (under the name com.google.firebase.components.o calls
// it): told of each event of the type it subscribed to.
package com.google.firebase.a;

public interface b<T> {

  /** Handles an event. */
  void a(a_2<T> event);
}
