/*
 * Static Android helpers with no shared state: unit and screen measurements, media links, a
 * connectivity check, Base64 text, rendering a view into a bitmap, rescaling bitmaps and saving
 * one as PNG. The sized view capture draws the view at full size, then rescales that bitmap and
 * recycles the full-size copy.
 */
package vn.cyredex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import vn.cyredex.ICaseApp;

public class Utils {
    /**
     * Scales by densityDpi/160 and truncates: at 480 dpi the factor is 3, so 10.5 dp gives 31.5
     * and returns 31.
     */
    public static int convertDpToPixel(float p_Dp, Context p_context){
        int dpi = p_context.getResources().getDisplayMetrics().densityDpi;
        float c = (dpi/160f);
        float px = (p_Dp * c);
        return (int) px;
   }

    public static String getMediaLink(String media) {
        String link;
        if(media.contains("http"))
        {
            link = media;
        }
        else
        {
            link = "file://" + media;
        }
        return link;
    }

    /**
     * Uses the context returned by ICaseApp.get(); a null active network counts as offline.
     */
    public static boolean isHasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) ICaseApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String base64String(String p_s) {
        try {
            byte[] data = p_s.getBytes("UTF-8");
            // Base64.DEFAULT wraps output lines and ends with a newline; null is returned only if
            // UTF-8 is reported as unsupported.
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmapFromView(View p_View, int width, int ref) {
        Bitmap bitmap = Utils.getBitmapFromView(p_View);
        // r maps view width to the target width, so the aspect ratio is kept: a 1080x720 view with
        // width 540 gives r = 2 and a 540x360 bitmap.
        float r = (float) p_View.getWidth() / width;
        return Utils.getResizedBitmap(bitmap, (int) (p_View.getWidth() / r), (int) (p_View.getHeight() / r));
    }

    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled once the scaled copy exists, so callers must not use bm
        // afterwards.
        bm.recycle();
        return resizedBitmap;
    }

    /**
     * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
     * throw. The optional Integer in params[0] fills the canvas only when the view has no
     * background; the default fill is white.
     */
    public static Bitmap getBitmapFromView(View p_View, final Object... params) {
        Bitmap bitmap = Bitmap.createBitmap(p_View.getWidth(), p_View.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = p_View.getBackground();

        int color = Color.WHITE;
        if (params != null && params.length > 0) {
            color = (Integer) params[0];
        }
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(color);
        }

        p_View.draw(canvas);
        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap p_Bitmap, int width, int height) {
        // ratio is short side over long side, applied to both requested sizes: a 200x100 bitmap
        // asked for 400x400 gives ratio 0.5 and a 200x200 result. A zero-sized side makes the
        // ratio 0, which is replaced by 1.
        float ls = Math.min(p_Bitmap.getWidth(), p_Bitmap.getHeight());
        float lb = Math.max(p_Bitmap.getWidth(), p_Bitmap.getHeight());
        float ratio = ls / lb;
        if (ratio == 0) {
            ratio = 1;
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(p_Bitmap, (int) (width * ratio), (int) (height * ratio), false);
        DebugLog.d("w: " + resizedBitmap.getWidth() + ", h: " + resizedBitmap.getHeight() + ", w0: " + p_Bitmap.getWidth() + ", h0: " + p_Bitmap.getHeight() + ", ratio: " + ratio);
        // createScaledBitmap can hand back the same object when no scaling is needed; recycling it
        // then would destroy the result.
        if (resizedBitmap != p_Bitmap) {
            p_Bitmap.recycle();
        }
        return resizedBitmap;
    }

    public static int[] getScreenSize(Context p_Context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) p_Context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Writes a PNG, which ignores the quality argument, under external storage in
     * Configs.PATH_LOCAL, overwriting a same-named file; returns the full path, or null when
     * opening or writing fails.
     */
    public static String storeImage(Bitmap imageData, String filename) {
        final String LOG_STR = "TAG";
        //get path to external storage (SD card)
        String iconsStoragePath = Environment.getExternalStorageDirectory().getPath() + "/" + Configs.PATH_LOCAL + "/";
        File sdIconStorageDir = new File(iconsStoragePath);

        //create storage directories, if they don't exist
        sdIconStorageDir.mkdirs();

        try {
            String filePath = sdIconStorageDir.getPath() + "/" + filename;
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);

            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);

            try {
                //choose another format if PNG doesn't suit you
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);

                bos.flush();
            } finally {
                bos.close();
            }
            return filePath;
        } catch (FileNotFoundException e) {
            Log.w(LOG_STR, "Error saving image file: " + e.getMessage());
            return null;
        } catch (IOException e) {
            Log.w(LOG_STR, "Error saving image file: " + e.getMessage());
            return null;
        }
    }
}
