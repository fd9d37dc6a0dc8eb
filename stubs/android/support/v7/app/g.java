// Stand-in for the support library's AppCompatDelegate (renamed `g` in this build).
package android.support.v7.app;

public class g {
    // setCompatVectorFromResourcesEnabled: the framework inflates vector drawables itself
    public static void a(boolean enabled) {
    }
}
