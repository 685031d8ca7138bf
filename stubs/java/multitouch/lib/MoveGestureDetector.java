// Stand-in for the multitouch gesture library (multitouch.lib): small own code written from its
// callers, not the real library. Reports how far the mean point of the fingers moved.
package multitouch.lib;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector {
    private final SimpleOnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private float lastX, lastY;
    private boolean tracking;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return true;
        }
        // The focus is the mean of the pointers that stay down; a finger going up or down restarts from the new focus.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? e.getActionIndex() : -1;
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i != skip) {
                x += e.getX(i);
                y += e.getY(i);
                n++;
            }
        }
        x /= n;
        y /= n;
        if (action == MotionEvent.ACTION_MOVE && tracking) {
            focusDelta.set(x - lastX, y - lastY);
            listener.onMove(this);
        }
        lastX = x;
        lastY = y;
        tracking = true;
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
