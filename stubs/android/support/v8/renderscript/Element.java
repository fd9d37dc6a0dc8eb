// Stand-in for the support library's RenderScript Element; only U8_4 (ARGB pixels) is used.
package android.support.v8.renderscript;

public class Element {
    // U8_4
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
