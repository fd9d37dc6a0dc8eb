// Stand-in for the support library's RenderScript context; the blur is done in plain Java instead.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // The plain Java blur holds nothing to release.
    public void destroy() {
    }
}
