/*
 * Streams a file into OkHttp's sink in 8 KB chunks. After each chunk it turns bytes sent over the
 * file's length into a whole percent. Each new value is posted through a Handler bound to the main
 * looper, so the listener runs on the main thread some time after writeTo has moved on.
 */
package com.lorrilio.gates.software.retouchnow.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A JPEG file body that reports upload progress (0..100) on the main thread. */
public class ProgressRequestBody extends RequestBody {
    private static final int CHUNK_SIZE = 8192;

    private final File file;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpeg");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = file.length();
        long sent = 0;
        // Starting at 0 matches the report(0) below, so a first chunk under 1% is not reported
        // twice.
        int lastPercent = 0;
        byte[] buffer = new byte[CHUNK_SIZE];
        report(0);
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // The product is taken in long, so large files cannot overflow it. For example, a
                // 20000-byte file gives 40 after 8192 bytes, 81 after 16384 and 100 after 20000.
                // An empty file never enters the loop, so there is no division by zero.
                int percent = (int) (100 * sent / total);
                // Only changes are reported, so a big file does not flood the main thread.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    report(percent);
                }
            }
        }
        // This is needed for an empty file, which gets 0 and then 100 here. A file whose last
        // chunk already reached 100 gets no second report.
        if (lastPercent != 100) {
            report(100);
        }
    }

    private void report(int percent) {
        // The lambda captures percent by value, so each post delivers its own number.
        handler.post(() -> listener.onProgressUpdate(percent));
    }
}
