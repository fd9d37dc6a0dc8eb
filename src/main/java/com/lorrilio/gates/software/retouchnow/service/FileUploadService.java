/*
 * Uploads one image file with its Modifications to the backend as a multipart request on the
 * JobIntentService worker thread, and reports progress and outcome on the shared event bus.
 * getIntent packs the path, modifications and order into extras that onHandleWork reads back under
 * the same keys. While the body streams, ProgressRequestBody callbacks post percentage events. The
 * final response, or the IOException, is wrapped in a ProgresEvents and posted from the main
 * thread. A successful upload replaces the app's Config with the returned one and saves the order
 * locally.
 */
package com.lorrilio.gates.software.retouchnow.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBus;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.Modifications;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.network.ProgresEvents;
import com.lorrilio.gates.software.retouchnow.network.ProgressRequestBody;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.io.IOException;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;

public class FileUploadService extends JobIntentService {
	private static final String TAG = FileUploadService.class.getSimpleName();

	/**
	 * Shared by the progress callback and post(), so both kinds of ProgresEvents reach the same
	 * subscribers.
	 */
	RxEventBus bus = RxEventBusProvider.provide();

	/**
	 * The extra keys here must match the ones read in onHandleWork, or the work is dropped there
	 * as invalid.
	 */
	public static Intent getIntent(@NonNull Context context, @NonNull String path, @NonNull Modifications modifications, @NonNull UsersOrder order) {
		Intent intent = new Intent(context, FileUploadService.class);
		intent.putExtra("path_extra_image", path);
		intent.putExtra("modifications_extra", modifications);
		intent.putExtra("user_order", order);
		return intent;
	}

	/**
	 * JobIntentService needs a fixed job id per service class; 1002 keeps this queue apart from
	 * OrderSyncService's 1000.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, FileUploadService.class, 1002, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		String path = intent.getStringExtra("path_extra_image");
		Modifications modifications = intent.getParcelableExtra("modifications_extra");
		UsersOrder userOrder = intent.getParcelableExtra("user_order");


		// A null userOrder is not rejected here; it only skips saving the order after a successful
		// upload, and that case is reported instead.
		if (TextUtils.isEmpty(path) || modifications == null) {
			LLog.e(TAG, "invalid parameters");
			return;
		}
		File raw = new File(path);
		// This callback runs on the thread that writes the request body, so these events are
		// posted from there rather than through the main-thread handler.
		ProgressRequestBody fileBody = new ProgressRequestBody(raw, new ProgressRequestBody.UploadCallbacks() {

			@Override
			public void onProgressUpdate(int percentage) {
				LLog.d(TAG, "% percentage: " + percentage);
				bus.post(new ProgresEvents(percentage));
			}
		});

		// Sends the file under the form field "file", using the file's own name as the filename.
		MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", raw.getName(), fileBody);
		Call<Config> upload = NetWork.INSTANCE.getBackendApi().uploadImage(modifications, filePart);
		try {
			// execute() blocks, which is acceptable because onHandleWork already runs off the main
			// thread; HTTP error codes come back as an unsuccessful response rather than an
			// exception.
			Response<Config> resp = upload.execute();
			if (resp.isSuccessful()) {
				RetouchApp.getInstance().setConfig(resp.body());
				if (userOrder != null) {
					OrdersStorage.saveOrder(userOrder);
				} else {
					FirebaseCrash.report(new Exception("upload service, user order not saved"));
				}

			} else {
				FirebaseCrash.report(new Exception("upload service, code: " + resp.code()));
			}
			LLog.d(TAG, "Response Code: " + resp.code());

			// Posted for both successful and failed responses, so subscribers must check the
			// wrapped response themselves.
			post(new ProgresEvents(resp));
		} catch (IOException e) {
			FirebaseCrash.report(e);
			post(new ProgresEvents(e));
		}
	}

	private void post(ProgresEvents progresEvents) {
		// A Handler on the main looper delivers the final event on the UI thread.
		new Handler(Looper.getMainLooper()).post(() -> bus.post(progresEvents));
	}
}
