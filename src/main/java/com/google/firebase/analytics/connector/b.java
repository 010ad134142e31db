package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.o;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.a.d;
import com.google.firebase.b_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements a_2 {

  private static volatile a_2 b_3;

  final Map<String, Object> a;
  private final AppMeasurement c;

  private b(AppMeasurement appMeasurement) {
    o.a(appMeasurement);
    this.c = appMeasurement;
    this.a = new ConcurrentHashMap<>();
  }

  /**
   * Returns the shared instance, creating it on first use.
   *
   * @param firebaseApp the Firebase App.
   * @param context the context.
   * @param subscriber the event subscriber.
   */
  public static a_2 a(b_2 firebaseApp, Context context, d subscriber) {
    o.a(firebaseApp);
    o.a(context);
    o.a(subscriber);
    o.a(context.getApplicationContext());

    // Double-checked creation. Because b_3 is volatile, a thread that sees it non-null also sees
    // the finished instance.
    if (b_3 == null) {
      synchronized (b.class) {
        if (b_3 == null) {
          Bundle options = new Bundle(1);
          // Only in this branch is the handler registered and the default-enabled option passed to
          // the measurement service. Otherwise the bundle goes in empty.
          if (firebaseApp.f()) {
            // Runnable::run runs the handler on the thread that publishes the event. The handler
            // takes the same b.class lock as creation, so it cannot run between the null check and
            // the assignment below.
            subscriber.a(
                com.google.firebase.a_2.class,
                Runnable::run,
                event -> {
                  boolean enabled = ((com.google.firebase.a_2) event.b()).a;
                  synchronized (b.class) {
                    ((b) b_3).c.a(enabled);
                  }
                });

            options.putBoolean("dataCollectionDefaultEnabled", firebaseApp.e());
          }

          av measurementService = av.a(context, l.a(options));
          b_3 = new b(measurementService.i());
        }
      }
    }

    return b_3;
  }

  /**
   * Logs an event with the provided {@code name} and params.
   *
   * @param origin the origin of the event.
   * @param name the eventName to log.
   * @param params the event params.
   */
  @Override
  public void a(String origin, String name, Bundle params) {
    // Validators below always receive a non-null bundle.
    if (params == null) {
      params = new Bundle();
    }

    // Checks run in order, and the first that fails drops the event with no error to the caller.
    if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
      // Bad origin.
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b.a(name, params)) {
      // Invalid param.
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b.a(origin, name, params)) {
      return;
    }

    c.logEventInternal(origin, name, params);
  }

  /**
   * Sets the user property with the given name.
   *
   * @param origin the origin of the property.
   * @param name the property to set.
   * @param value the value of the property.
   */
  @Override
  public void a(String origin, String name, Object value) {
    // As with events, a failed check drops the property silently.
    if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
      // Bad origin.
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
      return;
    }

    c.a(origin, name, value);
  }
}
