/*
 * Draws a hue sweep with a white radial fade on top, plus a ring for the pin. Touches move the
 * pin, keep it on the wheel and report the colour under it, as HSV with full value, together with
 * the angle in degrees and the offset from 0 to 1.
 */
package vn.cyredex.uis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel with a pin. The pin's angle around the centre is the hue (0 at 3 o'clock, going
 * clockwise) and its offset from the centre, 0 to 1 of the radius, is the saturation; value is full.
 */
public class ColorPickerView extends View {
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float pinX, pinY;
    private OnPinMoveListener listener;

    public interface OnPinMoveListener {
        void onPinMove(int color, float angle, float offset);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinPaint.setStyle(Paint.Style.STROKE);
        pinPaint.setStrokeWidth(4);
    }

    public void setOnPinMoveListener(OnPinMoveListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // Half the smaller side, less 8 pixels, so the pin's ring of radius 8 still fits when it
        // sits on the rim.
        return Math.min(getWidth(), getHeight()) / 2f - 8;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f;
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            // Hues 0, 60 and so on up to 300, then 360 wrapped to 0, so the sweep ends on red
            // where it began.
            hues[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1, 1});
        }
        wheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
        // White at the centre fading to transparent at the rim makes offset act as saturation. The
        // radius is kept at 1 or more, because a radial gradient needs a positive radius.
        whitePaint.setShader(new RadialGradient(cx, cy, Math.max(1, radius()), Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        pinX = cx;
        pinY = cy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), wheelPaint);
        canvas.drawCircle(cx, cy, radius(), whitePaint);
        canvas.drawCircle(pinX, pinY, 8, pinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        // Other actions are consumed too, so the view keeps the gesture without moving the pin.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return true;
        }
        float dx = e.getX() - getWidth() / 2f, dy = e.getY() - getHeight() / 2f;
        float r = radius();
        float dist = (float) Math.hypot(dx, dy);
        // atan2 gives -180 to 180 with y pointing down; adding 360 and taking % 360 gives 0 to 360
        // clockwise. For example, a touch straight above the centre gives -90, which becomes 270.
        float angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        // Capped at 1 outside the wheel; a radius of 0 or less gives 0 rather than dividing by it.
        float offset = r <= 0 ? 0 : Math.min(dist, r) / r;
        // The pin stays on the wheel: a touch outside it puts the pin on the rim in that direction.
        float k = dist > r && dist > 0 ? r / dist : 1;
        pinX = getWidth() / 2f + dx * k;
        pinY = getHeight() / 2f + dy * k;
        invalidate();
        if (listener != null) {
            listener.onPinMove(Color.HSVToColor(new float[]{angle, offset, 1}), angle, offset);
        }
        return true;
    }
}
