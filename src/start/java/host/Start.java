// The start: runs the app as the phone does (see README). Not part of the test run.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.StoreBillingService;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.db.OrdersStorage;
import com.lorrilio.gates.software.retouchnow.model.UsersOrder;
import com.lorrilio.gates.software.retouchnow.ui.MainActivity;
import com.lorrilio.gates.software.retouchnow.ui.ResultActivity;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Drives the app once from its launcher screen through sign-in, albums, editing, a push-delivered
 * result, history, purchases, examples, the free editor and settings, taking a numbered snapshot
 * at each stop so the snapshots sort in visiting order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Set at the start of start() and read by list and click, so those helpers only work once
     * start() has created it.
     */
    private Phone phone;

    /**
     * Runs once before the test and calls Phone.backend() early, so the backend is up and its URL
     * printed before the phone exists.
     */
    @BeforeClass
    public static void backend() throws Exception {
        System.out.println("backend stand-in: " + Phone.backend().url());
    }

    @Test
    public void start() throws Exception {
        phone = new Phone(StoreBillingService.class);
        // Null when no -Daccount is given; the flow then ends at the sign-in screen.
        phone.account = System.getProperty("account");
        long now = System.currentTimeMillis();
        // Three photos in two albums, dated one day ago, now and three days ago (86400000 ms is
        // one day), so Camera holds two photos and Holidays one.
        phone.addPhoto("Camera", "IMG_0001.jpg", Color.rgb(200, 120, 80), now - 86400000L);
        phone.addPhoto("Camera", "IMG_0002.jpg", Color.rgb(80, 120, 200), now);
        phone.addPhoto("Holidays", "IMG_0003.jpg", Color.rgb(120, 200, 80), now - 3 * 86400000L);

        // The launch intent comes from the package manager, so the run opens whichever activity
        // the manifest marks as launcher; asSubclass throws if that class is not an Activity.
        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        phone.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        phone.settle();
        phone.show("01-first-launch");

        phone.top().findViewById(R.id.btn_login).performClick();
        // Everything after this needs a signed-in main screen, so without one the run snapshots
        // the sign-in screen and stops.
        if (!phone.await(() -> phone.top() instanceof MainActivity)) {
            phone.show("02-sign-in");
            System.out.println("(no account signed in: give one with -Daccount=...)");
            return;
        }
        MainActivity main = (MainActivity) phone.top();
        phone.settle();
        phone.show("02-main-albums");
        // The drawer: its header shows the account's name, e-mail and round photo.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ImageView photo = main.findViewById(R.id.img);
        // The header photo counts as loaded once its drawable is a BitmapDrawable.
        phone.awaitClock(() -> photo.getDrawable() instanceof BitmapDrawable);
        phone.show("02-main-drawer");
        // Selecting home again closes the drawer before the list taps below.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        // Albums, an album's photos, the edit screen, send.
        click(list(R.id.recycle_view).getChildAt(0));
        phone.show("03-album-photos");
        click(list(R.id.recycle_view).getChildAt(1));
        phone.await(() -> phone.top() instanceof EditPhotoActivity);
        phone.settle();
        phone.show("04-edit");
        click(list(R.id.retouch_options).getChildAt(0));
        click(phone.top().findViewById(R.id.fab2));
        // Waits for the success string among the shown texts, which marks the order as sent.
        phone.await(() -> phone.texts().contains(phone.app.getString(R.string.success)));
        phone.show("05-sent");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Tapping the dialog's positive button returns to the same MainActivity instance the run
        // started from.
        phone.await(() -> phone.top() == main);

        // The retoucher's message and result come back by push and download.
        UsersOrder sent = OrdersStorage.getOrders().get(0);
        phone.push(Map.of("command", "msg", "data", "Your retoucher is on it"));
        // The backend's finish payload for the newest stored order is pushed; Boolean.TRUE.equals
        // also copes with a null downloaded flag.
        phone.push(Phone.backend().finish(sent.getOderID()));
        phone.await(() -> Boolean.TRUE.equals(OrdersStorage.getByUserOrderID(sent.getOderID()).getDownloaded()));
        System.out.println("notifications: " + shadowOf(phone.app.getSystemService(android.app.NotificationManager.class)).size());

        // Order history and the result.
        phone.drawer(main, 1);
        phone.show("06-history");
        click(list(R.id.history_list).getChildAt(0));
        phone.awaitClock(() -> phone.top() instanceof ResultActivity && phone.top().findViewById(R.id.separator).getVisibility() == View.VISIBLE);
        phone.show("07-result");
        // The first back press leaves the prompt shown for the second snapshot; the second back
        // press returns to main.
        phone.top().onBackPressed();
        phone.settle();
        phone.show("08-result-rate-prompt");
        phone.top().onBackPressed();
        phone.await(() -> phone.top() == main);

        // Purchases (the store stand-in answers unpaid), examples, the free editor, settings.
        phone.drawer(main, 2);
        // list() gives null until the purchases screen is shown, hence the null check before
        // counting its three rows.
        phone.await(() -> list(R.id.list) != null && list(R.id.list).getChildCount() == 3);
        phone.show("09-purchases");
        click(list(R.id.list).getChildAt(0).findViewById(R.id.buy_button));
        phone.show("10-purchase-unpaid");
        phone.drawer(main, 3);
        phone.awaitClock(() -> main.findViewById(R.id.separator) != null && main.findViewById(R.id.separator).getVisibility() == View.VISIBLE);
        phone.show("11-examples");
        phone.drawer(main, 4);
        phone.show("12-free-editor");
        click(list(R.id.recycle_view).getChildAt(0));
        click(list(R.id.recycle_view).getChildAt(1));
        phone.show("13-free-editor-saved");
        phone.drawer(main, 5);
        phone.show("14-settings");
    }

    /**
     * Looks the view up on whatever activity is on top at each call, so it follows screen changes;
     * the cast fails if the id is not a RecyclerView.
     */
    private RecyclerView list(int id) {
        return (RecyclerView) phone.top().findViewById(id);
    }

    /**
     * Settling after the tap lets the screen react before the caller's next snapshot or lookup.
     */
    private void click(View v) throws Exception {
        v.performClick();
        phone.settle();
    }
}
