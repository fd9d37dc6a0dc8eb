/*
 * Feeds "msg", "download" and "reject" pushes straight into the phone and reads the results back
 * from the shadowed NotificationManager and OrdersStorage. notification() insists on exactly one
 * posted notification, so each test that calls it relies on its push posting a single one. The
 * tests cover how sound and vibration follow the settings, both on the notification and on its
 * channel, and that every notification opens SplashScreenActivity.
 */
package com.lorrilio.gates.software.retouchnow.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.db.Prefs;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.SplashScreenActivity;

import org.junit.Test;

import java.util.Map;

/** The "msg" and "reject" push messages ("download" runs in OrderHistoryTest's whole-job test). */
public class PushTest extends AppTest {

    private NotificationManager nm() {
        return (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fails unless exactly one notification was posted, then returns that one.
     */
    private Notification notification() {
        assertEquals(1, shadowOf(nm()).size());
        return shadowOf(nm()).getAllNotifications().get(0);
    }

    @Test
    public void msgShowsItsTextWithSoundAndVibrationAsSettingsSay() {
        Prefs.setSoundEnable(false, phone.app);
        Prefs.setVibro(true, phone.app);
        phone.push(Map.of("command", "msg", "data", "Your retoucher says hello"));
        Notification n = notification();
        assertEquals("Your retoucher says hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With sound off no sound is attached; with vibration on the pattern is {500, 500}.
        assertNull(n.sound);
        assertArrayEquals(new long[]{500, 500}, n.vibrate);
        // From Android O the channel decides.
        NotificationChannel channel = nm().getNotificationChannel(n.getChannelId());
        assertTrue(channel.shouldVibrate());
        assertNull(channel.getSound());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        // The saved intent in the pending intent's shadow shows which activity a tap would start.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessageAndAFinishedOrderEachOpenTheAppFromTheirNotification() throws Exception {
        UsersOrder order = UsersOrder.create("/photo.jpg", "user");
        OrdersStorage.saveOrder(order);
        phone.push(Map.of("command", "msg", "data", "Hello"));
        phone.push(Map.of("command", "download", "data", "server-order", "order", order.getOderID()));
        // One notification for the message and one for the finished order.
        assertEquals(2, shadowOf(nm()).size());
        for (Notification n : shadowOf(nm()).getAllNotifications()) {
            n.contentIntent.send();
            // getNextStartedActivity takes intents off the queue, so each loop step sees the
            // activity its own send started.
            assertEquals(SplashScreenActivity.class.getName(), shadowOf(phone.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rejectMarksTheStoredOrderRejectedAndNotifies() {
        UsersOrder order = UsersOrder.create("/photo.jpg", "user");
        OrdersStorage.saveOrder(order);
        // backend.reject gives the push data for a rejection of that order id.
        phone.push(backend.reject(order.getOderID()));
        UsersOrder stored = OrdersStorage.getByUserOrderID(order.getOderID());
        assertEquals(UsersOrder.Status.REJECT, stored.getStatus());
        // A rejection also records when it was received.
        assertTrue(stored.getReceivedDate() > 0);
        assertEquals("Your photo could not be retouched", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
