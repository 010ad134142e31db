// Stand-in for Firebase's data-collection change (under the name
// com.google.firebase.analytics.connector.b reads it): the payload of the event published when
// data collection is switched on or off.
package com.google.firebase;

public class a_2 {

  /** Whether data collection is now on. */
  public final boolean a;

  /**
   * @param enabled whether data collection is now on
   */
  public a_2(boolean enabled) {
    this.a = enabled;
  }
}
