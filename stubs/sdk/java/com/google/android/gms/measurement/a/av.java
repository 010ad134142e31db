// Stand-in for Google Analytics' measurement service holder (under the name
// AnalyticsConnectorImpl calls it): one per process, made by the first call
// with that call's options, giving the AppMeasurement stand-in.
package com.google.android.gms.measurement.a;

import android.content.Context;

import com.google.android.gms.measurement.AppMeasurement;

public final class av {

  /** The option that sets whether measurement is on at first; on when absent. */
  private static final String DATA_COLLECTION_DEFAULT_ENABLED = "dataCollectionDefaultEnabled";

  private static volatile av instance;

  private final AppMeasurement measurement;

  private av(l options) {
    measurement =
        new AppMeasurement(options.bundle.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED, true));
  }

  /**
   * Returns the service, making it on first use. Later calls get the same service; their
   * options are not read.
   *
   * @param context the context; the stand-in needs none
   * @param options the options the service starts with
   */
  public static av a(Context context, l options) {
    if (instance == null) {
      synchronized (av.class) {
        if (instance == null) {
          instance = new av(options);
        }
      }
    }
    return instance;
  }

  /** Returns the measurement service. */
  public AppMeasurement i() {
    return measurement;
  }
}
