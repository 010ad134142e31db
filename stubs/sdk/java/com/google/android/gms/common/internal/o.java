// Stand-in for Google Play services' argument checks (under the name the library files call
// them): a(x) gives x back, or throws NullPointerException when it is null.
package com.google.android.gms.common.internal;

public final class o {

  private o() {}

  /**
   * Returns the reference.
   *
   * @throws NullPointerException if it is null
   */
  public static <T> T a(T reference) {
    if (reference == null) {
      throw new NullPointerException("null reference");
    }
    return reference;
  }
}
