/*
 * Checks sign-in against the fake phone and backend from AppTest. It covers the splash screen
 * leading to the tutorial, whose sign-in button opens the main screen with the new account and its
 * bonus credit. It also covers a cancelled sign-in, a backend call made with no one signed in, and
 * an upload for an account the backend does not know, which must sign the user out. Each test sets
 * state through phone, backend and AppTest helpers, then asserts on RetouchApp's singleton and on
 * the backend.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.network.NetWork;
import com.lorrilio.gates.software.retouchnow.ui.tutorial.TutorialActivity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import host.Phone;
import retrofit2.Response;
import rx.Subscriber;

/** First launch, sign-in and registration with the account's photo, sign-out. */
public class SignInTest extends AppTest {

    @Test
    public void firstLaunchShowsTheTutorialAndSignInOpensMainWithTheBackendsCredits() throws Exception {
        // Set before launching so the sign-in has an account to return; the cancel test leaves it
        // unset and expects no account afterwards.
        phone.account = "first@example.com";
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        TutorialActivity tutorial = top(TutorialActivity.class);
        assertTrue(phone.texts().contains("Sign in"));

        tutorial.findViewById(R.id.btn_login).performClick();
        MainActivity main = top(MainActivity.class);
        assertEquals("first@example.com", RetouchApp.getInstance().getAcct().getEmail());
        // A new account starts with one credit, and the app's cached config must agree with the
        // backend's count.
        assertEquals(1, RetouchApp.getInstance().getConfig().getCredit());
        assertEquals(1, backend.credits(token()));

        // The drawer header shows the account's photo, cut round.
        ImageView photo = main.findViewById(R.id.img);
        // The photo shows up after the screen does, so the test waits for a bitmap rather than
        // asserting at once.
        assertTrue(phone.awaitClock(() -> photo.getDrawable() instanceof BitmapDrawable));
        Bitmap round = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // A transparent corner with the account colour in the centre shows the photo was cropped
        // to a circle.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Phone.ACCOUNT_PHOTO, round.getPixel(round.getWidth() / 2, round.getHeight() / 2));
    }

    @Test
    public void cancelledSignInBringsTheButtonBack() throws Exception {
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        TutorialActivity tutorial = top(TutorialActivity.class);
        tutorial.findViewById(R.id.btn_login).performClick();
        phone.settle();
        assertTrue(phone.top() instanceof TutorialActivity);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.btn_login).getVisibility());
        assertNull(RetouchApp.getInstance().getAcct());
    }

    @Test
    public void aBackendCallWithNoOneSignedInAnswers418() throws Exception {
        // Holds whichever callback fires: the Throwable from onError or the boxed status code from
        // onNext. Since it is compared as an Object, an error makes the 418 check fail instead of
        // passing.
        AtomicReference<Object> answer = new AtomicReference<>();
        NetWork.INSTANCE.getBackendApi().register("token", "US").subscribe(new Subscriber<Response<Config>>() {
            @Override public void onCompleted() { }
            @Override public void onError(Throwable e) { answer.set(e); }
            @Override public void onNext(Response<Config> response) { answer.set(response.code()); }
        });
        assertTrue(phone.await(() -> answer.get() != null));
        assertEquals(418, answer.get());
    }

    @Test
    public void unauthorizedUploadSignsOut() throws Exception {
        // Google remembers an account the backend does not know, and a config is cached.
        remember("unknown@example.com");
        RetouchApp.getInstance().setConfig(new Config(1));
        send(edit("a.jpg"));
        // The refused upload should bring the splash screen to the front, with the account, the
        // cached config and the stored Google sign-in all cleared.
        top(SplashScreenActivity.class);
        assertNull(RetouchApp.getInstance().getAcct());
        assertNull(RetouchApp.getInstance().getConfig());
        assertFalse(phone.app.getSharedPreferences("gms_signin", 0).contains("authAccount"));
    }
}
