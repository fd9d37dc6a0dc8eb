// Stand-in for the support library's ActivityOptionsCompat (renamed `b` in this build).
package android.support.v4.app;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class b {
    private final ActivityOptions options;

    private b(ActivityOptions options) {
        this.options = options;
    }

    // makeSceneTransitionAnimation
    public static b a(Activity activity, View sharedElement, String sharedElementName) {
        return new b(ActivityOptions.makeSceneTransitionAnimation(activity, sharedElement, sharedElementName));
    }

    // toBundle
    public Bundle a() {
        return options.toBundle();
    }
}
