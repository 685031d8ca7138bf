/*
 * An ImageView that keeps the touch listener it is given in a private field and exposes a public
 * hasTouched flag, which this class never sets itself.
 */
package vn.cyredex.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private View.OnTouchListener onTouchListener;
    public boolean hasTouched;

    public TouchImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The assignment expression stores the listener in the field and registers that same object on
     * the view in one step.
     */
    public void setTouchListener(final View.OnTouchListener onTouchListener) {
        this.setOnTouchListener(this.onTouchListener = onTouchListener);
    }
}
