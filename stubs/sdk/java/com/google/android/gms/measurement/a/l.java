// Stand-in for Google Analytics' measurement options (under the name
// AnalyticsConnectorImpl calls them): the options the measurement service
// starts with.
package com.google.android.gms.measurement.a;

import android.os.Bundle;

public final class l {

  /** The options. */
  final Bundle bundle;

  private l(Bundle options) {
    this.bundle = options;
  }

  /** Returns the options held in the bundle. */
  public static l a(Bundle options) {
    return new l(options);
  }
}
