/*
 * Routes published events to the handlers subscribed to their exact class, running each handler on
 * the executor it was registered with. Until enablePublishingAndFlushPending is called, publish
 * only queues events. That call then replays them in arrival order, and every later event
 * dispatches at once. The instance monitor guards handlerMap and pendingEvents. Each per-type
 * handler map is a ConcurrentHashMap, so publish can iterate it without the lock.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
  /**
   * A plain HashMap, so it is touched only inside synchronized methods. It is looked up by exact
   * class, so a handler for a supertype gets no subclass events.
   */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();
  /**
   * While non-null, published events are queued here. enablePublishingAndFlushPending() sets it to
   * null for good, and from then on events are dispatched directly.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
  private final Executor defaultExecutor;

  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  /**
   * Returns the handler and {@link Executor} pairs which subscribe to the type of the
   * provided event.
   */
  private synchronized Set<Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
    // The lock covers only this lookup, not the handler calls.
    Map<EventHandler<Object>, Executor> subscribers = handlerMap.get(event.getType());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    // The live entry set, not a copy, so subscriptions added later stay visible to a loop that is
    // still running.
    return subscribers.entrySet();
  }

  /** Drains the pending events queue and publishes each event. */
  final void enablePublishingAndFlushPending() {
    // The queue is swapped out under the lock and drained outside it, so handlers never run while
    // this monitor is held. Replayed events dispatch directly because pendingEvents is now null.
    Queue<Event<?>> events = null;
    // Only the first call finds a queue. Later calls see null and do nothing.
    synchronized (this) {
      if (pendingEvents != null) {
        events = pendingEvents;
        pendingEvents = null;
      }
    }

    if (events != null) {
      for (Event<?> event : events) {
        // Events replay in the order they were queued.
        publish(event);
      }
    }
  }

  public void publish(final Event<?> event) {
    Preconditions.checkNotNull(event);
    // Both the queue check and the swap in enablePublishingAndFlushPending take this lock. So each
    // event is either queued before the swap or dispatched directly, never dropped.
    synchronized (this) {
      if (pendingEvents != null) {
        pendingEvents.add(event);
        return;
      }
    }

    // The set is a live view of a ConcurrentHashMap, so a handler registered during this loop may
    // or may not receive the event.
    for (final Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
      // Each handler becomes its own task, so no order is kept across handlers. With a direct
      // executor such as Runnable::run, the handler runs inside this loop.
      entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
    }
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Handlers registered without an executor run on the one given to the constructor.
    subscribe(type, defaultExecutor, handler);
  }

  @SuppressWarnings("unchecked")
  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);

    // Done under the instance lock, so two first subscribers of a type share one map.
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<>());
    }
    // The cast through Map<?, ?> only satisfies the compiler. It is the same stored map.
    Map<EventHandler<Object>, Executor> typeSubscribers =
        (ConcurrentHashMap<EventHandler<Object>, Executor>) (Map<?, ?>) handlerMap.get(type);
    // Each handler appears once per type. Registering it again only replaces its executor.
    typeSubscribers.put((EventHandler<Object>) handler, executor);
  }
}
