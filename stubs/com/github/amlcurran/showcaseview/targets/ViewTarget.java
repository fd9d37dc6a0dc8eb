// Stand-in for ShowcaseView's ViewTarget; the stand-in overlay does not point at it.
package com.github.amlcurran.showcaseview.targets;

import android.app.Activity;

public class ViewTarget {
    public ViewTarget(int viewId, Activity activity) {
    }
}
