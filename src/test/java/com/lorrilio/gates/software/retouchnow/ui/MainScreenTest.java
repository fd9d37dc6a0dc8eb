/*
 * Exercises the main screen after a remembered sign-in: the drawer header and its five entries
 * with back returning to albums, recreation, the rate-us prompt counted over launches, the
 * examples pager and its slider, and the free editor. main() waits for the screen to settle,
 * relaunch() detects a new dialog by comparing it with the latest one from before, and drag()
 * sends a synthetic touch sequence to the pager.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.custom.MovingSeparImageView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen's drawer, back and rate-us prompt, the examples, the free editor. */
public class MainScreenTest extends AppTest {

    /** The main screen after a later launch, with the albums' storage permission answered. */
    private MainActivity main(String email) throws Exception {
        // Settling after sign-in lets the albums load before the caller looks at the screen.
        MainActivity main = signedIn(email);
        phone.settle();
        return main;
    }

    @Test
    public void drawerShowsTheAccountAndOpensEachScreenAndBackReturnsToAlbums() throws Exception {
        MainActivity main = main("drawer@example.com");
        // A DONE, downloaded order for this account makes the history entry's count read 1.
        UsersOrder result = UsersOrder.create("file:///a.jpg", RetouchApp.getInstance().getAcct().getId());
        result.setStatus(UsersOrder.Status.DONE);
        result.setDownloaded(true);
        OrdersStorage.saveOrder(result);

        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        phone.settle();
        // The header shows the account; the order history row counts the new result.
        assertTrue(phone.texts(), phone.texts().contains("drawer\ndrawer@example.com\nProfessional retouch\nOrder history\n1\nBuy credits\n"));

        // Entry 3 has no title to check; the examples screen is recognised by its pager holding 3
        // pages.
        String[] titles = {"Order history", "Buy credits", null, "Free photo editor", "Settings"};
        for (int entry = 1; entry <= 5; entry++) {
            phone.drawer(main, entry);
            if (titles[entry - 1] != null) assertTrue(phone.texts(), phone.texts().startsWith(titles[entry - 1]));
            else assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
            main.onBackPressed();
            phone.settle();
            assertTrue(phone.texts(), phone.texts().startsWith("Professional retouch"));
        }
        // Back on the albums screen finishes the activity rather than going anywhere else.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreationKeepsTheScreenAndBackStillReturnsToAlbums() throws Exception {
        phone.drawer(main("recreate@example.com"), 5);
        MainActivity before = (MainActivity) phone.top();
        // recreate builds a new instance, and it must still show settings and still go back to
        // albums.
        before.recreate();
        phone.settle();
        MainActivity main = (MainActivity) phone.top();
        assertNotSame(before, main);
        assertTrue(phone.texts(), phone.texts().startsWith("Settings"));
        main.onBackPressed();
        phone.settle();
        assertTrue(phone.texts(), phone.texts().startsWith("Professional retouch"));
    }

    /** Closes the main screen and launches it again; returns the rate-us prompt shown by this launch, or null. */
    private AlertDialog relaunch() throws Exception {
        // A prompt counts as new only if the latest dialog has changed since before this launch.
        Dialog before = ShadowDialog.getLatestDialog();
        if (phone.top() != null) phone.top().finish();
        // Stepping lets the finish complete before the next launch.
        phone.step();
        phone.launch(MainActivity.class, new Intent());
        phone.settle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d == before ? null : (AlertDialog) d;
    }

    @Test
    public void rateUsPromptShowsFromTheFourthLaunchUntilRated() throws Exception {
        // signedIn is the first launch, so the three relaunches below are launches 2, 3 and 4.
        signedIn("rate@example.com");
        assertEquals(null, relaunch());
        assertEquals(null, relaunch());
        AlertDialog prompt = relaunch();
        assertTrue(phone.texts(), phone.texts().contains("Rate the app"));
        // Declining keeps the prompt coming on later launches; rating stops it.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        prompt = relaunch();
        assertTrue(phone.texts(), phone.texts().contains("Rate the app"));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(null, relaunch());
    }

    /** A finger drags across the pager from (x0, y) to (x1, y), in the pager's own coordinates. */
    private void drag(View pager, float x0, float x1, float y) throws Exception {
        // Down at x0, four moves at quarter steps 10 ms apart, then up at x1 50 ms after the down;
        // for x0 100 and x1 30 the moves land at 82.5, 65, 47.5 and 30.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int k = 1; k <= 4; k++) pager.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 4, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
        phone.step();
    }

    @Test
    public void draggingAnExampleSliderStopsPageSwipesUntilReleased() throws Exception {
        MainActivity main = main("examples@example.com");
        phone.drawer(main, 3);
        phone.awaitClock(() -> {
            View slider = main.findViewById(R.id.separator);
            return slider != null && slider.getVisibility() == View.VISIBLE;
        });
        ViewPager pager = main.findViewById(R.id.viewpager);
        MovingSeparImageView sep = main.findViewById(R.id.separator);
        float start = sep.getPositionX();
        // The page shows the before image left of the slider and the after image right of it.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        pager.draw(new android.graphics.Canvas(shot));
        // The left edge draws the before image and the right edge the after image.
        assertEquals(0xff9e9e9e, shot.getPixel(10, 10));
        assertEquals(0xffffcc80, shot.getPixel(pager.getWidth() - 10, 10));
        // The finger takes the slider's handle and drags it left: the slider moves, the page stays.
        drag(pager, start + 5, 30, sep.getPositionY() + 5);
        assertTrue(sep.getPositionX() < start - 50);
        assertEquals(0, pager.getCurrentItem());
        // Released, the same drag elsewhere turns the page.
        drag(pager, start + 5, 30, 20);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void freeEditorOpensThePickedPhotoAndReportsTheSavedChange() throws Exception {
        // The photo is added before the main screen opens so its album lists it.
        File photo = phone.addPhoto("Trips", "t.jpg", Color.BLUE, System.currentTimeMillis());
        MainActivity main = main("editor@example.com");
        phone.drawer(main, 4);
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        ((RecyclerView) main.findViewById(R.id.recycle_view)).getChildAt(0).performClick();
        phone.settle();
        assertTrue(phone.texts(), phone.texts().contains("Pick a photo to edit"));
        ((RecyclerView) main.findViewById(R.id.recycle_view)).getChildAt(1).performClick();
        phone.settle();
        assertTrue(phone.texts(), phone.texts().contains("Photo saved to Pictures"));
        assertEquals("file://" + photo.getPath(), shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
    }
}
