/*
 * A background job that registers this device's Firebase token with the backend once the user has
 * an access token. The backend is sent the token and the user's country and replies with a Config.
 * That Config is stored on the app and posted on the event bus. Work is queued through
 * enqueueWork, and onHandleWork runs on the job's worker thread. The network call runs on the io
 * scheduler, and its reply is handled on the main thread.
 */
package com.lorrilio.gates.software.retouchnow.service.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBus;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegistrationIntentService extends JobIntentService {

	private static final String TAG = "RegIntentService";

	RxEventBus bus = RxEventBusProvider.provide();

	public static void enqueueWork(Context context, Intent work) {
		// JobIntentService needs one job id for every enqueue of a given service class, so 1001
		// must stay fixed.
		enqueueWork(context, RegistrationIntentService.class, 1001, work);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		// With no access token, the job ends without a request, so registration only happens if
		// the work is queued again later.
		if (!RetouchApp.getInstance().hasAccessToken()) {
			LLog.e(TAG, "GCM Registration no access token");
			return;

		}

		LLog.i(TAG, "GCM Registration Token start");
		// getToken may return null while the token is not yet generated; sendFCMTokenToBackend
		// then sends nothing.
		String token = FirebaseInstanceId.getInstance().getToken();
		LLog.i(TAG, "GCM Registration Token: " + token);
		sendFCMTokenToBackend(token);
	}

	/**
	 * Sends the FCM token to the backend and stores the returned config.
	 *
	 * @param token The new token.
	 */
	protected void sendFCMTokenToBackend(String token) {
		// A null or empty token is skipped silently.
		if (!TextUtils.isEmpty(token)) {
			NetWork.INSTANCE.getBackendApi().register(token, Utils.getUserCountry()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<Response<Config>>() {
						@Override
						public void onCompleted() {
							unsubscribe();
						}

						@Override
						public void onError(Throwable throwable) {
							LLog.e(TAG, "Throwable: ", throwable);
							FirebaseCrash.report(throwable);
						}

						@Override
						public void onNext(Response<Config> response) {
							if (response.isSuccessful()) {
								// The config is stored before it is posted, so subscribers that
								// read it from the app see the new value.
								RetouchApp.getInstance().setConfig(response.body());
								LLog.d(TAG, "count: " + response.body().getCredit());
								bus.post(response.body());
							} else {
								if (response.code() == 418 || response.code() == 401) {
									// these codes are not reported
								} else {
									// Every unsuccessful code other than 418 and 401 goes to crash
									// reporting.
									FirebaseCrash.report(new Exception("registration id service, code: " + response.code()));
								}
							}
							// The subscriber detaches after the first response; onCompleted also
							// unsubscribes for the case where no response arrived.
							unsubscribe();
						}
					});
		}
	}
}
