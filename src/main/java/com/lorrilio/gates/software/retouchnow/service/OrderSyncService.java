/*
 * Restarts downloads for orders that local storage lists as not yet downloaded for the signed-in
 * account. onHandleWork returns early when there is no access token or no pending order. Otherwise
 * it passes each non-null order to startDownload, which asks NetWork for a download id and saves
 * the order with that id. Work is queued under job id 1000.
 */
package com.lorrilio.gates.software.retouchnow.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.utils.LLog;

import java.util.List;

public class OrderSyncService extends JobIntentService{

	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, OrderSyncService.class, 1000, work);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		LLog.d(TAG, "check if has not downloaded orders");
		RetouchApp app = RetouchApp.getInstance();

		if (!app.hasAccessToken()){
			LLog.d(TAG, "no account object");
			return;
		}
		final List<UsersOrder> toDownloadOrderList =
			OrdersStorage.getToDownloadOrderList(app.getAcct().getId());
		// A null list and an empty list both mean there is nothing to sync.
		if (toDownloadOrderList == null || toDownloadOrderList.isEmpty()) {
			LLog.d(TAG, "no orders to sync");
			return;
		}
		LLog.d(TAG, "has to sync orders: " + toDownloadOrderList.size());

		for (UsersOrder order : toDownloadOrderList) {
			if (order != null) {
				startDownload(order);
			}
		}
	}

	/**
	 * When downloadWithManager returns null, the order is not saved again and keeps its previous
	 * download id.
	 */
	private void startDownload(@NonNull final UsersOrder order) {
		final Long downloadID = NetWork.INSTANCE.downloadWithManager(order.getServerOrderID());
		if (downloadID != null) {
			LLog.d(TAG, "retry download Order with downloadId: " + downloadID);
			order.setDownloadID(downloadID);
			OrdersStorage.saveOrder(order);
		}
	}

	/**
	 * Although it is declared last, this static field is initialized when the class loads, so it
	 * is set before onHandleWork logs with it.
	 */
	private static String TAG = OrderSyncService.class.getSimpleName();

}
