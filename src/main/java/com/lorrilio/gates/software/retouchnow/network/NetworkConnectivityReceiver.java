/*
 * Restarts background syncing when connectivity returns. Each broadcast compares the current
 * online state with the one seen on this instance's previous broadcast, and sync starts only on an
 * offline-to-online change.
 */
package com.lorrilio.gates.software.retouchnow.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorrilio.gates.software.retouchnow.service.OrderSyncService;
import com.lorrilio.gates.software.retouchnow.service.SyncPurchaseService;
import com.lorrilio.gates.software.retouchnow.service.gcm.RegistrationIntentService;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;

public class NetworkConnectivityReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = NetworkConnectivityReceiver.class.getSimpleName();

    /**
     * Starts true, so a first broadcast that finds the device online does not trigger a sync.
     */
    private boolean hasConnection = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean curState = Utils.isOnline(context);
        LLog.d(LOG_TAG, "onReceive connected: " + curState);
        if (curState && !hasConnection) {
            LLog.d(LOG_TAG, "onReceive start sync");
            startSync(context);
        }
        hasConnection = curState;
    }

    protected void startSync(Context context) {
        RegistrationIntentService.enqueueWork(context, new Intent());
        OrderSyncService.enqueueWork(context, new Intent());
        // From Android O a plain startService from the background is not allowed, so the service
        // is started as a foreground service there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, SyncPurchaseService.class));
        } else {
            context.startService(new Intent(context, SyncPurchaseService.class));
        }
    }
}
