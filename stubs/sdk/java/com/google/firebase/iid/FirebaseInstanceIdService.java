// Stand-in for Firebase Instance ID (FirebaseInstanceIdService): the service told when the
// device-identity token is refreshed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

  /** Called when the token has been refreshed. Does nothing here. */
  public void onTokenRefresh() {}

  /** Each intent delivered to the service tells of a refreshed token. */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs for any intent; Firebase's service checks for its refresh action.
    onTokenRefresh();
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
