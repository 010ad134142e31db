// Stand-in for Firebase Cloud Messaging (FirebaseMessagingService): the service the push server
// delivers messages to, which can't be had here. Each intent delivered to it is a message: its
// extras become a RemoteMessage, handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  /**
   * Called for each received message.
   *
   * @param message the message
   */
  public void onMessageReceived(RemoteMessage message) {}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Any intent counts as a message here, whereas Firebase's service first dispatches on the
    // intent's action.
    onMessageReceived(new RemoteMessage(intent.getExtras()));
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
