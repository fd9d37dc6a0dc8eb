// Stand-in for the support library's AppCompatActivity (renamed `e` in this build): the support Toolbar becomes the
// framework action bar.
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.i;
import android.support.v7.widget.Toolbar;

public class e extends i {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a getSupportActionBar() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
