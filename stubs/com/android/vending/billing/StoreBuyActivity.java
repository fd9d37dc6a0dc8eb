// Stand-in for the Play Store's purchase screen: ends the buy flow at once, unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StoreBuyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent paid = pay(getIntent());
        if (paid != null) {
            setResult(RESULT_OK, paid);
        } else {
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)); // user cancelled
        }
        finish();
    }

    /** The paid result data for this buy; the stand-in never pays, only a test's buy screen overrides this. */
    protected Intent pay(Intent buy) {
        return null;
    }
}
