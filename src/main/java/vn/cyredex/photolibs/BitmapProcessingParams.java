package vn.cyredex.photolibs;

import android.graphics.Bitmap;

/**
 * An effect number (0 to 11) and a bitmap: the input of BitmapProcessingTask, and the data of the
 * event it posts, then holding the result.
 */
public class BitmapProcessingParams {
    public int type;
    public Bitmap bitmap;

    public BitmapProcessingParams(int type, Bitmap bitmap) {
        this.type = type;
        this.bitmap = bitmap;
    }
}
