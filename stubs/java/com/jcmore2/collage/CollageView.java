// Stand-in for the collage library (com.jcmore2.collage): small own code written from its
// callers, not the real library. Holds cards over whatever lies beneath it; while the collage is
// not fixed a card follows the finger that drags it.
package com.jcmore2.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CollageView extends FrameLayout implements View.OnTouchListener {
    private boolean fixed;
    private float downX, downY, startX, startY;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedCollage(boolean fixed) {
        this.fixed = fixed;
    }

    /** Adds the card centred, at its image's size scaled down to fit the collage; the newest lies on top. */
    public void addCard2(CardView card) {
        card.setAdjustViewBounds(true);
        card.setOnTouchListener(this);
        addView(card, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void removeCard(CardView card) {
        removeView(card);
    }

    /** Drags the touched card by its translation, measured in screen coordinates from where the finger went down. */
    @Override
    public boolean onTouch(View card, MotionEvent e) {
        if (fixed) {
            return false;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getRawX();
            downY = e.getRawY();
            startX = card.getTranslationX();
            startY = card.getTranslationY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            card.setTranslationX(startX + e.getRawX() - downX);
            card.setTranslationY(startY + e.getRawY() - downY);
        }
        return true;
    }
}
