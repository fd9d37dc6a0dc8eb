package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.ui.editing.EditPhotoActivity;
import com.lorrilio.gates.software.retouchnow.ui.tutorial.TutorialActivity;

import org.junit.Test;

import java.io.File;

/** J1, J2: first launch, sign-in and registration, sign-out. */
public class SignInTest extends AppTest {

    @Test
    public void firstLaunchShowsTheTutorialAndSignInOpensMainWithTheBackendsCredits() throws Exception {
        phone.account = "first@example.com";
        phone.launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        TutorialActivity tutorial = top(TutorialActivity.class);
        assertTrue(phone.texts().contains("Sign in"));

        tutorial.findViewById(R.id.btn_login).performClick();
        top(MainActivity.class);
        assertEquals("first@example.com", RetouchApp.getInstance().getAcct().c());
        assertEquals(1, RetouchApp.getInstance().getConfig().getCredit());
        assertEquals(1, backend.credits(token()));
    }

    @Test
    public void laterLaunchSignsInSilently() throws Exception {
        signedIn("later@example.com");
        assertEquals(1, backend.credits(token()));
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
    public void unauthorizedUploadSignsOut() throws Exception {
        // Google remembers an account the backend does not know, and a config is cached.
        phone.app.getSharedPreferences("gms_signin", 0).edit().putString("authAccount", "unknown@example.com").commit();
        RetouchApp.getInstance().setConfig(new Config(1));
        com.lorrilio.gates.software.retouchnow.db.Prefs.setFirstLaunchSeen(phone.app);
        File photo = phone.addPhoto("Camera", "a.jpg", Color.RED, System.currentTimeMillis());
        phone.launch(EditPhotoActivity.class, new Intent().putExtra("photo_url", "file://" + photo.getPath()));
        phone.settle();
        ((android.support.v7.widget.RecyclerView) phone.top().findViewById(R.id.retouch_options)).getChildAt(0).performClick();
        phone.top().findViewById(R.id.fab2).performClick();
        top(SplashScreenActivity.class);
        assertNull(RetouchApp.getInstance().getAcct());
        assertNull(RetouchApp.getInstance().getConfig());
        assertFalse(phone.app.getSharedPreferences("gms_signin", 0).contains("authAccount"));
    }
}
