/*
 * Extends the Firebase messaging service: every message is first handled by the parent, and only
 * messages whose data map carries code_push equal to "true" also enqueue the WebView preload job,
 * passing the message along as an intent.
 */
package com.telvevik.rn.pushnotifications;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingService;

import java.util.Objects;

public class RNPushNotificationsListenerService extends ReactNativeFirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		if (Objects.equals(remoteMessage.getData().get("code_push"), "true")) {
			Log.d("CODEPUSH", "received");
			PreloadJobIntentService.enqueueWork(getBaseContext(), remoteMessage.toIntent());
		}
	}
}
