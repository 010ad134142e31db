package com.google.firebase.components;

import com.google.firebase.a.a_2;
import com.google.firebase.a.b;
import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements c, d {
  private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>> a = new HashMap<>();
  /**
   * While non-null, published events are queued here. The no-argument a() sets it to null for
   * good, and from then on events are dispatched directly.
   */
  private Queue<a_2<?>> b = new ArrayDeque<>();
  private final Executor c;

  o(Executor executor) {
    this.c = executor;
  }

  /**
   * Returns the handler and {@link Executor} pairs which subscribe to the type of the
   * provided event.
   */
  private synchronized Set<Entry<b<Object>, Executor>> b(a_2<?> event) {
    Map<b<Object>, Executor> subscribers = a.get(event.a());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }

  /** Drains the pending events queue and publishes each event. */
  final void a() {
    // The queue is swapped out under the lock and drained outside it, so handlers never run while
    // this monitor is held. Replayed events dispatch directly because b is now null.
    Queue<a_2<?>> events = null;
    synchronized (this) {
      if (b != null) {
        events = b;
        b = null;
      }
    }

    if (events != null) {
      for (a_2<?> event : events) {
        a(event);
      }
    }
  }

  public void a(final a_2<?> event) {
    com.google.android.gms.common.internal.o.a(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }

    // The set is a live view of a ConcurrentHashMap, so a handler registered during this loop may
    // or may not receive the event.
    for (final Entry<b<Object>, Executor> entry : b(event)) {
      entry.getValue().execute(() -> ((b) entry.getKey()).a(event));
    }
  }

  @Override
  public <T> void a(Class<T> type, b<? super T> handler) {
    // Handlers registered without an executor run on the one given to the constructor.
    a(type, c, handler);
  }

  @SuppressWarnings("unchecked")
  @Override
  public synchronized <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
    com.google.android.gms.common.internal.o.a(type);
    com.google.android.gms.common.internal.o.a(handler);
    com.google.android.gms.common.internal.o.a(executor);

    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    Map<b<Object>, Executor> typeSubscribers =
        (ConcurrentHashMap<b<Object>, Executor>) (Map<?, ?>) a.get(type);
    // Each handler appears once per type. Registering it again only replaces its executor.
    typeSubscribers.put((b<Object>) handler, executor);
  }
}
