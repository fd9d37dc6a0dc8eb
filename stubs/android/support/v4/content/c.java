// Stand-in for the support library's ContextCompat (renamed `c` in this build).
package android.support.v4.content;

import android.content.Context;

public class c {
    // getColor
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    // checkSelfPermission
    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
