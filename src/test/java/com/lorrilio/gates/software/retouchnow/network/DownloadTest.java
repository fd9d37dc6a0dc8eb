/*
 * Checks the finished-order download path: orders marked done without a download are fetched once
 * the network goes from offline to online, and a download the backend refuses has its download id
 * cleared. online() fakes the connectivity change and broadcast, AppTest's sendPhoto, edit and
 * send produce real orders, and the store binding is swapped for a paying one so a second photo
 * can be sent. Each order's notification must start ResultActivity with that order's own extras
 * even after the phone is closed.
 */
package com.lorrilio.gates.software.retouchnow.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.StoreBillingService;
import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.PaidPurchaseTest;
import com.lorrilio.gates.software.retouchnow.ui.ResultActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Completed and failed downloads, and the sync that restarts pending ones when the phone is back online. */
public class DownloadTest extends AppTest {

    /**
     * Changes the active network's state through its shadow, then broadcasts CONNECTIVITY_ACTION
     * and steps so receivers see the change; calling false then true gives one offline-to-online
     * transition.
     */
    private void online(boolean on) throws Exception {
        NetworkInfo info = ((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.step();
    }

    @Override
    protected Class<? extends StoreBillingService> store() {
        // With the default store the second send would stop at the purchase offer.
        return PaidPurchaseTest.PayingStore.class; // the second photo buys its credit
    }

    @Test
    public void backOnlineThePendingOrdersAreDownloadedAndEachNotificationOpensItsOwnResult() throws Exception {
        UsersOrder first = sendPhoto("pending@example.com");
        EditPhotoActivity screen = edit("second.jpg");
        // The price offer must show before send, since this second photo is paid for.
        assertTrue(phone.await(() -> phone.texts().contains("From $0.99 per photo")));
        send(screen);
        assertTrue(phone.await(() -> phone.texts().contains("Sent!")));
        finishedNotDownloaded(first);
        // Both orders end up DONE with a server id and no download id, which is the state the sync
        // restarts.
        UsersOrder second = finishedNotDownloaded(OrdersStorage.getOrders().get(0)); // newest first

        online(false);
        online(true);
        assertTrue(phone.await(() -> OrdersStorage.getByUserOrderID(first.getOderID()).isDownloaded()
                && OrdersStorage.getByUserOrderID(second.getOderID()).isDownloaded()));
        UsersOrder got = OrdersStorage.getByUserOrderID(second.getOderID());
        // The downloaded result must match the backend's photo byte for byte.
        assertArrayEquals(Files.readAllBytes(backend.order(got.getServerOrderID()).photo.toPath()),
                Files.readAllBytes(new File(got.getResultPhoto()).toPath()));
        // The backend also records the download, which may arrive after the local flag is set.
        assertTrue(phone.await(() -> backend.order(got.getServerOrderID()).downloaded));

        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification stays while the next syncs run (the purchase sync's own notification once took its id).
        online(false);
        online(true);
        phone.settle();
        // Each order's notification opens its own result: with one shared pending intent, a tap opens
        // the order downloaded first, and the other tap finds the intent used up.
        for (UsersOrder o : new UsersOrder[]{second, first}) {
            UsersOrder done = OrdersStorage.getByUserOrderID(o.getOderID());
            // Each notification is posted under its order's database id.
            Notification n = shadowOf(nm).getNotification(done.getId().intValue());
            assertEquals("Your retouched photo has arrived", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("my_channel_01", n.getChannelId());
            // With the phone closed, the intent alone has to bring up the result screen.
            phone.close(); // the user is elsewhere
            n.contentIntent.send();
            ResultActivity result = top(ResultActivity.class);
            // The extras must name this loop's order, not the other one.
            assertEquals(done.getOderID(), result.getIntent().getStringExtra("userOrderID"));
            assertEquals(done.getResultPhoto(), result.getIntent().getStringExtra("urlPhotoAfter"));
        }
    }

    @Test
    public void aRefusedDownloadClearsTheDownloadIdAndAnUnknownIdChangesNothing() throws Exception {
        signedIn("failed@example.com");
        UsersOrder order = UsersOrder.create("/photo.jpg", "user");
        OrdersStorage.saveOrder(order);
        // The backend has no such order and refuses the download.
        phone.push(Map.of("command", "download", "data", "srv-none", "order", order.getOderID()));
        // The push sets a download id at once, before the backend answers.
        assertNotNull(OrdersStorage.getByUserOrderID(order.getOderID()).getDownloadID());
        assertTrue(phone.await(() -> OrdersStorage.getByUserOrderID(order.getOderID()).getDownloadID() == null));
        assertFalse(OrdersStorage.getByUserOrderID(order.getOderID()).isDownloaded());

        // Id 99 matches no stored order, so the completion broadcast leaves the order DONE and not
        // downloaded.
        phone.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L));
        phone.settle();
        UsersOrder got = OrdersStorage.getByUserOrderID(order.getOderID());
        assertEquals(UsersOrder.Status.DONE, got.getStatus());
        assertFalse(got.isDownloaded());
    }
}
