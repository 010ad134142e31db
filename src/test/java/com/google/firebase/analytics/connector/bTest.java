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
import com.google.firebase.a.d;
import com.google.firebase.b_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** The analytics connector: checked events and user properties reach the measurement service. */
@RunWith(RobolectricTestRunner.class)
public class bTest {

    /** Keeps the handlers subscribed to the data-collection change, to publish it as the app would. */
    private static final class Subscriber implements d {
        final List<com.google.firebase.a.b<? super com.google.firebase.a_2>> handlers = new ArrayList<>();

        @Override
        public <T> void a(Class<T> type, com.google.firebase.a.b<? super T> handler) {
            a(type, Runnable::run, handler);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
            assertSame(com.google.firebase.a_2.class, type);
            handlers.add((com.google.firebase.a.b<? super com.google.firebase.a_2>) handler);
        }

        void publish(boolean enabled) {
            for (com.google.firebase.a.b<? super com.google.firebase.a_2> handler : handlers) {
                ((com.google.firebase.a.b<com.google.firebase.a_2>) handler)
                        .a(new com.google.firebase.a.a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(enabled)));
            }
        }
    }

    @Test
    public void checkedCallsAndDataCollectionChangeReachMeasurement() {
        Context context = RuntimeEnvironment.getApplication();
        Subscriber subscriber = new Subscriber();
        a_2 connector = b.a(new b_2(b_2.DEFAULT_APP_NAME), context, subscriber);
        assertSame(connector, b.a(new b_2("other"), context, new Subscriber()));
        AppMeasurement measurement = av.a(context, l.a(new Bundle())).i();
        assertTrue(measurement.enabled);

        Bundle params = new Bundle();
        params.putString("message_id", "42");
        connector.a("fcm", "notification_open", params);
        connector.a("ads", "notification_open", params);
        connector.a("fcm", "session_start", params);
        assertEquals(1, measurement.events.size());
        assertEquals("fcm", measurement.events.get(0).origin);
        assertEquals("notification_open", measurement.events.get(0).name);
        assertSame(params, measurement.events.get(0).value);

        connector.a("fdl", "campaign", (Object) "spring");
        connector.a("ads", "campaign", (Object) "spring");
        connector.a("fdl", "user_id", (Object) "7");
        assertEquals(1, measurement.userProperties.size());
        assertEquals("campaign", measurement.userProperties.get(0).name);

        assertEquals(1, subscriber.handlers.size());
        subscriber.publish(false);
        assertFalse(measurement.enabled);
        subscriber.publish(true);
        assertTrue(measurement.enabled);
    }
}
