// Stand-in for the support library's RenderScript Allocation: a copy of a bitmap's ARGB pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

public class Allocation {
    final int width, height;
    int[] pixels;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    // Like RenderScript, also writes into an immutable bitmap, through a scratch bitmap's raw pixel memory.
    public void copyTo(Bitmap bitmap) {
        Bitmap scratch = Bitmap.createBitmap(width, height, bitmap.getConfig());
        scratch.setPixels(pixels, 0, width, 0, 0, width, height);
        ByteBuffer buffer = ByteBuffer.allocate(scratch.getByteCount());
        scratch.copyPixelsToBuffer(buffer);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        scratch.recycle();
    }
}
