/*
 * Keeps one process-wide connector that forwards events and user properties to the measurement
 * service. getInstance builds it once, under the class lock. For the default app it also
 * subscribes to data-collection default changes, which later switch measurement on or off on that
 * same instance. logEvent and setUserProperty pass their inputs through the checks in the internal
 * package in a fixed order, and forward only when every check passes.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.a.av;
import com.google.android.gms.measurement.a.l;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

  /**
   * Written only inside the class lock in getInstance. It is read without the lock elsewhere.
   */
  private static volatile AnalyticsConnector singleton;

  final Map<String, Object> a;
  private final AppMeasurement appMeasurement;

  /**
   * Private, so getInstance is the only way to build one, and a null AppMeasurement fails here
   * before any call can reach it.
   */
  private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
    Preconditions.checkNotNull(appMeasurement);
    this.appMeasurement = appMeasurement;
    this.a = new ConcurrentHashMap<>();
  }

  /**
   * Returns the shared instance, creating it on first use.
   *
   * @param firebaseApp the Firebase App.
   * @param context the context.
   * @param subscriber the event subscriber.
   */
  public static AnalyticsConnector getInstance(
      FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
    // These checks run on every call, even once the instance exists, so a null argument or a
    // context with no application context always throws.
    Preconditions.checkNotNull(firebaseApp);
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(context.getApplicationContext());

    // Double-checked creation. Because singleton is volatile, a thread that sees it non-null also
    // sees the finished instance.
    if (singleton == null) {
      synchronized (AnalyticsConnectorImpl.class) {
        if (singleton == null) {
          // Sized for the one option it may hold.
          Bundle options = new Bundle(1);
          // Only in this branch is the handler registered and the default-enabled option passed to
          // the measurement service. Otherwise the bundle goes in empty.
          if (firebaseApp.isDefaultApp()) {
            // Runnable::run runs the handler on the thread that publishes the event. The handler
            // takes the same class lock as creation, so it cannot run between the null check and
            // the assignment below.
            subscriber.subscribe(
                DataCollectionDefaultChange.class,
                Runnable::run,
                event -> {
                  // The payload is read before taking the lock, so the lock only covers the call
                  // on the shared instance.
                  boolean enabled = event.getPayload().enabled;
                  synchronized (AnalyticsConnectorImpl.class) {
                    ((AnalyticsConnectorImpl) singleton)
                        .appMeasurement.setMeasurementEnabled(enabled);
                  }
                });

            options.putBoolean(
                "dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
          }

          // The option is read once, here, so the default-enabled value only counts at creation.
          // Later changes reach the service only through the handler above.
          av measurementService = av.a(context, l.a(options));
          singleton = new AnalyticsConnectorImpl(measurementService.i());
        }
      }
    }

    // Later calls get the first instance whatever app or context they pass, so only the first
    // call's arguments have any effect.
    return singleton;
  }

  /**
   * Logs an event with the provided {@code name} and params.
   *
   * @param origin the origin of the event.
   * @param name the eventName to log.
   * @param params the event params.
   */
  @Override
  public void logEvent(String origin, String name, Bundle params) {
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

    // Reached only after all three checks pass. The bundle is the caller's own, or the empty one
    // made above.
    appMeasurement.logEventInternal(origin, name, params);
  }

  /**
   * Sets the user property with the given name.
   *
   * @param origin the origin of the property.
   * @param name the property to set.
   * @param value the value of the property.
   */
  @Override
  public void setUserProperty(String origin, String name, Object value) {
    // As with events, a failed check drops the property silently.
    if (!com.google.firebase.analytics.connector.internal.b.a(origin)) {
      // Bad origin.
      return;
    }

    if (!com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
      return;
    }

    // Only origin and name go through the checks. The value is forwarded as given.
    appMeasurement.setUserPropertyInternal(origin, name, value);
  }
}
