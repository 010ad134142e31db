// Stand-in for Firebase Instance ID (InstanceIdResult): the device-identity token that
// FirebaseInstanceId's task gives.
package com.google.firebase.iid;

public final class InstanceIdResult {

  /** The token. */
  private final String a;

  public InstanceIdResult(String token) {
    this.a = token;
  }

  /** Returns the token. */
  public String a() {
    return a;
  }
}
