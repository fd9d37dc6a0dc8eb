// Stand-in for the support library's AppCompatDelegate.
package android.support.v7.app;

public class AppCompatDelegate {
    // The framework inflates vector drawables itself.
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
