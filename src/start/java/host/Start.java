// The start: runs the app as the phone does (see README). Not part of the test run.
package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.android.vending.billing.StoreBillingService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @BeforeClass
    public static void backend() throws Exception {
        System.out.println("backend stand-in: " + Phone.backend().url());
    }

    @Test
    public void start() throws Exception {
        Phone phone = new Phone(StoreBillingService.class);
        phone.account = System.getProperty("account");
        long now = System.currentTimeMillis();
        phone.addPhoto("Camera", "IMG_0001.jpg", Color.rgb(200, 120, 80), now - 86400000L);
        phone.addPhoto("Camera", "IMG_0002.jpg", Color.rgb(80, 120, 200), now);
        phone.addPhoto("Holidays", "IMG_0003.jpg", Color.rgb(120, 200, 80), now - 3 * 86400000L);

        Intent launcher = phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName());
        phone.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        phone.settle();
        phone.show("1-first-launch");

        phone.top().findViewById(com.lorrilio.gates.software.retouchnow.R.id.btn_login).performClick();
        boolean main = phone.await(() -> phone.top() != null && phone.top().getClass().getSimpleName().equals("MainActivity"));
        phone.settle();
        phone.show(main ? "2-main" : "2-sign-in");
        if (phone.account == null) System.out.println("(no -Daccount given: the sign-in was cancelled)");
    }
}
