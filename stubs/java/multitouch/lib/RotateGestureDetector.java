// Stand-in for the multitouch gesture library (multitouch.lib): small own code written from its
// callers, not the real library. Reports how far the line between two fingers turned.
package multitouch.lib;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector {
    private final SimpleOnRotateGestureListener listener;
    private float lastAngle, delta;
    private boolean tracking;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (e.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
        if (action == MotionEvent.ACTION_MOVE && tracking) {
            // Previous minus current angle, in (-180, 180]: turning the fingers clockwise on screen gives a negative delta.
            delta = lastAngle - angle;
            if (delta > 180) delta -= 360;
            else if (delta <= -180) delta += 360;
            listener.onRotate(this);
        }
        lastAngle = angle;
        tracking = true;
        return true;
    }

    public float getRotationDegreesDelta() {
        return delta;
    }

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
