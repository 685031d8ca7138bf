/*
 * Lets touch gestures scale, rotate, move and fade an ImageView through its image matrix and
 * alpha. Four gesture detectors feed listener classes that update the shared fields: scale factor,
 * rotation, focus point and alpha. onTouch then rebuilds the matrix from those fields on every
 * event. A one-time layout callback sets the first focus point before any touch happens.
 */
package vn.cyredex.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import multitouch.lib.MoveGestureDetector;
import multitouch.lib.RotateGestureDetector;
import multitouch.lib.ShoveGestureDetector;

public class TouchHandler implements View.OnTouchListener {
    /**
     * View size, taken at first layout or lazily in onTouch if still zero.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Makes the layout callback run its setup once, although global layout fires on every pass.
     */
    private boolean hasGotSize;

    private Matrix mMatrix = new Matrix();

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;

    /**
     * Gesture state written by the listener classes and read by onTouch when it rebuilds the
     * matrix.
     */
    private float mScaleFactor = 1.f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Kept within 0..255 by ShoveListener.
     */
    private int mAlpha = 255;

    private boolean enableScale = true;

    /**
     * Content size used for the rotation pivot; a value of 0 or less falls back to the view size.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private Context context;
    private View view;

    public TouchHandler(Context context, final ImageView view, boolean enableScale, int bitmapWidth, int bitmapHeight) {

        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.context = context;
        this.view = view;
        this.enableScale = enableScale;
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!hasGotSize) {
                    mImageWidth = view.getWidth();
                    mImageHeight = view.getHeight();
                    // Example: a 400x300 bitmap at scale 1 sets the focus to (200,150), the
                    // content's center.
                    int w = TouchHandler.this.bitmapWidth > 0 ? TouchHandler.this.bitmapWidth : mImageWidth;
                    int h = TouchHandler.this.bitmapHeight > 0 ? TouchHandler.this.bitmapHeight : mImageHeight;

                    float xPos = (w * mScaleFactor) / 2.0f;
                    float yPos = (h * mScaleFactor) / 2.0f;
                    mMatrix.postScale(mScaleFactor, mScaleFactor);
                    mFocusY = yPos;
                    mFocusX = xPos;
                    mMatrix.postTranslate(0, 0);
                    view.setImageMatrix(mMatrix);
                    DebugLog.e(mImageWidth + ", " + mImageHeight);
                    hasGotSize = true;
                }
            }
        });
        // The detectors must exist before the first onTouch call, which uses them without a null
        // check.
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(getApplicationContext(), new ShoveListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!(view instanceof ImageView)) {
            // Non-ImageView events are consumed and nothing is changed.
            return true;
        }
        if (mImageHeight == 0 || mImageWidth == 0) {
            mImageWidth = view.getWidth();
            mImageHeight = view.getHeight();
            DebugLog.d(mImageWidth + ", " + mImageHeight);
        }
        // Let the ScaleGestureDetector inspect all events when scaling is enabled.
        if (enableScale) {
            mScaleDetector.onTouchEvent(event);
        }
        // Each detector may call its listener here, so the state is current before the matrix is
        // rebuilt below.
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);
        mShoveDetector.onTouchEvent(event);
        int w = bitmapWidth > 0 ? bitmapWidth : mImageWidth;
        int h = bitmapHeight > 0 ? bitmapHeight : mImageHeight;

        // Pivot at the center of the scaled content. Example: 400x300 at scale 2 gives (400,300).
        float xPos = (w * mScaleFactor ) / 2.0f;
        float yPos = (h * mScaleFactor ) / 2.0f;
        DebugLog.e("--------------------------->>>>>>>>>>> " + mScaleFactor + ", " + mFocusX + ", " + mFocusY + ", " + xPos + ", " + yPos + ", " + mImageWidth + ", " + mImageHeight);
        // The matrix is rebuilt from scratch, not accumulated: scale, then rotate about the pivot,
        // then translate so the pivot lands on the focus. With focus (200,150) and pivot
        // (400,300), the translation is (-200,-150).
        mMatrix.reset();
        if (enableScale) {
            mMatrix.postScale(mScaleFactor, mScaleFactor);
        }
        mMatrix.postRotate(mRotationDegrees, xPos, yPos);
        mMatrix.postTranslate(mFocusX - xPos, mFocusY - yPos);

        ImageView imageView = (ImageView) view;
        imageView.setImageMatrix(mMatrix);
        imageView.setAlpha(mAlpha);
        return true;
    }

    private Context getApplicationContext() {
        return context;
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends
            RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Subtracting the delta sets the sign of the rotation direction.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends
            MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // The focus follows the finger movement, which moves the content center with it.
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    private class ShoveListener extends
            ShoveGestureDetector.SimpleOnShoveGestureListener {

        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            // Change the alpha based on the shove
            mAlpha += detector.getShovePixelsDelta();
            // Make sure alpha is within bounds
            if (mAlpha > 255) {
                mAlpha = 255;
            } else if (mAlpha < 0) {
                mAlpha = 0;
            }
            return true;
        }
    }
}
