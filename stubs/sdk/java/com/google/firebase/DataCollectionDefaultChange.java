// Stand-in for Firebase's data-collection change (DataCollectionDefaultChange), which
// AnalyticsConnectorImpl reads: the payload of the event published when data collection is
// switched on or off.
package com.google.firebase;

public class DataCollectionDefaultChange {

  /** Whether data collection is now on. */
  public final boolean enabled;

  /**
   * @param enabled whether data collection is now on
   */
  public DataCollectionDefaultChange(boolean enabled) {
    this.enabled = enabled;
  }
}
