/*
 * Stand-in for ReactNativeFirebaseMessagingService of the npm package @react-native-firebase/messaging,
 * whose Android source only that package's Gradle build compiles. It keeps the one member that this
 * app calls: the base handling of a message, here logging its data.
 */
package io.invertase.firebase.messaging;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ReactNativeFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "RNFirebaseMsgService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "onMessageReceived " + remoteMessage.getData());
  }
}
