/*
 * Tests the photo editor, which a private helper opens the way the gallery does, by putting a new
 * photo's MediaStore _id in the Intent. The tests tap options and the send button. They then check
 * the fake backend's received photo, modifications JSON and credit count, the orders kept in
 * OrdersStorage, and the purchase started when the app counts no credit. Rotation and the full
 * view screen are checked for reloading the photo.
 */
package com.lorrilio.gates.software.retouchnow.ui.editing;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.RetouchBackend;

/** The edit screen, sending a photo with its changes, no change chosen, no credit, full view. */
public class SendPhotoTest extends AppTest {
    /**
     * The file last added by edit, kept so the uploaded bytes and the stored order's path can be
     * compared with it.
     */
    private File photo;

    /** Signs in with the backend's bonus credit (or the given credit) and opens the editor as the gallery does, by the photo's _id. */
    private EditPhotoActivity edit(String email, Integer credit) throws Exception {
        photo = phone.addPhoto("Camera", "a.jpg", Color.RED, System.currentTimeMillis());
        MainActivity main = signedIn(email);
        // Only the app's cached config changes, not the backend's. edit(..., 0) makes the app
        // count zero while the backend still holds the sign-in credit, which is why the no-credit
        // test still finds 1 there at the end.
        if (credit != null) RetouchApp.getInstance().setConfig(new Config(credit));
        // Finds the _id as a gallery row would know it, by matching the _data column against the
        // file's path; try-with-resources closes the cursor.
        try (Cursor c = phone.app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{photo.getPath()}, null)) {
            c.moveToFirst();
            main.startActivity(new Intent(main, EditPhotoActivity.class).putExtra("_id", c.getString(0)));
        }
        EditPhotoActivity a = top(EditPhotoActivity.class);
        phone.await(() -> ((ImageView) a.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        return a;
    }

    @Test
    public void sendUploadsThePhotoWithTheChosenChangesAndStoresTheOrder() throws Exception {
        EditPhotoActivity a = edit("send@example.com", null);
        RecyclerView options = a.findViewById(R.id.retouch_options);
        // Children 0 and 2 are the options sent as Better butt and Thinner face; tapping 2 twice
        // turns its isMax to true, as the expected JSON shows.
        options.getChildAt(0).performClick();
        options.getChildAt(2).performClick();
        options.getChildAt(2).performClick(); // a second tap asks for the maximum
        ((EditText) a.findViewById(R.id.description)).setText("brighter please");
        a.findViewById(R.id.fab2).performClick();
        assertTrue(phone.await(() -> phone.texts().contains("Sent!")));
        assertEquals("Sending… 100%", ((TextView) a.findViewById(R.id.percent_text)).getText().toString());

        UsersOrder order = OrdersStorage.getOrders().get(0);
        assertEquals(UsersOrder.Status.PROCESSING, order.getStatus());
        assertEquals(photo.getPath(), order.getOriginalPhoto());
        RetouchBackend.Order sent = backend.order(backend.finish(order.getOderID()).get("data"));
        // Compared as one string, so item order, key order and field names in the app's JSON must
        // all match exactly.
        assertEquals("{\"items\":[{\"name\":\"Better butt\",\"isMax\":false},{\"name\":\"Thinner face\",\"isMax\":true}],"
                + "\"description\":\"brighter please\",\"userOrder\":\"" + order.getOderID() + "\"}", sent.modifications);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(sent.photo.toPath()));
        // The sign-in credit of 1 is spent by the upload, leaving 0.
        assertEquals(0, backend.credits(token()));

        // Closing the success dialog must return to the main screen.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close");
        top(MainActivity.class);
    }

    @Test
    public void anUploadTheBackendRefusesForLackOfCreditShowsTheErrorAndStoresNothing() throws Exception {
        sendPhoto("stale@example.com"); // spends the backend's only credit
        phone.settle();
        RetouchApp.getInstance().setConfig(new Config(1)); // the app still counts one
        send(edit("second.jpg"));
        assertTrue(phone.await(() -> phone.texts().contains("Something went wrong")));
        // Only the order from the first, paid send is stored; the refused upload adds none.
        assertEquals(1, OrdersStorage.getOrders().size());
    }

    @Test
    public void sendWithNoChangeChosenAsksForOne() throws Exception {
        EditPhotoActivity a = edit("nochange@example.com", null);
        a.findViewById(R.id.fab2).performClick();
        phone.settle();
        assertTrue(phone.texts().contains("Choose at least one change"));
        // Nothing was uploaded, so the backend keeps the sign-in credit and no order exists.
        assertEquals(1, backend.credits(token()));
        assertTrue(OrdersStorage.getOrders().isEmpty());
    }

    @Test
    public void withoutCreditTheStoresPriceShowsAndSendStartsAPurchaseThatEndsUnpaid() throws Exception {
        EditPhotoActivity a = edit("nocredit@example.com", 0);
        assertTrue(phone.await(() -> phone.texts().contains("Order a retouch now\nFrom $0.99 per photo\n")));
        assertTrue(phone.texts().contains("Tick the changes you want, then tap here to send the photo."));
        // Even without credit, a send with no change chosen asks for one before any purchase
        // starts.
        a.findViewById(R.id.fab2).performClick();
        phone.settle();
        assertTrue(phone.texts().contains("Choose at least one change"));

        send(a);
        phone.settle();
        assertNotNull(shadowOf(a).getLastIntentSenderRequest()); // the Play Store's buy screen
        // After handing off to the purchase screen, the progress view is hidden, no error shows
        // and nothing reaches the backend.
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertFalse(phone.texts().contains("Something went wrong"));
        assertTrue(OrdersStorage.getOrders().isEmpty());
        assertEquals(1, backend.credits(token()));
    }

    @Test
    public void beforeTheConfigLoadsTheScreenOpensAndSendStartsAPurchase() throws Exception {
        signedIn("noconfig@example.com");
        // Clearing the config after sign-in puts the app in its state before the config has
        // loaded; the editor must still open and send must still lead to a purchase.
        RetouchApp.getInstance().setConfig(null);
        EditPhotoActivity a = edit("a.jpg");
        assertTrue(phone.await(() -> phone.texts().contains("Order a retouch now")));
        send(a);
        phone.settle();
        assertNotNull(shadowOf(a).getLastIntentSenderRequest());
    }

    @Test
    public void rotationKeepsTheScreenOpenedByThePhotosId() throws Exception {
        EditPhotoActivity a = edit("rotate@example.com", null);
        // recreate() destroys and rebuilds the activity as a rotation would; the new instance must
        // find the photo again from the _id in its Intent.
        a.recreate();
        phone.settle();
        EditPhotoActivity b = top(EditPhotoActivity.class);
        assertNotSame(a, b);
        assertTrue(((ImageView) b.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void fullViewShowsThePhoto() throws Exception {
        EditPhotoActivity a = edit("full@example.com", null);
        tap(a.getWindow().getDecorView(), "Full view");
        FullViewActivity full = top(FullViewActivity.class);
        ImageView image = full.findViewById(R.id.image);
        assertTrue(phone.await(() -> image.getDrawable() instanceof BitmapDrawable));
    }
}
