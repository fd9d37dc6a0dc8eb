// Stand-in for the support library's ActionBar (renamed `a` in this build), over the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    // setTitle
    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    // setDisplayHomeAsUpEnabled
    public void b(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    // setHomeButtonEnabled
    public void c(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
