// Stand-in for PhotoView's PhotoViewAttacher: a double tap toggles a 2.5x zoom.
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public PhotoViewAttacher(final ImageView view) {
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = view.getScaleX() > 1f ? 1f : 2.5f;
                view.setPivotX(e.getX());
                view.setPivotY(e.getY());
                view.setScaleX(scale);
                view.setScaleY(scale);
                return true;
            }
        });
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }
}
