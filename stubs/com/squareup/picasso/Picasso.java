// Stand-in for Picasso: loads through Universal Image Loader (the real jar clashes on these names).
package com.squareup.picasso;

import android.content.Context;

public class Picasso {
    // with
    public static Picasso a(Context context) {
        return new Picasso();
    }

    // load
    public RequestCreator a(String url) {
        return new RequestCreator(url);
    }
}
