/*
 * Checks the analytics connector in Robolectric: one instance is shared across apps, logEvent and
 * setUserProperty pass on only some origin and name pairs, and a data-collection change published
 * through the event subscriber turns measurement off and on again. The nested Subscriber records
 * the handlers the connector registers so the test can publish the change itself, as the app's
 * event bus would. Every assertion reads the events, userProperties and enabled fields of the
 * AppMeasurement the test obtains.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The analytics connector: checked events and user properties reach the measurement service. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorImplTest {

    /** Keeps the handlers subscribed to the data-collection change, to publish it as the app would. */
    private static final class Subscriber implements com.google.firebase.events.Subscriber {
        /**
         * Holds only DataCollectionDefaultChange handlers, since subscribe refuses any other type.
         */
        final List<EventHandler<? super DataCollectionDefaultChange>> handlers = new ArrayList<>();

        @Override
        public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
            // Delegates with an inline executor, so both forms of subscribe end up in the same
            // list.
            subscribe(type, Runnable::run, handler);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> void subscribe(
                Class<T> type, Executor executor, EventHandler<? super T> handler) {
            // Any other event type fails the test, which is what lets the unchecked cast below
            // hold. The executor is not kept: publish calls each handler directly on the test
            // thread, so its effect is visible at the very next assertion.
            assertSame(DataCollectionDefaultChange.class, type);
            handlers.add((EventHandler<? super DataCollectionDefaultChange>) handler);
        }

        void publish(boolean enabled) {
            for (EventHandler<? super DataCollectionDefaultChange> handler : handlers) {
                ((EventHandler<DataCollectionDefaultChange>) handler)
                        .handle(new Event<>(DataCollectionDefaultChange.class,
                                new DataCollectionDefaultChange(enabled)));
            }
        }
    }

    @Test
    public void checkedCallsAndDataCollectionChangeReachMeasurement() {
        Context context = RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber();
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(
                new FirebaseApp(FirebaseApp.DEFAULT_APP_NAME), context, subscriber);
        // A second call with a different app and a new subscriber returns the same connector, so
        // the instance is process-wide and the handlers checked below are the first subscriber's.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(
                new FirebaseApp("other"), context, new Subscriber()));
        AppMeasurement measurement = av.a(context, l.a(new Bundle())).i();
        // Measurement starts enabled, before any change has been published.
        assertTrue(measurement.enabled);

        Bundle params = new Bundle();
        params.putString("message_id", "42");
        connector.logEvent("fcm", "notification_open", params);
        connector.logEvent("ads", "notification_open", params);
        connector.logEvent("fcm", "session_start", params);
        // Of the three calls only the fcm notification_open one is recorded: the ads origin and
        // the session_start name are both dropped.
        assertEquals(1, measurement.events.size());
        assertEquals("fcm", measurement.events.get(0).origin);
        assertEquals("notification_open", measurement.events.get(0).name);
        // The parameters reach measurement as the very bundle that was logged.
        assertSame(params, measurement.events.get(0).value);

        connector.setUserProperty("fdl", "campaign", "spring");
        connector.setUserProperty("ads", "campaign", "spring");
        connector.setUserProperty("fdl", "user_id", "7");
        // Likewise only the fdl campaign property is kept; the ads origin and the user_id name are
        // both refused.
        assertEquals(1, measurement.userProperties.size());
        assertEquals("campaign", measurement.userProperties.get(0).name);

        // The connector subscribed exactly once to the data-collection change.
        assertEquals(1, subscriber.handlers.size());
        // Publishing false and then true flips enabled each time, so the setting follows the
        // latest change.
        subscriber.publish(false);
        assertFalse(measurement.enabled);
        subscriber.publish(true);
        assertTrue(measurement.enabled);
    }
}
