/*
 * Works pixel by pixel on an int array read from the source, so the source bitmap is left as it
 * was and a new ARGB_8888 bitmap is returned. Effects 10 and 11 set channels directly. Every other
 * type goes through a 4 by 5 colour matrix, which stays the identity for any type the switch does
 * not list, so such a type yields an unchanged copy.
 */
package vn.cyredex.photolibs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import vn.cyredex.models.EventModel;
import vn.cyredex.utils.NOTIFY;

/**
 * Applies effect params.type to a copy of params.bitmap in the background, then posts on the main
 * thread an EventModel of the given type (NOTIFY.ON_BITMAP_PROCESSING_COMPLETE by default) whose
 * data is a BitmapProcessingParams with the same type and the result bitmap.
 * Effects: 0 grey, 1 sepia, 2 invert, 3 brighter, 4 darker, 5 more contrast, 6 red, 7 green and
 * 8 blue tint, 9 vivid (double saturation), 10 posterize (4 levels a channel), 11 black and white.
 */
public class BitmapProcessingTask extends AsyncTask<Void, Void, Bitmap> {
    private final BitmapProcessingParams params;
    private final int eventType;

    public BitmapProcessingTask(BitmapProcessingParams params) {
        this(params, NOTIFY.ON_BITMAP_PROCESSING_COMPLETE);
    }

    public BitmapProcessingTask(BitmapProcessingParams params, int eventType) {
        this.params = params;
        this.eventType = eventType;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return apply(params.type, params.bitmap);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        EventBus.getDefault().post(new EventModel(eventType, new BitmapProcessingParams(params.type, result)));
    }

    static Bitmap apply(int type, Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        ColorMatrix cm = new ColorMatrix();
        switch (type) {
            case 0: cm.setSaturation(0); break;
            case 1: cm.set(new float[]{.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0}); break;
            case 2: cm.set(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}); break;
            case 3: cm.set(new float[]{1, 0, 0, 0, 60, 0, 1, 0, 0, 60, 0, 0, 1, 0, 60, 0, 0, 0, 1, 0}); break;
            case 4: cm.setScale(.6f, .6f, .6f, 1); break;
            case 5: cm.set(new float[]{1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64, 0, 0, 0, 1, 0}); break;
            case 6: cm.setScale(1.2f, .6f, .6f, 1); break;
            case 7: cm.setScale(.6f, 1.2f, .6f, 1); break;
            case 8: cm.setScale(.6f, .6f, 1.2f, 1); break;
            case 9: cm.setSaturation(2); break;
        }
        // getArray returns the matrix row-major: indexes 0 to 4 make red, 5 to 9 green and 10 to
        // 14 blue. The alpha row is not used, so alpha passes through as it is.
        float[] m = cm.getArray();
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = Color.alpha(c), r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            if (type == 10) {
                // Integer division comes first: 0-63 gives 0, 64-127 gives 85, 128-191 gives 170
                // and 192-255 gives 255.
                r = r / 64 * 85; g = g / 64 * 85; b = b / 64 * 85;
            } else if (type == 11) {
                // Computes luma with weights 0.299, 0.587 and 0.114 in thousandths, then
                // thresholds it; for example, (200, 100, 50) gives 124, which becomes black.
                r = g = b = (r * 299 + g * 587 + b * 114) / 1000 >= 128 ? 255 : 0;
            } else {
                // New red and green go to temporaries so the blue row still reads the old red and
                // green; writing r first would feed the changed red into the other rows. For
                // example, invert turns r 30 into 225, and contrast turns 200 into 236 and 50 into
                // 11.
                int r2 = clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]);
                int g2 = clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]);
                b = clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]);
                r = r2;
                g = g2;
            }
            px[i] = Color.argb(a, r, g, b);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        // Rounds to the nearest integer and limits the result to 0 to 255; for example, brighter
        // turns 200 into 260, which is stored as 255.
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
