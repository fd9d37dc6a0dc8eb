// Stand-in for Picasso's RequestCreator: loads with UIL, transforms, sets the bitmap on the main thread.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.d.c;
import com.nostra13.universalimageloader.core.d_2;

public class RequestCreator {
    private final String url;
    private Transformation transformation;

    RequestCreator(String url) {
        this.url = url;
    }

    // transform
    public RequestCreator a(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    // into
    public void a(ImageView target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        d_2.a().a(url, new c() {
            @Override
            public void onLoadingComplete(String uri, View view, Bitmap loaded) {
                Bitmap result = transformation != null ? transformation.transform(loaded) : loaded;
                new Handler(Looper.getMainLooper()).post(() -> target.setImageBitmap(result));
            }
        });
    }
}
