/*
 * Checks the purchase list against the default billing service, which lists three packs but never
 * completes a buy. The test opens the list from the drawer, compares the rows' texts in order,
 * taps Buy on the seven-credit row and expects the error message, a hidden progress view and an
 * unchanged balance.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrilio.gates.software.retouchnow.AppTest;
import com.lorrilio.gates.software.retouchnow.R;

import org.junit.Test;

/** Purchases with the shipped Play Store stand-in, which never takes money. */
public class PurchaseTest extends AppTest {

    @Test
    public void drawerListsTheStoresPacksAndAnUnpaidBuyShowsTheError() throws Exception {
        // A new user, who starts with one credit.
        MainActivity main = signedIn("unpaid@example.com");
        phone.step(); // the albums' permission dialog is answered
        phone.drawer(main, 2); // Buy credits
        // The last row's price appears once the list has loaded.
        assertTrue(phone.await(() -> phone.texts().contains("$6.99")));
        // The three rows must appear in this order: one, seven, then ten credits, each with its
        // title, description, price and Buy button.
        assertTrue(phone.texts().contains("1 retouch\nOne photo retouch credit\n$0.99\nBuy\n"
                + "7 retouches\nSeven photo retouch credits\n$4.99\nBuy\n"
                + "10 retouches\nTen photo retouch credits\n$6.99\nBuy\n"));

        ((RecyclerView) main.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.buy_button).performClick();
        // The buy fails, so the error text appears.
        assertTrue(phone.await(() -> phone.texts().contains("Something went wrong")));
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        // Still the single starting credit: a failed buy adds nothing.
        assertEquals(1, backend.credits(token()));
    }
}
