// Stand-in for the support library's ActionBar, over the framework ActionBar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    // setTitle
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    // setDisplayHomeAsUpEnabled
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bar.setDisplayHomeAsUpEnabled(enabled);
    }

    // setHomeButtonEnabled
    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }
}
