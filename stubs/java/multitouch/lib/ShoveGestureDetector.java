// Stand-in for the multitouch gesture library (multitouch.lib): small own code written from its
// callers, not the real library. A shove is two fingers moving up or down together.
package multitouch.lib;

import android.content.Context;
import android.view.MotionEvent;

public class ShoveGestureDetector {
    private final SimpleOnShoveGestureListener listener;
    private float lastY0, lastY1, delta;
    private boolean tracking;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (e.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return true;
        }
        float y0 = e.getY(0), y1 = e.getY(1);
        if (action == MotionEvent.ACTION_MOVE && tracking) {
            float d0 = y0 - lastY0, d1 = y1 - lastY1;
            // Only both fingers moving the same vertical way is a shove; the delta is their mean move, downward positive.
            if (d0 * d1 > 0) {
                delta = (d0 + d1) / 2;
                listener.onShove(this);
            }
        }
        lastY0 = y0;
        lastY1 = y1;
        tracking = true;
        return true;
    }

    public float getShovePixelsDelta() {
        return delta;
    }

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }
}
