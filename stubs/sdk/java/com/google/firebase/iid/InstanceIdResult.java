// Stand-in for Firebase Instance ID (InstanceIdResult): the device-identity token that
// FirebaseInstanceId's task gives.
package com.google.firebase.iid;

/**
 * A final class here, whereas Firebase's InstanceIdResult is an interface.
 */
public final class InstanceIdResult {

  /** The token. */
  private final String token;

  public InstanceIdResult(String token) {
    this.token = token;
  }

  /** Returns the token. */
  public String getToken() {
    return token;
  }
}
