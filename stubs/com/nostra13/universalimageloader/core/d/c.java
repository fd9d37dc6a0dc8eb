// Stand-in for UIL's SimpleImageLoadingListener (renamed `d.c` in this build).
package com.nostra13.universalimageloader.core.d;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class c extends SimpleImageLoadingListener implements a {
}
