/*
 * Checks EventBus ordering and routing: events published before enablePublishingAndFlushPending
 * wait, are then delivered in one flush, and later events go straight to their handlers. Handlers
 * subscribed without an executor run on the bus's own executor, and CountingExecutor counts the
 * runs so the test can tell which executor carried each delivery.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The event bus: queued until enablePublishingAndFlushPending(), then delivered to the handlers of
 * the event's type on their executors.
 */
public class EventBusTest {

    /** Runs each task at once and counts the tasks it ran. */
    private static final class CountingExecutor implements Executor {
        int ran;

        @Override
        public void execute(Runnable task) {
            ran++;
            task.run();
        }
    }

    @Test
    public void queuesUntilStartedThenDeliversToTheTypesHandlers() {
        CountingExecutor busExecutor = new CountingExecutor();
        CountingExecutor ownExecutor = new CountingExecutor();
        EventBus bus = new EventBus(busExecutor);
        List<String> strings = new ArrayList<>();
        List<String> ownStrings = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        bus.subscribe(String.class, event -> strings.add(event.getPayload()));
        bus.subscribe(String.class, ownExecutor, event -> ownStrings.add(event.getPayload()));
        bus.subscribe(Integer.class, event -> numbers.add(event.getPayload()));

        bus.publish(new Event<>(String.class, "first"));
        bus.publish(new Event<>(Integer.class, 1));
        // Nothing is delivered while publishing is still disabled.
        assertEquals(0, strings.size() + ownStrings.size() + numbers.size());

        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("first"), strings);
        assertEquals(List.of("first"), ownStrings);
        assertEquals(List.of(1), numbers);

        bus.publish(new Event<>(String.class, "second"));
        assertEquals(List.of("first", "second"), strings);
        assertEquals(List.of("first", "second"), ownStrings);
        assertEquals(List.of(1), numbers);
        assertEquals(2, ownExecutor.ran);
        // Worked count: the flush runs strings and numbers on the bus executor (2) and ownStrings
        // on its own (1); "second" adds one to each, giving 3 and 2.
        assertEquals(3, busExecutor.ran);

        bus.publish(new Event<>(Long.class, 2L));
        // A Long event has no subscribers, so neither executor runs and the total stays at 5.
        assertEquals(3 + 2, busExecutor.ran + ownExecutor.ran);
    }
}
