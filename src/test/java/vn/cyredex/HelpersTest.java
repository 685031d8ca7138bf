/*
 * Robolectric tests for the app's helper classes, each test building its own view, context or
 * content provider and checking results by pixel, matrix value or stored data. The touch test
 * feeds synthetic MotionEvents through touch and gesture into a TouchHandler on a matrix-scaled
 * ImageView; both helpers share the running timestamp t. The album test installs
 * MediaStoreProvider as the media store and resets the PhotoUtils singleton first, so it reads
 * only the rows it inserts. The remaining tests check preferences, unit conversion, bitmap capture
 * and storage, the rounded layout's mask and the dialog title.
 */
package vn.cyredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import vn.cyredex.models.Photo;
import vn.cyredex.models.PhotoAlbum;
import vn.cyredex.uis.RoundedCornerLayout;
import vn.cyredex.utils.DialogHelper;
import vn.cyredex.utils.PhotoUtils;
import vn.cyredex.utils.SharedPrefsUtils;
import vn.cyredex.utils.TouchHandler;
import vn.cyredex.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    /**
     * Event time for synthetic touches; each touch call adds 20 ms, so every event in a test is
     * later than the one before it.
     */
    private long t;

    /** Stands in for the phone's media store: image rows in an SQLite table. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * In-memory database created in onCreate; every query and insert goes to its single images
         * table.
         */
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            // Passing null creates a database that lives only in memory, so each provider instance
            // starts with an empty table.
            db = SQLiteDatabase.create(null);
            // Column names follow the media store's image columns and carry no types, so SQLite
            // keeps each value as it was put.
            db.execSQL("create table images(_data, _size, _display_name, mime_type, orientation, bucket_id, bucket_display_name, date_modified)");
            return true;
        }
        /**
         * The uri is ignored and the remaining arguments map straight onto SQLiteDatabase.query,
         * with no grouping or having clause.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("images", p, s, a, null, null, o); }
        /**
         * Returns the uri it was given rather than a row uri; the tests never read it.
         */
        @Override public Uri insert(Uri u, ContentValues v) { db.insert("images", null, v); return u; }
        @Override public String getType(Uri u) { return "image/*"; }
        /**
         * Deletion and updates change nothing and report zero rows.
         */
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Sends one event to the view with pointers read from xy as x,y pairs, so an odd trailing
     * value is dropped; pointer ids run from 0 in pair order.
     */
    private void touch(View v, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
        }
        // Down time stays 0 while event time grows by 20 ms per call; a precision of 1 on both
        // axes leaves the coordinates unscaled.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, action, n, pp, pc, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** One gesture through the given frames: fingers go down at the first and lift at the last. */
    private void gesture(View v, float[]... f) {
        // Last frame; its length decides whether the second finger lifts before the final up.
        float[] z = f[f.length - 1];
        // The first finger always goes down alone, at the first frame's first pair.
        touch(v, MotionEvent.ACTION_DOWN, f[0][0], f[0][1]);
        // For a two-finger first frame the second finger then joins with a pointer-down action for
        // pointer index 1.
        if (f[0].length > 2) touch(v, 0x105, f[0]);
        // Every later frame, the last included, is sent as a move, so the handler sees the end
        // position before any finger lifts.
        for (int i = 1; i < f.length; i++) touch(v, MotionEvent.ACTION_MOVE, f[i]);
        // Lifting the second finger first leaves only the first pointer for the final up.
        if (z.length > 2) touch(v, 0x106, z);
        touch(v, MotionEvent.ACTION_UP, z[0], z[1]);
    }

    /**
     * Two finger positions centred on x 200 and y cy, span apart along angle deg; two(200, 0, 150)
     * is {100, 150, 300, 150} and two(200, 90, 150) is about {200, 50, 200, 250}.
     */
    private static float[] two(float span, float deg, float cy) {
        float dx = span / 2 * (float) Math.cos(Math.toRadians(deg)), dy = span / 2 * (float) Math.sin(Math.toRadians(deg));
        return new float[]{200 - dx, cy - dy, 200 + dx, cy + dy};
    }

    @Test
    public void touchHandlerMovesRotatesScalesAndFadesTheImage() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView iv = new ImageView(a);
        // Matrix scale type makes the image matrix carry the handler's transform, so its nine
        // values can be read after each gesture.
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        // 400 and 300 match both the bitmap and the layout size set below.
        iv.setOnTouchListener(new TouchHandler(a, iv, true, 400, 300));
        a.setContentView(iv, new LayoutParams(400, 300));
        // Idling the main looper finishes layout before the first touch.
        shadowOf(Looper.getMainLooper()).idle();
        float[] m = new float[9];

        // One-finger drag from (100,100) to (130,140): the matrix keeps scale 1 and gains a
        // translation of 30, 40.
        gesture(iv, new float[]{100, 100}, new float[]{110, 120}, new float[]{130, 140});
        iv.getImageMatrix().getValues(m);
        assertArrayEquals(new float[]{1, 0, 30, 0, 1, 40, 0, 0, 1}, m, 0.01f);

        // Turning the finger pair from 0 to 90 degrees about (200,150) is expected to give a
        // quarter-turn matrix.
        gesture(iv, two(200, 0, 150), two(200, 30, 150), two(200, 60, 150), two(200, 90, 150));
        iv.getImageMatrix().getValues(m);
        // Subtracting 380 and adding 10 on the translation entries lets one array check both the
        // rotation and an expected offset of (380, -10) against zero.
        assertArrayEquals(new float[]{0, -1, 0, 1, 0, 0}, new float[]{m[0], m[1], m[2] - 380, m[3], m[4], m[5] + 10}, 0.01f);

        // After the quarter turn m[3] holds the scale; the expected 2 equals 560/280, the span
        // ratio from the first move frame, not 560/240 from the down frame.
        gesture(iv, two(240, 0, 150), two(280, 0, 150), two(560, 0, 150));
        iv.getImageMatrix().getValues(m);
        assertEquals(2, m[3], 0.01f);
        // Spreading to 5000 would multiply the scale many times over, yet the test expects exactly
        // 10, an upper limit on scale.
        gesture(iv, two(240, 0, 150), two(280, 0, 150), two(5000, 0, 150));
        iv.getImageMatrix().getValues(m);
        assertEquals(10, m[3], 0.01f);

        // Both fingers move together vertically, first 50 down and then 50 above the start, and
        // the image is expected to fade to alpha 155.
        gesture(iv, two(200, 0, 150), two(200, 0, 200), two(200, 0, 100));
        assertEquals(155, iv.getImageAlpha());
        // Moving 200 above the start is expected to fade the image fully to 0.
        gesture(iv, two(200, 0, 150), two(200, 0, -50));
        assertEquals(0, iv.getImageAlpha());
    }

    @Test
    public void photoAlbumsGroupMediaStoreRowsByBucket() throws Exception {
        // Clearing the private singleton makes getInstance below build a fresh PhotoUtils on this
        // test's resolver instead of reusing one left by an earlier test.
        Field f = PhotoUtils.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Registered under the media authority, so the media store's external image uri reaches
        // this fake.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        PhotoUtils photos = PhotoUtils.getInstance(RuntimeEnvironment.getApplication().getContentResolver());
        // With no rows the albums come back as null, not as an empty list.
        assertNull(photos.getPhotoAlbums());

        // Each row is path, bucket id, bucket name and date_modified; the Camera rows are inserted
        // out of date order, and top.jpg has no folder in its path.
        String[][] rows = {{"/sdcard/DCIM/Camera/a.jpg", "b1", "Camera", "10"}, {"/sdcard/Download/d.png", "b2", "Download", "40"},
                {"/sdcard/DCIM/Camera/c.jpg", "b1", "Camera", "30"}, {"/sdcard/DCIM/Camera/b.jpg", "b1", "Camera", "20"}, {"top.jpg", "b3", "Top", "50"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("_data", r[0]);
            v.put("bucket_id", r[1]);
            v.put("bucket_display_name", r[2]);
            v.put("date_modified", Long.parseLong(r[3]));
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        }
        List<PhotoAlbum> albums = photos.getPhotoAlbums();
        // Three albums: the all-photos album plus Camera and Download; top.jpg is expected in
        // none, since the all-photos count is 4, not 5.
        assertEquals(3, albums.size());
        Field cover = PhotoAlbum.class.getDeclaredField("coverPhoto");
        cover.setAccessible(true);
        // Four entries per album: id, name, photo count and cover path. The cover is the newest by
        // date_modified, so c.jpg (30) covers Camera and d.png (40) covers all photos, though
        // top.jpg is newer at 50.
        String[] expect = {PhotoUtils.ALL_PHOTO_ALBUM, null, "4", "/sdcard/Download/d.png",
                "b1", "Camera", "3", "/sdcard/DCIM/Camera/c.jpg", "b2", "Download", "1", "/sdcard/Download/d.png"};
        for (int i = 0; i < 3; i++) {
            PhotoAlbum p = albums.get(i);
            String[] got = {p.id, p.name, "" + p.getImages().size(), ((Photo) cover.get(p)).path};
            assertArrayEquals(Arrays.copyOfRange(expect, 4 * i, 4 * i + 4), got);
        }
        // An album's path is the folder holding its photos.
        assertEquals("/sdcard/DCIM/Camera", albums.get(1).path);
    }

    @Test
    public void sharedPrefsReadBackDefaultRemoveAndRefuse() {
        Context c = RuntimeEnvironment.getApplication();
        // Missing keys give null for strings and the passed default for numbers and booleans.
        assertNull(SharedPrefsUtils.getStringPreference(c, "s"));
        assertEquals(7, SharedPrefsUtils.getIntegerPreference(c, "i", 7));
        assertTrue(SharedPrefsUtils.setStringPreference(c, "s", "Ốp"));
        assertTrue(SharedPrefsUtils.setIntegerPreference(c, "i", 3));
        // 1L << 40 is beyond int range, so this checks the long is stored in full.
        assertTrue(SharedPrefsUtils.setLongPreference(c, "l", 1L << 40));
        assertTrue(SharedPrefsUtils.setFloatPreference(c, "f", 1.5f));
        assertTrue(SharedPrefsUtils.setBooleanPreference(c, "b", true));
        assertEquals("Ốp", SharedPrefsUtils.getStringPreference(c, "s"));
        assertEquals(3, SharedPrefsUtils.getIntegerPreference(c, "i", 0));
        assertEquals(1L << 40, SharedPrefsUtils.getLongPreference(c, "l", 0));
        assertEquals(1.5f, SharedPrefsUtils.getFloatPreference(c, "f", 0), 0);
        assertTrue(SharedPrefsUtils.getBooleanPreference(c, "b", false));
        assertEquals(2L, SharedPrefsUtils.getLongPreference(c, "x", 2L));
        assertEquals(2f, SharedPrefsUtils.getFloatPreference(c, "x", 2f), 0);
        assertTrue(SharedPrefsUtils.getBooleanPreference(c, "x", true));
        // Setting a string to null still reports success and removes the key, as the check on the
        // default preferences below shows.
        assertTrue(SharedPrefsUtils.setStringPreference(c, "s", null));
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(c);
        assertFalse(prefs.contains("s"));
        // An empty key is refused: the setter returns false and writes nothing.
        assertFalse(SharedPrefsUtils.setStringPreference(c, "", "v"));
        assertFalse(prefs.contains(""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void utilsConvertLinkEncodeCaptureResizeAndStore() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The qualifiers give density 3, so 10.5 dp is 31.5 px, expected as 31, and the 360 by 640
        // dp screen is 1080 by 1920 px.
        assertEquals(31, Utils.convertDpToPixel(10.5f, c));
        assertArrayEquals(new int[]{1080, 1920}, Utils.getScreenSize(c));
        assertEquals("http://a/b.png", Utils.getMediaLink("http://a/b.png"));
        assertEquals("file:///sdcard/b.png", Utils.getMediaLink("/sdcard/b.png"));
        assertEquals("xrA=\n", Utils.base64String("ư"));

        View v = new View(c);
        // Laid out by hand at 200 by 100, since the view is never attached to a window.
        v.layout(0, 0, 200, 100);
        // With no background of its own the view draws nothing, so the given colour fills the
        // bitmap.
        assertEquals(Color.RED, Utils.getBitmapFromView(v, Color.RED).getPixel(100, 50));
        v.setBackgroundColor(Color.BLUE);
        // Asking for width 50 keeps the 2:1 aspect, giving 50 by 25, and the blue background still
        // fills the centre.
        Bitmap small = Utils.getBitmapFromView(v, 50, 0);
        assertEquals(50, small.getWidth());
        assertEquals(25, small.getHeight());
        assertEquals(Color.BLUE, small.getPixel(25, 12));

        Bitmap src = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        // A 400 by 800 bitmap resized into a 200 by 200 box is expected back as 100 by 100, with
        // the source recycled, so callers must not use it afterward.
        Bitmap r = Utils.resizeBitmap(src, 200, 200);
        assertEquals(100, r.getWidth());
        assertEquals(100, r.getHeight());
        assertTrue(src.isRecycled());

        // Stored under a PhoneCover folder; decoding the file back checks the pixels survived the
        // round trip.
        String path = Utils.storeImage(small, "s.png");
        assertTrue(path.endsWith("/PhoneCover/s.png"));
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(new java.io.FileInputStream(path)).getPixel(10, 10));
    }

    @Test
    public void roundedLayoutDrawsChildrenAndDialogTitleShowsOrHides() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedCornerLayout l = new RoundedCornerLayout(a);
        View child = new View(a);
        child.setBackgroundColor(Color.GREEN);
        l.addView(child, new LayoutParams(60, 40));
        // Measured and laid out by hand at 100 by 100; the child gets its 60 by 40 layout params
        // at the top-left.
        l.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 100, 100);
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        l.draw(new Canvas(b));
        assertEquals(Color.GREEN, b.getPixel(30, 20));
        // Outside the child nothing is drawn, so the pixel stays transparent.
        assertEquals(0, b.getPixel(80, 80));
        assertEquals(0, b.getPixel(0, 0)); // rounded corner
        l.layout(0, 0, 120, 120); // a mask of the new size
        b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        l.draw(new Canvas(b));
        // (59,39) is the child's last pixel, still drawn after the resize.
        assertEquals(Color.GREEN, b.getPixel(59, 39));

        // A title given to the constructor shows the title view; without one it stays gone until
        // setTitle supplies one and show runs again.
        DialogHelper titled = new DialogHelper(a, "Loading...");
        titled.show();
        assertEquals(View.VISIBLE, titled.findViewById(R.id.txt_pop_title).getVisibility());
        DialogHelper plain = new DialogHelper(a);
        plain.show();
        assertEquals(View.GONE, plain.findViewById(R.id.txt_pop_title).getVisibility());
        plain.setTitle("Đang gửi");
        plain.show();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.txt_pop_title).getVisibility());
    }
}
