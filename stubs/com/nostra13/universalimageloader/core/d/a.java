// Stand-in for UIL's ImageLoadingListener (renamed `d.a` in this build).
package com.nostra13.universalimageloader.core.d;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface a extends ImageLoadingListener {
}
