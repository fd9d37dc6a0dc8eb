/*
 * Sends in-app purchases already owned on the device to the backend and then consumes them, one at
 * a time, before the service stops itself. onCreate sets up IabHelper. Once setup succeeds, the
 * inventory query fills the purchases queue with up to three products. processNextPurchases takes
 * the head of the queue and sends it. A successful backend reply leads to consumption, whose
 * listener continues the chain; most failures skip straight to the next purchase. An empty queue,
 * or a failed setup or query, calls stopSelf, and onDestroy disposes the helper and sets mHelper
 * to null, which the callbacks check.
 */
package com.lorrilio.gates.software.retouchnow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.billing.IabHelper;
import com.lorrilio.gates.software.retouchnow.model.billing.Purchase;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.firebase.crash.FirebaseCrash;

import java.util.LinkedList;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SyncPurchaseService extends Service {
	private static final String TAG = SyncPurchaseService.class.getSimpleName();
	// The helper object
	IabHelper mHelper;

	/**
	 * FIFO queue: offer appends to the tail, and poll takes the head or returns null when the
	 * queue is empty.
	 */
	LinkedList<Purchase> purchases = new LinkedList<>();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		LLog.d(TAG, ">>>>>>>>> onCreate");
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		LLog.d(TAG, ">>>>>>>>>>>> onDestroy");
		super.onDestroy();
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// From Android O onward, a started background service must go to the foreground, so a
		// low-importance channel and notification are created first; creating an existing channel
		// id again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String NOTIFICATION_CHANNEL_ID = "my_channel_01";
			String channelName = "Sync";
			String channelDescription = "Syncing data";
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription(channelDescription);
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);

			Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Syncing")
				.setAutoCancel(true)
				.build();
			// A negative id: order notifications use the (positive) order ids, and stopping the
			// service removes the notification under its id.
			startForeground(-1, notification);
		}
		// If the system kills the service, it is not restarted with this intent.
		return START_NOT_STICKY;
	}


	private void init() {
		mHelper = new IabHelper(this, null);
		mHelper.enableDebugLogging(false, TAG);
		// Setup completes asynchronously; everything after it happens inside this callback and the
		// listeners it triggers.
		mHelper.startSetup(result -> {
			LLog.d(TAG, "Setup finished.");
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				LLog.d(TAG, "Problem setting up in-app billing: " + result);
				stopSelf();
				return;
			}

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				stopSelf();
				return;
			}

			// IAB is fully set up. Now, let's get an inventory of stuff we own.
			LLog.d(TAG, "Setup successful. Querying inventory.");
			try {
				mHelper.queryInventoryAsync(mGotInventoryListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				LLog.d(TAG, "Error querying inventory. Another async operation in progress.");
				stopSelf();
			}
		});
	}


	/**
	 * Runs when the inventory query ends and turns the owned products into the work queue.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = (result, inventory) -> {
		LLog.d(TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null) {
			stopSelf();
			return;
		}

		// Is it a failure?
		if (result.isFailure()) {
			LLog.d(TAG, "Failed to query inventory: " + result);
			stopSelf();
			return;
		}

		LLog.d(TAG, "Purchase successful.");
		// Clearing the queue drops any leftovers from an earlier query. For example, if
		// "photo.enhance.one" and "photo.enhance.ten" are owned, the queue becomes [one, ten] and
		// "one" is sent first.
		purchases.clear();
		Purchase p = inventory.getPurchase("photo.enhance.one");
		if (p != null) {
			purchases.offer(p);
		}
		p = inventory.getPurchase("photo.enhance.seven");
		if (p != null) {
			purchases.offer(p);
		}
		p = inventory.getPurchase("photo.enhance.ten");
		if (p != null) {
			purchases.offer(p);
		}

		processNextPurchases();
	};

	/**
	 * Called after each step finishes, so purchases are handled strictly one after another; when
	 * the queue is empty, the service stops.
	 */
	private void processNextPurchases() {
		LLog.d(TAG, "processNextPurchases.");
		Purchase p = purchases.poll();
		if (p == null) {
			LLog.d(TAG, "no next Purchases");
			stopSelf();
			return;
		}
		sendPurchaseToBackend(p);
	}

	/**
	 * The request runs on the io scheduler and its callbacks run on the main thread, where the
	 * Toast and the next step are started.
	 */
	private void sendPurchaseToBackend(Purchase p) {
		LLog.d(TAG, "sendPurchaseToBackend");
		NetWork.INSTANCE.getBackendApi().paid(p.getSignature(), p.getOriginalJson())
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<Response<Config>>() {
				@Override
				public void onCompleted() {

					LLog.d("TAG", "sendPurchaseToBackend: onCompleted");
					unsubscribe();

				}

				@Override
				public void onError(Throwable e) {
					LLog.d(TAG, "sendPurchaseToBackend: onError" + e.getMessage());
					// On a transport error this purchase stays unconsumed and the chain moves on
					// to the next one.
					processNextPurchases();
					unsubscribe();
					FirebaseCrash.report(e);

				}

				@Override
				public void onNext(Response<Config> res) {
					LLog.d("TAG", "sendPurchaseToBackend: onNext: " + res);
					// Only a successful reply updates the Config and leads to consumption; the
					// next purchase then starts from the consume listener, not from here.
					if (res.isSuccessful()) {
						RetouchApp.getInstance().setConfig(res.body());
						consume(p);
					} else {
						// A 401 posts a SignOutEvent, shows the access-denied toast, and ends the
						// chain without sending the remaining purchases.
						if (res.code() == 401) {
							RxEventBusProvider.provide().post(new SignOutEvent());
							Toast.makeText(getBaseContext(), R.string.access_denied, Toast.LENGTH_LONG).show();
							unsubscribe();
							return;
						}
						// Any other error code skips this purchase without consuming it.
						processNextPurchases();
						LLog.d(TAG, "sendPurchaseToBackend: onNext http code" + res.code());
					}
					unsubscribe();

				}
			});
	}


	/**
	 * Consumption is asynchronous; its result arrives in mConsumeFinishedListener.
	 */
	private void consume(Purchase p) {
		// Let's be clear: this purchase requires consumption
		// We will consume it instantly.
		LLog.d(TAG, "Starting consumption.");
		try {
			mHelper.consumeAsync(p, mConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			LLog.d(TAG, "Error purchasing: " + e);
			// If another helper operation is still running, this purchase is left unconsumed and
			// the next one is tried.
			processNextPurchases();
		}
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = (purchase, result) -> {
		LLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

		// If onDestroy has already disposed the helper, the chain ends here.
		if (mHelper == null) {
			return;
		}
		if (result.isSuccess()) {
			LLog.d(TAG, "Consumption successful. Provisioning.");
		} else {
			LLog.d(TAG, "Error while consuming: " + result);
		}
		LLog.d(TAG, "End consumption flow.");
		// The chain continues whether or not consumption succeeded.
		processNextPurchases();
	};

}
