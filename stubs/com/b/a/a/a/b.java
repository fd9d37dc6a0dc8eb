// Stand-in for ShowcaseView's ViewTarget (renamed `b`); the stand-in overlay does not point at it.
package com.b.a.a.a;

import android.app.Activity;

public class b {
    public b(int viewId, Activity activity) {
    }
}
