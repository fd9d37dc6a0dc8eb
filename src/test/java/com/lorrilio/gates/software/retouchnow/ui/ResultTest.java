/*
 * Drives the result screen of one order through the app: sentOrder signs in a fresh user and sends
 * a photo, downloadedOrder has the backend finish it and waits for the download, and
 * openFromHistory opens ResultActivity with the order's photos and id. The tests then check what a
 * done order shows and does (slider, share, details, full view, feedback, delete, the rate prompt
 * on leaving) and what an unfinished or incomplete order shows instead. assertMenu and select read
 * and drive the screen's options menu, and slider waits on the phone's clock until both images are
 * in place.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toolbar;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.custom.MovingSeparImageView;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.FullViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The result screen of an order. */
public class ResultTest extends AppTest {
    /**
     * The test method's name becomes the sign-in name, so each test runs as a new user.
     */
    @Rule public TestName name = new TestName();

    /** Signs in and sends a photo through the edit screen with one MAX change and a description. */
    private String sentOrder() throws Exception {
        signedIn(name.getMethodName() + "@example.com"); // a new user with one credit
        EditPhotoActivity screen = edit("r.jpg");
        RecyclerView options = screen.findViewById(R.id.retouch_options);
        options.getChildAt(0).performClick(); // send's second tap makes it MAX
        ((EditText) options.findViewById(R.id.description)).setText("Softer light");
        send(screen);
        // The success dialog shows after the upload completes.
        assertTrue(phone.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        button(DialogInterface.BUTTON_POSITIVE).performClick(); // "Close" on the success dialog
        top(MainActivity.class);
        // Returns the user order id of the first stored order, which the other helpers use to look
        // the order up again.
        return OrdersStorage.getOrders().get(0).getOderID();
    }

    /** The backend finishes the order and the phone downloads the result. */
    private UsersOrder downloadedOrder() throws Exception {
        String userOrder = sentOrder();
        // Pushes the backend's finish message to the phone, which starts the result download.
        phone.push(backend.finish(userOrder));
        assertTrue(phone.await(() -> OrdersStorage.getByUserOrderID(userOrder).getDownloaded()));
        // Re-read from storage so the returned order carries its result photo path and downloaded
        // flag.
        return OrdersStorage.getByUserOrderID(userOrder);
    }

    /** Opens the result screen from the main screen, as the order history does. */
    private ResultActivity openFromHistory(UsersOrder o) throws Exception {
        // Started from the current top activity, with the same three extras the order history
        // passes.
        phone.top().startActivity(new Intent(phone.app, ResultActivity.class)
                .putExtra("urlPhotoBefore", o.getOriginalPhoto())
                .putExtra("urlPhotoAfter", o.getResultPhoto())
                .putExtra("userOrderID", o.getOderID()));
        return top(ResultActivity.class);
    }

    /** Waits, letting the phone's time pass, until the before/after images are shown. */
    private MovingSeparImageView slider(ResultActivity result) throws Exception {
        MovingSeparImageView separ = result.findViewById(R.id.separator);
        // The separator becomes visible only once the images are shown, and awaitClock also
        // advances the phone's clock while it waits.
        assertTrue(phone.awaitClock(() -> separ.getVisibility() == View.VISIBLE));
        return separ;
    }

    /** The screen's own share button (the fragment's hidden one comes first in the view tree). */
    private static View shareButton(ResultActivity result) {
        return ((android.view.ViewGroup) result.findViewById(R.id.content)).getChildAt(1);
    }

    /** Exactly the given items of the screen's menu are shown. */
    private static void assertMenu(ResultActivity result, int... visible) {
        // Every one of the four items is checked, so an item left out of visible must be hidden;
        // the resource name labels a failing check.
        Menu menu = shadowOf(result).getOptionsMenu();
        for (int id : new int[]{R.id.send_feedback, R.id.full_view, R.id.delete, R.id.show_details}) {
            assertEquals(result.getResources().getResourceEntryName(id),
                    java.util.Arrays.stream(visible).anyMatch(v -> v == id), menu.findItem(id).isVisible());
        }
    }

    private void select(ResultActivity result, int id) throws Exception {
        // Calls the handler directly rather than tapping, then steps so the dialog or activity it
        // starts is in place.
        result.onOptionsItemSelected(shadowOf(result).getOptionsMenu().findItem(id));
        phone.step();
    }

    @Test
    public void downloadedOrderShowsBeforeAndAfterAndItsActions() throws Exception {
        // A finished, downloaded order: both photos exist.
        UsersOrder o = downloadedOrder();
        ResultActivity result = openFromHistory(o);
        slider(result);
        Toolbar toolbar = result.findViewById(R.id.toolbar);
        assertEquals("Done", toolbar.getTitle());
        // The subtitle message shows the actual text when the pattern fails.
        assertTrue(toolbar.getSubtitle().toString(), toolbar.getSubtitle().toString().matches("Received \\d+ min.* ago"));
        assertEquals(View.VISIBLE, ((View) result.findViewById(R.id.left_item)).getVisibility());
        assertEquals(View.VISIBLE, ((View) result.findViewById(R.id.right_itme)).getVisibility());
        // Opening a done order marks it viewed.
        assertTrue(OrdersStorage.getByUserOrderID(o.getOderID()).getIsViewved());
        assertMenu(result, R.id.send_feedback, R.id.full_view, R.id.delete, R.id.show_details);

        // Share: the result photo through the app's FileProvider.
        shareButton(result).performClick();
        // The started activity is a chooser, and the share intent sits inside its EXTRA_INTENT.
        Intent share = shadowOf(phone.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lorrilio.gates.software.retouchnow.provider", uri.getAuthority());
        try (java.io.InputStream in = phone.app.getContentResolver().openInputStream(uri)) {
            // Comparing byte counts shows that the content URI serves the whole result file.
            assertEquals(new File(o.getResultPhoto()).length(), in.readAllBytes().length);
        }

        // Details: times, description, the chosen change with its MAX mark.
        select(result, R.id.show_details);
        String details = phone.texts();
        // (?s) lets .* cross newlines, and the fields must appear in exactly this order.
        assertTrue(details, details.matches("(?s).*Order details.*Received .*Sent .*Softer light.*Better butt MAX.*"));
        // The negative button closes the details dialog before the next menu action.
        button(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Full view of the result photo.
        select(result, R.id.full_view);
        assertEquals("file://" + o.getResultPhoto(), top(FullViewActivity.class).getIntent().getStringExtra("photo_url"));
    }

    /**
     * An order whose before photo does not exist and that has no stored changes must still load
     * its result and open its details.
     */
    @Test
    public void anOrderWithoutItsBeforePhotoOrChangesStillShowsItsResultAndDetails() throws Exception {
        signedIn("gone@example.com");
        UsersOrder o = UsersOrder.create("/gone/before.jpg", "user"); // stored with no changes
        o.setStatus(UsersOrder.Status.DONE);
        // The result photo is a real image file added to the phone; the before path is never
        // created.
        o.setResultPhoto(phone.addPhoto("Results", "after.jpg", Color.GREEN, System.currentTimeMillis()).getPath());
        o.setDownloaded(true);
        OrdersStorage.saveOrder(o);
        ResultActivity result = openFromHistory(o);
        // With no slider to wait for, the hidden progress view marks the end of loading.
        assertTrue(phone.awaitClock(() -> result.findViewById(R.id.progress).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, ((View) result.findViewById(R.id.left_item)).getVisibility());

        select(result, R.id.show_details);
        assertTrue(phone.texts().contains("Order details"));
    }

    /**
     * Only a drag that starts on the icon moves the split. For example, a view 480 wide gives x =
     * 240, and with a 48-pixel icon the icon's left edge lands at 240 − 24 = 216, the finger
     * staying at its centre.
     */
    @Test
    public void sliderDragMovesTheSplitOnlyFromTheIcon() throws Exception {
        ResultActivity result = openFromHistory(downloadedOrder());
        MovingSeparImageView separ = slider(result);
        ImageView before = result.findViewById(R.id.right_itme);
        float x0 = separ.getPositionX(), y0 = separ.getPositionY();
        int icon = separ.getIcon().getIntrinsicHeight();
        // The middle of the before view, which is also where the split is dragged to below.
        float x = before.getWidth() / 2f; // the middle of the centred photo

        // A touch away from the icon moves nothing.
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y0 + icon * 3, 0));
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y0 + icon * 3, 0));
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y0 + icon * 3, 0));
        // A 0.5 tolerance on float positions.
        assertEquals(x0, separ.getPositionX(), 0.5f);

        // Dragging the icon to the middle: the selected icon follows, the before photo shows left of it.
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0 + icon / 2f, y0 + icon / 2f, 0));
        assertSame(result.getDrawable(R.drawable.separator_selected).getConstantState(), separ.getIcon().getConstantState());
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y0 + icon / 2f, 0));
        // The icon is centred on the finger, so its left edge is x minus half the icon; the int
        // cast truncates x first.
        assertEquals((int) x - icon / 2, separ.getPositionX(), 0.5f);
        Bitmap shown = ((BitmapDrawable) before.getDrawable()).getBitmap();
        // Five pixels left of the centre the before photo is opaque, five pixels right it is
        // transparent, so the after photo shows through there.
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2 - 5, shown.getHeight() / 2)));
        assertEquals(0, Color.alpha(shown.getPixel(shown.getWidth() / 2 + 5, shown.getHeight() / 2)));
        separ.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y0 + icon / 2f, 0));
        // Releasing restores the normal icon and leaves the split where the drag ended.
        assertSame(result.getDrawable(R.drawable.separator).getConstantState(), separ.getIcon().getConstantState());
        assertEquals((int) x - icon / 2, separ.getPositionX(), 0.5f);
    }

    @Test
    public void feedbackReachesTheBackendAndGoodRatingsOfferTheStore() throws Exception {
        UsersOrder o = downloadedOrder();
        ResultActivity result = openFromHistory(o);
        // Two stars and then five, so both branches of the store prompt are covered on the same
        // order.
        for (int stars : new int[]{2, 5}) {
            select(result, R.id.send_feedback);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
            ((EditText) dialog.findViewById(R.id.msg)).setText(stars + " stars");
            button(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits until the backend has stored this rating for the order's server id.
            assertTrue(phone.await(() -> Integer.valueOf(stars).equals(backend.order(o.getServerOrderID()).rate)));
            assertEquals(stars + " stars", backend.order(o.getServerOrderID()).msg);
            // Two stars: no store prompt; five: the store prompt.
            assertEquals(stars > 3, ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        }
        // After the loop the latest dialog is the store prompt from the five-star rating.
        assertEquals("Rate", button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Sending feedback marks the order rated.
        assertTrue(OrdersStorage.getByUserOrderID(o.getOderID()).getIsRated());
    }

    @Test
    public void deleteAfterConfirmationRemovesTheOrderButKeepsThePhoto() throws Exception {
        UsersOrder o = downloadedOrder();
        ResultActivity result = openFromHistory(o);
        // Delete asks for confirmation first.
        select(result, R.id.delete);
        assertTrue(phone.texts().contains("Confirm"));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(top(MainActivity.class));
        // The result screen closes and the main screen is on top.
        assertTrue(result.isFinishing());
        assertNull(OrdersStorage.getByUserOrderID(o.getOderID()));
        // Only the stored order goes; the downloaded result file stays on disk.
        assertTrue(new File(o.getResultPhoto()).exists());
    }

    @Test
    public void leavingAnUnratedOrderFromANotificationPromptsToRateThenGoesToMain() throws Exception {
        UsersOrder o = downloadedOrder();
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification is keyed by the hash of the order's id.
        android.app.PendingIntent tap = shadowOf(nm).getNotification(o.getId().hashCode()).contentIntent;
        // Closing the phone means the tap below starts the app afresh on the result screen.
        phone.close(); // the user has left the app
        tap.send();
        ResultActivity result = top(ResultActivity.class);

        // Back on an unrated order shows the rate prompt and stays on the result screen, rather
        // than leaving.
        result.onBackPressed();
        phone.step();
        assertTrue(phone.texts().contains("How do you like the result?"));
        assertSame(result, phone.top());
        // Showing the prompt already marks the order rated, so a later back press leaves without
        // asking.
        assertTrue(OrdersStorage.getByUserOrderID(o.getOderID()).getIsRated());

        // Home goes to the main screen, which is not in the back stack after the notification
        // launch.
        shadowOf(result).clickMenuItem(android.R.id.home);
        assertNotNull(top(MainActivity.class));
        assertTrue(result.isFinishing());
    }

    @Test
    public void unfinishedOrderShowsTheBeforePhotoOnlyWithoutDoneActions() throws Exception {
        // Sent but never finished, so there is no result photo.
        UsersOrder o = OrdersStorage.getByUserOrderID(sentOrder());
        ResultActivity result = openFromHistory(o);
        // settle is used rather than slider, since the separator never shows for this order.
        phone.settle();
        Toolbar toolbar = result.findViewById(R.id.toolbar);
        assertEquals("In progress", toolbar.getTitle());
        assertTrue(toolbar.getSubtitle().toString().startsWith("Sent "));
        // right_itme holds the before photo, the only image an unfinished order shows.
        assertEquals(View.VISIBLE, ((View) result.findViewById(R.id.right_itme)).getVisibility());
        assertEquals(View.GONE, ((View) result.findViewById(R.id.left_item)).getVisibility());
        assertEquals(View.GONE, ((View) result.findViewById(R.id.separator)).getVisibility());
        assertEquals(View.GONE, shareButton(result).getVisibility());
        // Only the details item stays visible.
        assertMenu(result, R.id.show_details);
        // Opening an unfinished order does not mark it viewed.
        assertFalse(OrdersStorage.getByUserOrderID(o.getOderID()).getIsViewved());

        // An unfinished order gets no rating prompt when leaving.
        result.onBackPressed(); // no rate prompt: leaves at once
        assertNotNull(top(MainActivity.class));
        assertTrue(result.isFinishing());
    }
}
