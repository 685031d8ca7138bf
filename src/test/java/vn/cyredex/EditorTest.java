/*
 * Exercises the case editor: device background and size, frame loading with retry, adding cards
 * from the store, camera and gallery, dragging cards, and deleting layers. Each test signs in as
 * the same user, opens the editor for a named device and acts through the add dialog, the tabs and
 * the effect strip. Images picked or received first join the strip, and tapping a strip item then
 * places it as a card in the photo collage. Colours are read from pixel (2, 2) of an image view's
 * drawable bitmap and compared with the constants below.
 */
package vn.cyredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import vn.cyredex.utils.Utils;

public class EditorTest extends AppTestBase {
    /**
     * Expected pixel colours: GREY for the device background, YELLOW and PURPLE for store
     * backgrounds 0 and 1.
     */
    static final int GREY = 0xFFE1E1E6, YELLOW = 0xFFFAE682, PURPLE = 0xFFB496E6;

    /** Signs in and opens the editor of the named device. */
    static CreateCaseActivity editor(String device) throws Exception {
        return editor(signedIn("p8", "Mai"), device);
    }

    static RecyclerView strip(Activity e) {
        return e.findViewById(R.id.fragment_apply_effect).findViewById(R.id.rv);
    }

    static void tap(RecyclerView rv, int i) throws Exception {
        // Strip and grid items appear after loading, so the tap waits for child i to exist.
        waitFor(() -> rv.getChildCount() > i);
        rv.getChildAt(i).performClick();
    }

    static ViewGroup cards(Activity e) {
        return e.findViewById(R.id.collage_photo);
    }

    static Bitmap bitmap(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    static int color(View v) {
        // Pixel (2, 2) lies inside even the 20 x 40 images written by answer.
        return bitmap(v).getPixel(2, 2);
    }

    /** Taps the add button and the dialog's item; returns the intent it started for a result. */
    static Intent choose(Activity e, int item) {
        e.findViewById(R.id.img_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // As the tests use them, item 0 is answered with a file in external storage, item 1 with a
        // media URI, and item 2 starts PhotoPickerActivity.
        return shadowOf(e).getNextStartedActivityForResult().intent;
    }

    /** Picks the store's background at index i and taps the newest strip item: a card more. */
    static void addCard(Activity e, int i) throws Exception {
        Intent in = choose(e, 2);
        // The picker is built from the captured intent, and its result is handed back to the
        // editor by hand.
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, in).setup().get();
        tap(p.findViewById(R.id.rv_photos), i);
        shadowOf(e).receiveResult(in, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Counted before the tap so the wait can expect exactly one more card.
        int n = cards(e).getChildCount();
        // The picked background is appended to the strip, so its last item is the new one.
        tap(strip(e), strip(e).getAdapter().getItemCount() - 1);
        waitFor(() -> cards(e).getChildCount() == n + 1);
    }

    /** Writes a small image of the colour to f, then answers the dialog item's request with data. */
    static void answer(Activity e, int item, File f, int color, Intent data) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
        // A single colour makes any pixel read back the expected value.
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same intent that choose captured is passed back, so the result matches the request
        // the editor started.
        shadowOf(e).receiveResult(choose(e, item), Activity.RESULT_OK, data);
    }

    static void layerDeleted(Activity e) {
        e.findViewById(R.id.txt_del_layer).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each delete asks first, with this message, before the positive button removes a layer.
        assertEquals("Xóa layer?", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void frame(Activity e) throws Exception {
        // The frame strip is only usable once the content layout shows after loading.
        waitFor(() -> e.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        tab(e, 3);
        tap(strip(e), 0);
        waitFor(() -> ((ImageView) e.findViewById(R.id.img_frame)).getDrawable() != null);
    }

    @Test
    public void openShowsDeviceBackgroundAtItsRatio() throws Exception {
        CreateCaseActivity e = editor("iPhone 7 Plus");
        waitFor(() -> e.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        View ed = e.findViewById(R.id.layout_editor);
        assertEquals(GREY, color(e.findViewById(R.id.img_bg)));
        // The editor takes the height of the temp view and a width from the device's 110:210
        // ratio, about 0.524.
        assertEquals(e.findViewById(R.id.temp).getHeight(), ed.getHeight());
        assertEquals(110f / 210, (float) ed.getWidth() / ed.getHeight(), 0.01);
        assertEquals("180k", ((TextView) e.findViewById(R.id.txt_buy)).getText().toString());
    }

    @Test
    public void refusedFramesShowErrorAndRetryRecovers() throws Exception {
        // The first frame request is refused, so the error layout shows in place of the content.
        StubServer.refuseNext("frame");
        CreateCaseActivity e = editor("iPhone 6");
        View error = e.findViewById(R.id.layout_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, e.findViewById(R.id.layout_content).getVisibility());
        // Tapping the error layout retries, and the frame tab then works as normal.
        error.performClick();
        waitFor(() -> e.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        frame(e);
    }

    @Test
    public void storeBackgroundsJoinStripAndTapsAddCards() throws Exception {
        CreateCaseActivity e = editor("iPhone 7 Plus");
        addCard(e, 0);
        addCard(e, 1);
        // Each picked background adds one strip item, two after two picks, and cards keep the pick
        // order.
        assertEquals(2, strip(e).getAdapter().getItemCount());
        assertEquals(YELLOW, color(cards(e).getChildAt(0)));
        assertEquals(PURPLE, color(cards(e).getChildAt(1)));
    }

    @Test
    public void draggedCardMovesInEditorCapture() throws Exception {
        CreateCaseActivity e = editor("iPhone 7 Plus");
        addCard(e, 0);
        View card = cards(e).getChildAt(0), ed = e.findViewById(R.id.layout_editor);
        // A point 5 px inside the card's top-left corner, checked in a capture of the whole
        // editor.
        int x = card.getLeft() + 5, y = card.getTop() + 5;
        assertEquals(YELLOW, Utils.getBitmapFromView(ed).getPixel(x, y));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // The drag moves the touch 30 px right and 20 px down.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 80, 70, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 80, 70, 0));
        Bitmap shot = Utils.getBitmapFromView(ed);
        // The old point now shows the background, and the card's colour is found 30 and 20 px
        // further on.
        assertEquals(GREY, shot.getPixel(x, y));
        assertEquals(YELLOW, shot.getPixel(x + 30, y + 20));
    }

    @Test
    public void cameraAndGalleryPhotosJoinStrip() throws Exception {
        CreateCaseActivity e = editor("iPhone 6");
        answer(e, 0, new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 0xFF00FF00, new Intent());
        File g = new File(e.getFilesDir(), "g.png");
        // Registering a provider for the "media" authority lets the gallery URI resolve; every
        // query answers one row holding only g's path.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{g.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // The provider above answers the same row whatever the id at the end of this URI.
        answer(e, 1, g, 0xFF0000FF, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        tap(strip(e), 0);
        tap(strip(e), 1);
        waitFor(() -> cards(e).getChildCount() == 2);
        // Strip order follows arrival: the external storage image first, the gallery image second.
        assertEquals(0xFF00FF00, color(cards(e).getChildAt(0)));
        assertEquals(0xFF0000FF, color(cards(e).getChildAt(1)));
    }

    @Test
    public void frameFromKhungTabShowsOverCase() throws Exception {
        CreateCaseActivity e = editor("iPhone 6");
        frame(e);
        // The first item of tab 3 is expected to give this frame colour.
        assertEquals(0xFFDC2828, color(e.findViewById(R.id.img_frame)));
    }

    @Test
    public void deleteLayerRemovesNewestCardThenClearsFrame() throws Exception {
        CreateCaseActivity e = editor("iPhone 7 Plus");
        frame(e);
        tab(e, 0);
        addCard(e, 0);
        addCard(e, 1);
        // Deletes go newest first: the purple card, then the yellow card, then the frame.
        layerDeleted(e);
        assertEquals(1, cards(e).getChildCount());
        assertEquals(YELLOW, color(cards(e).getChildAt(0)));
        layerDeleted(e);
        assertEquals(0, cards(e).getChildCount());
        // With no cards left the frame still shows; only the third delete clears it.
        assertNotNull(bitmap(e.findViewById(R.id.img_frame)));
        layerDeleted(e);
        assertNull(bitmap(e.findViewById(R.id.img_frame)));
    }

    @Test
    public void deleteLayerTakesNewerTextBeforePhoto() throws Exception {
        CreateCaseActivity e = editor("iPhone 6");
        addCard(e, 0);
        tab(e, 1);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_input)).setText("Lan");
        d.findViewById(R.id.btn_add).performClick();
        // The looper is advanced 100 ms before waiting for the text to join its collage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup texts = e.findViewById(R.id.collage);
        waitFor(() -> texts.getChildCount() == 1);
        layerDeleted(e);
        // The text, added after the photo card, is removed first while the card stays.
        assertEquals(0, texts.getChildCount());
        assertEquals(1, cards(e).getChildCount());
    }

    @Test
    public void recreatedPickerKeepsOneGridThatStillPicks() throws Exception {
        CreateCaseActivity e = editor("iPhone 6");
        ActivityController<PhotoPickerActivity> c = Robolectric.buildActivity(PhotoPickerActivity.class, choose(e, 2)).setup();
        PhotoPickerActivity p = c.recreate().get();
        // After recreation the picker holds a single fragment, not a restored one plus a new one.
        assertEquals(1, p.getSupportFragmentManager().getFragments().size());
        tap(p.findViewById(R.id.rv_photos), 0);
        // The remaining grid still answers a tap with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    @Test
    public void refusedBackgroundsShowMessageAndPickNothing() throws Exception {
        CreateCaseActivity e = editor("iPhone 6");
        // Refused only after the editor opens, so the picker's background request is the one that
        // fails.
        StubServer.refuseNext("bg");
        PhotoPickerActivity p = Robolectric.buildActivity(PhotoPickerActivity.class, choose(e, 2)).setup().get();
        waitFor(() -> "Máy chủ đang bận".equals(ShadowToast.getTextOfLatestToast()));
        // The picker stays open with an empty grid instead of finishing.
        assertFalse(p.isFinishing());
        assertEquals(0, ((RecyclerView) p.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }
}
