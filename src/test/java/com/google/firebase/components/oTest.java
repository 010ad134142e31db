package com.google.firebase.components;

import static org.junit.Assert.assertEquals;

import com.google.firebase.a.a_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The event bus: queued until a(), then delivered to the handlers of the event's type on their executors. */
public class oTest {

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
        o bus = new o(busExecutor);
        List<String> strings = new ArrayList<>();
        List<String> ownStrings = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        bus.a(String.class, event -> strings.add(event.b()));
        bus.a(String.class, ownExecutor, event -> ownStrings.add(event.b()));
        bus.a(Integer.class, event -> numbers.add(event.b()));

        bus.a(new a_2<>(String.class, "first"));
        bus.a(new a_2<>(Integer.class, 1));
        assertEquals(0, strings.size() + ownStrings.size() + numbers.size());

        bus.a();
        assertEquals(List.of("first"), strings);
        assertEquals(List.of("first"), ownStrings);
        assertEquals(List.of(1), numbers);

        bus.a(new a_2<>(String.class, "second"));
        assertEquals(List.of("first", "second"), strings);
        assertEquals(List.of("first", "second"), ownStrings);
        assertEquals(List.of(1), numbers);
        assertEquals(2, ownExecutor.ran);
        assertEquals(3, busExecutor.ran);

        bus.a(new a_2<>(Long.class, 2L));
        assertEquals(3 + 2, busExecutor.ran + ownExecutor.ran);
    }
}
