// Stand-in for the support library's RenderScript context; the blur is done in plain Java instead.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    // create
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // destroy: the plain Java blur holds nothing to release
    public void destroy() {
    }
}
