/*
 * Follows a sent order through the push that finishes it, its download and its row in order
 * history, and checks the history list alone. openHistory settles the main screen and opens drawer
 * entry 1, and font() loads the asset typefaces the status labels are compared against. Orders are
 * set up either by sendPhoto and backend.finish or by saving UsersOrder objects directly, and a
 * finished order left without a download is downloaded again when its row is tapped.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.editing.FullViewActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/** A push message, its download and the order history in one run, and the order history alone. */
public class OrderHistoryTest extends AppTest {

    /**
     * Settling first lets the main screen finish loading before the drawer opens.
     */
    private RecyclerView openHistory(MainActivity main) throws Exception {
        phone.settle();
        phone.drawer(main, 1);
        return main.findViewById(R.id.history_list);
    }

    private Typeface font(String name) {
        // assertSame below compares instances, so the checks rely on load handing back one
        // Typeface per path.
        return TypefaceUtils.load(phone.app.getAssets(), "fonts/" + name + ".ttf");
    }

    @Test
    public void sentPhotoComesBackByPushAndDownloadAndOpensFromTheHistory() throws Exception {
        UsersOrder sent = sendPhoto("history@example.com");
        phone.push(backend.finish(sent.getOderID()));
        // Right after the push the order is DONE, holds the backend's server id and a received
        // time, and its download has started.
        UsersOrder done = OrdersStorage.getByUserOrderID(sent.getOderID());
        assertEquals(UsersOrder.Status.DONE, done.getStatus());
        assertEquals(backend.finish(sent.getOderID()).get("data"), done.getServerOrderID());
        assertTrue(done.getReceivedDate() > 0);
        assertNotNull(done.getDownloadID());
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is keyed by the order's database id.
        assertEquals("Your photo is ready", shadowOf(nm).getNotification(done.getId().intValue()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertTrue(phone.await(() -> OrdersStorage.getByUserOrderID(sent.getOderID()).isDownloaded()));
        UsersOrder got = OrdersStorage.getByUserOrderID(sent.getOderID());
        assertArrayEquals(Files.readAllBytes(backend.order(got.getServerOrderID()).photo.toPath()),
                Files.readAllBytes(new File(got.getResultPhoto()).toPath()));

        // ReceivedOrder refreshes the drawer's count of new results.
        MainActivity main = top(MainActivity.class);
        phone.settle();
        // Row 2 of the drawer list is order history, whose counter shows the new unviewed result.
        assertEquals("1", ((TextView) ((ListView) main.findViewById(R.id.left_drawer)).getChildAt(2).findViewById(R.id.count)).getText().toString());
        RecyclerView list = openHistory(main);
        TextView status = list.getChildAt(0).findViewById(R.id.status);
        assertEquals("Done", status.getText().toString());
        // A DONE order not yet viewed has its status in bold; the viewed one in the other test
        // uses regular.
        assertSame(font("Roboto-Bold"), status.getTypeface());
        list.getChildAt(0).performClick();
        ResultActivity result = top(ResultActivity.class);
        assertEquals(got.getResultPhoto(), result.getIntent().getStringExtra("urlPhotoAfter"));
    }

    @Test
    public void listsStatusesAndTimesAndSaysWhenEmpty() throws Exception {
        MainActivity main = signedIn("list@example.com");
        openHistory(main);
        // With no orders the history shows its empty message.
        assertTrue(phone.texts().contains("No orders yet"));

        String user = RetouchApp.getInstance().getAcct().getId();
        // A done row shows its received time and the other rows their sent time, so the expected
        // text pairs Done with 3 hours ago, Rejected with 1 hour ago and In progress with 2 hours
        // ago.
        long hour = 3600_000L, now = System.currentTimeMillis();
        UsersOrder processing = UsersOrder.create("/a.jpg", user);
        processing.setCreatedDate(now - 2 * hour);
        UsersOrder rejected = UsersOrder.create("/b.jpg", user);
        rejected.setCreatedDate(now - hour);
        rejected.setStatus(UsersOrder.Status.REJECT);
        UsersOrder viewed = UsersOrder.create("/c.jpg", user);
        viewed.setStatus(UsersOrder.Status.DONE);
        viewed.setDownloaded(true);
        viewed.setIsViewved(true);
        viewed.setReceivedDate(now - 3 * hour);
        for (UsersOrder o : new UsersOrder[]{processing, rejected, viewed}) OrdersStorage.saveOrder(o);
        // Another screen over the history and back: the list reloads in place.
        main.startActivity(new Intent(main, FullViewActivity.class).putExtra("photo_url", "file:///a.jpg"));
        top(FullViewActivity.class).finish();
        top(MainActivity.class);
        phone.settle();
        RecyclerView list = main.findViewById(R.id.history_list);
        assertEquals(3, list.getChildCount());
        assertFalse(phone.texts().contains("No orders yet"));
        assertTrue(phone.texts().contains("Done\nReceived 3 hours ago\nRejected\nSent 1 hour ago\nIn progress\nSent 2 hours ago"));
        assertSame(font("Roboto-Regular"), ((TextView) list.getChildAt(0).findViewById(R.id.status)).getTypeface());
    }

    @Test
    public void undownloadedOrderSaysSoAndDownloadsAgain() throws Exception {
        UsersOrder order = finishedNotDownloaded(sendPhoto("again@example.com"));

        RecyclerView list = openHistory(top(MainActivity.class));
        // Tapping a done order with no download shows a notice and starts the download again
        // instead of opening the result.
        list.getChildAt(0).performClick();
        assertTrue(phone.texts().contains("The photo is not downloaded yet"));
        assertTrue(phone.await(() -> OrdersStorage.getByUserOrderID(order.getOderID()).isDownloaded()));
        // The main screen stays on top, since no result screen opens.
        assertTrue(phone.top() instanceof MainActivity);
    }
}
