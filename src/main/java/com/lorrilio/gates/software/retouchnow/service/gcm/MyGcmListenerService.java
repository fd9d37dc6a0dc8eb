/*
 * Receives Firebase Cloud Messaging data messages and acts on their "command" field. "msg" shows
 * the "data" text as a notification that opens the splash screen. "reject" marks the stored order
 * REJECT and notifies. "download" starts a download for "data", marks the order DONE with its
 * download id and notifies. Orders are looked up by the "order" field through OrdersStorage and
 * saved back. Each branch is a separate string check, so a missing or unknown command does
 * nothing, and every notification is built by sendNotificationWithBigText.
 */
package com.lorrilio.gates.software.retouchnow.service.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.ui.SplashScreenActivity;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String from = remoteMessage.getFrom();
		Map<String, String> data = remoteMessage.getData();
		String comand = data.get("command");
		String dataStr = data.get("data");
		String userOrderID = data.get("order");
		LLog.d(TAG, "From: " + from);
		LLog.d(TAG, "comand:data: " + comand + ":" + dataStr);

		if ("msg".equals(comand)) {
			// Seconds since the epoch, cast to int, serve as both request code and notification
			// id, so two messages posted within the same second share an id and the later
			// notification replaces the earlier.
			int reqCode = (int) (System.currentTimeMillis() / 1000);
			Intent intent = new Intent(this, SplashScreenActivity.class);
			// Tapping starts the splash screen as the only activity of a fresh task, because
			// CLEAR_TASK clears the task's existing activities.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			                Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The system treats PendingIntents with the same request code and an equal intent as
			// one, so each notification's one-shot intent takes its notification id as its code.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, reqCode,
					intent, PendingIntent.FLAG_ONE_SHOT);
			sendNotificationWithBigText(dataStr, reqCode, resultPendingIntent);
		}

		// If the order is not stored locally, only the notification appears; it gets no content
		// intent, so tapping it opens nothing.
		if ("reject".equals(comand)) {
			UsersOrder order = OrdersStorage.getByUserOrderID(userOrderID);

			if (order != null) {
				order.setStatus(UsersOrder.Status.REJECT);
				order.setIncommingDate(new Date());
				OrdersStorage.saveOrder(order);
			}
			int reqCode = (int) (System.currentTimeMillis() / 1000);
			sendNotificationWithBigText(getString(R.string.rejected_photo), reqCode, null);
		}

		if ("download".equals(comand)) {
			// The download starts before the order lookup, so it runs even when no order matches;
			// the same "data" value also becomes the server order id below.
			Long downloadId = NetWork.INSTANCE.downloadWithManager(dataStr);
			LLog.d(TAG, "downloadId: " + downloadId);
			UsersOrder order = OrdersStorage.getByUserOrderID(userOrderID);

			if (order != null) {
				order.setServerOrderID(dataStr);
				order.setIncommingDate(new Date());
				order.setStatus(UsersOrder.Status.DONE);

				// A null id leaves any previously stored download id unchanged.
				if (downloadId != null) {
					order.setDownloadID(downloadId);
				}
				OrdersStorage.saveOrder(order);
				Intent intent = new Intent(this, SplashScreenActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The order id's hash is both request code and notification id, so a repeated
				// result for one order replaces that order's notification.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, order.getId().hashCode(),
						intent, PendingIntent.FLAG_ONE_SHOT);
				sendNotificationWithBigText(getString(R.string.order_comlete),
						order.getId().hashCode(), resultPendingIntent);
			} else {
				// No notification is posted in this case; the failure only goes to crash
				// reporting.
				FirebaseCrash.report(new Exception("download order is null userId: " + userOrderID));
			}
		}
	}

	/* Create Notification */
	private static final String TAG = "MyGcmListenerService";

	/**
	 * Uses bigText as ticker, collapsed text and expanded text, and reqCode as the notification
	 * id; a null resultPendingIntent leaves the notification without a tap action.
	 */
	private void sendNotificationWithBigText(String bigText, int reqCode, PendingIntent resultPendingIntent) {
		NotificationCompat.Builder noti;

		// Android O and later need a channel, whose sound and vibration replace the builder's.
		// Creating an existing channel again does not change it, so each combination of the
		// user's sound and vibration prefs has a channel of its own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager mNotificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			boolean sound = Prefs.isSoundEnable(this);
			boolean vibro = Prefs.isVibro(this);
			// For example, sound on and vibration off gives "my_channel_01_sound" with default
			// importance, while both off give "my_channel_01" with low importance, which makes no
			// sound.
			String channelId = "my_channel_01" + (sound ? "_sound" : "") + (vibro ? "_vibro" : "");
			int importance = sound || vibro ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW;
			NotificationChannel mChannel = new NotificationChannel(channelId,
					"Sync", importance);
			mChannel.setDescription("Syncing data");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.enableVibration(vibro);
			if (!sound) {
				// Channels get a default sound unless it is set to null, so a silent preference
				// must clear it explicitly.
				mChannel.setSound(null, null);
			}
			mNotificationManager.createNotificationChannel(mChannel);
			noti = new NotificationCompat.Builder(this, channelId);
		} else {
			noti = new NotificationCompat.Builder(this);
		}
		// big text style, title, text, auto cancel, ticker, color and small icon
		noti.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(bigText)
				.setBigContentTitle(getString(R.string.app_name)))
				.setContentTitle(getString(R.string.app_name))
				.setContentText(bigText)
				.setAutoCancel(true)
				.setTicker(bigText)
				.setColor(ContextCompat.getColor(this, R.color.accent))
				.setSmallIcon(R.drawable.ic_stat_name); //your app icon

		if (resultPendingIntent != null) {

			noti.setContentIntent(resultPendingIntent);
		}

		if (Prefs.isSoundEnable(this)) {
			noti.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}

		if (Prefs.isVibro(this)) {
			// In an Android vibration pattern the first value is the delay and the second the
			// vibration length, both in milliseconds: wait 500, vibrate 500.
			noti.setVibrate(new long[]{500, 500});
		}
		NotificationManager mNotifyMgr =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notifying with an id already showing replaces that notification instead of adding
		// another.
		mNotifyMgr.notify(reqCode, noti.build());
	}
}
