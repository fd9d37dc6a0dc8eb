// Stand-in for UIL's ImageLoader (renamed `d_2` in this build), with its own singleton.
package com.nostra13.universalimageloader.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.d.a;
import com.nostra13.universalimageloader.core.d.c;

public class d_2 extends ImageLoader {
    private static final d_2 INSTANCE = new d_2();

    // getInstance
    public static d_2 a() {
        return INSTANCE;
    }

    // displayImage
    public void a(String uri, ImageView view, c_2 options) {
        displayImage(uri, view, options.options);
    }

    public void a(String uri, ImageView view, c_2 options, a listener) {
        displayImage(uri, view, options.options, listener);
    }

    // loadImage
    public void a(String uri, c listener) {
        loadImage(uri, listener);
    }
}
