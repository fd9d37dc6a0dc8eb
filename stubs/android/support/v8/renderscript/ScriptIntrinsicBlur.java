// Stand-in for the support library's ScriptIntrinsicBlur: a box blur, rows then columns.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private int radius;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = (int) radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    // Writes the blurred input into output.
    public void forEach(Allocation output) {
        int w = input.width, h = input.height;
        int[] rows = new int[w * h];
        pass(input.pixels, rows, h, w, w, 1);
        pass(rows, output.pixels, w, 1, h, w);
    }

    // Averages each channel over radius pixels either side, along `lines` lines of `length` pixels `step` apart.
    private void pass(int[] src, int[] dst, int lines, int lineStep, int length, int step) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius), to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int p = src[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                }
                int n = to - from + 1;
                dst[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
    }
}
