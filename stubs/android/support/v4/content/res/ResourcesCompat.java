// Stand-in for the support library's ResourcesCompat (ShowcaseView's drawer loads its cling through it).
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
