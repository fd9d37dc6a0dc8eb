/*
 * Handles a finished DownloadManager download of an order's result photo. onReceive maps the
 * download id to a stored order, and an unknown id is only reported, listing every stored download
 * id. For a known order it queries the download's row. On success it records the file path, marks
 * the order downloaded, tells the backend, posts a ReceivedOrder event and shows a notification
 * that opens the splash screen with that order. On failure or a missing row it clears the order's
 * download id, and a 401 reason also posts a sign-out event.
 */
package com.lorrilio.gates.software.retouchnow.network;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.events.ReceivedOrder;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.SplashScreenActivity;
import com.lorrilio.gates.software.retouchnow.utils.Constants;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.firebase.crash.FirebaseCrash;

import java.io.File;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // If the intent carries no id, -1 is used and passed to the order lookup like any other
        // id.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        LLog.i(TAG, "Download completed");


        UsersOrder usersOrder = OrdersStorage.getOrderByDownloadID(downloadId);
        if (usersOrder == null) {
            LLog.i(TAG, "No such order with id: " + downloadId);
            // Builds a string such as "ids: 5, 9, " from every stored order so the report shows
            // which ids were known; a null list leaves just the prefix.
            List<UsersOrder> list = OrdersStorage.getAllOrdersForDebug();
            String ids = "ids: ";
            if (list != null) {
                for (UsersOrder usersOrder1 : list) {
                    ids += usersOrder1.getDownloadID() + ", ";
                }
            }
            FirebaseCrash.report(new Exception("download receiver: no order with such id: " + ids));
        } else {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Filtering by one id yields at most one row; the cursor is closed in the finally
            // block whichever branch runs or throws.
            Cursor c = downloadManager.query(query);
            try {
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Any status other than successful, not only failed, takes the failure branch
                    // and clears the download id.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        onFileDownloaded(context, usersOrder, c);
                    } else {
                        // For a failed download this column holds either the HTTP status code or a
                        // DownloadManager error constant, so 401 below means the server rejected
                        // the request.
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        LLog.e(TAG, "download failed, code: " + reason);
                        handleData(usersOrder, c);
                        FirebaseCrash.report(new Exception("download receiver: failed code: " + reason + ", serverOrderId:" + usersOrder.getServerOrderID()));
                        clearDownloadIdAndSave(usersOrder);
                        if (reason == 401) {
                            RxEventBusProvider.provide().post(new SignOutEvent());
                            Toast.makeText(context, R.string.access_denied, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // No row means DownloadManager no longer has this download, so the order's id
                    // is cleared to stop it pointing at one.
                    FirebaseCrash.report(new Exception("download receiver: clearDownloadIdAndSave"));
                    clearDownloadIdAndSave(usersOrder);
                }
            } finally {
                c.close();
            }
        }
    }

    protected void onFileDownloaded(Context context, UsersOrder usersOrder, Cursor c) {
        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        LLog.i(TAG, "uriString " + uriString);
        File mFile = new File(Uri.parse(uriString).getPath());
        LLog.i(TAG, "mFile " + mFile.getAbsolutePath());
        if (!mFile.exists()) {
            FirebaseCrash.report(new Exception("download receiver: file not exist"));
        }
        // Both checks only report, and processing continues. File.length() returns 0 for a missing
        // file, so a missing file is reported twice, the second time as "file size (byte): 0".
        if (mFile.length() < 1024) {
            FirebaseCrash.report(new Exception("download receiver: file size (byte): " + mFile.length()));
        }
        // The order is saved as downloaded before the backend call and before the ReceivedOrder
        // event is posted.
        saveToDatabase(usersOrder, mFile);
        notifyBackendAboutSuccessDownload(usersOrder.getServerOrderID());
        RxEventBusProvider.provide().post(new ReceivedOrder());
        String message = context.getString(R.string.receivedOrder);
        sendNotificationWithData(message, context, usersOrder);
    }

    /**
     * The call is fire-and-forget: the Boolean reply is ignored and an error is only reported, so
     * a failed call leaves the local downloaded state as it is.
     */
    protected void notifyBackendAboutSuccessDownload(String serverOrderID) {
        // Notify backend we successfully downloaded our result.
        NetWork.INSTANCE.getBackendApi().downloadOK(serverOrderID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        FirebaseCrash.report(e);
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Boolean response) {
                        //nothing to do
                        unsubscribe();
                    }
                });
    }

    protected void saveToDatabase(UsersOrder usersOrder, File mFile) {
        usersOrder.setResultPhoto(mFile.getAbsolutePath());
        usersOrder.setDownloaded(true);
        OrdersStorage.saveOrder(usersOrder);
    }

    protected void clearDownloadIdAndSave(UsersOrder usersOrder) {
        usersOrder.setDownloadID(null);
        OrdersStorage.saveOrder(usersOrder);
    }

    private void handleData(UsersOrder usersOrder, Cursor c) {
        // Logs the reason both as an int and as the column's string form; nothing on the order is
        // changed.
        String reasonText = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        LLog.i("handleData()", " Reason: " + getColumnInt(c, DownloadManager.COLUMN_REASON));
        LLog.i("handleData()", "Reason str: " + reasonText);
    }

    private int getColumnInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private void sendNotificationWithData(String notificationText, Context context, UsersOrder usersOrder) {

        // Request code 0 is shared by every order, so the per-order action below is what keeps
        // their pending intents apart; FLAG_ONE_SHOT lets the intent fire once.
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Constants.Model, usersOrder);
        // An action of its own per order keeps this intent from matching another pending intent to
        // the splash screen, which would open that one's order (or none).
        intent.setAction("order" + usersOrder.getId());

        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_channel_01")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notificationText).setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification id comes from the order id's hash, so a second notification for the
        // same order replaces the first.
        notificationManager.notify(usersOrder.getId().hashCode(), notificationBuilder.build());
    }
}
