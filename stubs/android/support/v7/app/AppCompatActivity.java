// Stand-in for the support library's AppCompatActivity: the support Toolbar becomes the
// framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public android.support.v7.app.ActionBar getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new android.support.v7.app.ActionBar(bar);
    }
}
