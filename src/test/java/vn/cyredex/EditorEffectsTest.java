/*
 * Tests the case editor's text, filter and brightness tools and the bitmap effects behind the
 * filters. Most tests open the editor for iPhone 6, drive a tab or post an EventModel on the
 * default bus, then read pixels from the frame image or the collages. Tools that flatten the case
 * ask for confirmation first; confirm accepts it and advances the looper so the delayed capture
 * runs. The last test registers the test instance on the bus and collects effect results in a map;
 * the base class drops the default bus after each test, which undoes that registration.
 */
package vn.cyredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.cyredex.models.EventModel;
import vn.cyredex.photolibs.BitmapProcessingParams;
import vn.cyredex.photolibs.BitmapProcessingTask;
import vn.cyredex.utils.Configs;

public class EditorEffectsTest extends AppTestBase {

    /** Signs in and opens the editor of the first device. */
    static CreateCaseActivity editor() throws Exception {
        return editor(signedIn("p1", "Lan"), "iPhone 6");
    }

    /** Answers the editor's confirmation with "Tiếp tục" and lets the delayed capture run. */
    static void confirm() {
        // The dialog must carry this warning before its positive button is tapped.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sử dụng chức năng này sẽ không chỉnh sửa tiếp được",
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advancing 500 ms of looper time lets the delayed capture run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static Bitmap shown(ImageView v) {
        // Renders the view itself, so the pixels include whatever the view applies while drawing,
        // not just its drawable's bitmap.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void wordWithFontSizeAndColourBecomesTextCard() throws Exception {
        CreateCaseActivity e = editor();
        tab(e, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(R.id.edt_input);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // hides the keyboard
        // Whitespace alone must be refused with a toast and add nothing.
        input.setText("  ");
        d.findViewById(R.id.btn_add).performClick();
        assertEquals("Nhập từ cần thêm", ShadowToast.getTextOfLatestToast());
        input.setText("Hoa");
        RecyclerView fonts = d.findViewById(R.id.rv);
        fonts.getChildAt(2).performClick();
        d.findViewById(R.id.txt_font_size).performClick();
        ListView sizes = (ListView) shadowOf(e.getApplication()).getLatestPopupWindow().getContentView();
        // Item 20 of the size list is expected to give a 30 pt text size, checked below against
        // applyDimension.
        sizes.performItemClick(null, 20, 20);
        View picker = d.findViewById(R.id.color_picker);
        // The touch starts at the picker's centre and drags to x = 1 at the same height.
        float cy = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, cy, 0)); // left rim: cyan
        d.findViewById(R.id.btn_add).performClick();
        waitFor(() -> e.collage.getChildCount() == 1);
        TextView text = e.textView;
        assertEquals("Hoa", text.getText().toString());
        // Font item 2's typeface object is the one the added text uses.
        assertSame(((TextView) fonts.getChildAt(2)).getTypeface(), text.getTypeface());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 30, e.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01);
        assertEquals(0xFF00FFFF, text.getCurrentTextColor());
        Bitmap card = ((BitmapDrawable) ((ImageView) e.collage.getChildAt(0)).getDrawable()).getBitmap();
        // The card bitmap matches the text view's width and must contain at least one pixel in the
        // chosen colour.
        assertEquals(text.getWidth(), card.getWidth());
        int[] px = new int[card.getWidth() * card.getHeight()];
        card.getPixels(px, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        assertTrue(java.util.Arrays.stream(px).anyMatch(c -> c == 0xFF00FFFF));
        // Reopening the text tab must leave the input accepting plain text.
        tab(e, 1);
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void filterTabShowsTwelveEffectsAndChosenOneFlattensCase() throws Exception {
        CreateCaseActivity e = editor();
        ImageView frame = e.findViewById(R.id.img_frame);
        // A frame gives the pale case colours that tell the effects apart.
        EventBus.getDefault().post(new EventModel(31, Configs.BASE_FRAME + "frame_red.png"));
        waitFor(() -> frame.getDrawable() != null);
        tab(e, 2);
        RecyclerView rv = e.findViewById(R.id.fragment_apply_effect).findViewById(R.id.rv);
        // An exact 2000 px width gives the horizontal strip room to lay out all twelve items at
        // once.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), 0);
        waitFor(() -> {
            // Layout is repeated inside the wait because previews arrive over time and new
            // children need placing.
            rv.layout(0, 0, 2000, rv.getMeasuredHeight());
            for (int i = 0; i < 12; i++) {
                if (((ImageView) rv.getChildAt(i).findViewById(R.id.img)).getDrawable() == null) return false;
            }
            return rv.getChildCount() == 12;
        });
        Bitmap[] previews = new Bitmap[12];
        for (int i = 0; i < 12; i++) {
            previews[i] = ((BitmapDrawable) ((ImageView) rv.getChildAt(i).findViewById(R.id.img)).getDrawable()).getBitmap();
            // Each preview is compared with every earlier one, 66 pairs in all, so no two effects
            // may look alike.
            for (int j = 0; j < i; j++) assertFalse(i + " looks like " + j, previews[i].sameAs(previews[j]));
        }
        Object framed = frame.getDrawable();
        // Once confirmed, the grey effect flattens the case into the frame image.
        rv.getChildAt(0).performClick(); // grey
        confirm();
        waitFor(() -> frame.getDrawable() != framed);
        Bitmap b = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The flattened bitmap spans the whole editor width.
        assertEquals(e.findViewById(R.id.layout_editor).getWidth(), b.getWidth());
        assertEquals(0xFFEBEBEB, b.getPixel(b.getWidth() / 2, b.getHeight() / 2)); // case (235, 235, 240) in grey
        // Every pixel must have equal red, green and blue to count as grey.
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
            }
        }
    }

    @Test
    public void filterAfterAddingPhotoToFlattenedCaseCapturesItAgain() throws Exception {
        CreateCaseActivity e = editor();
        ImageView frame = e.findViewById(R.id.img_frame);
        Callable<Boolean> flattened = () -> frame.getDrawable() != null && ((BitmapDrawable) frame.getDrawable()).getBitmap() != null;
        // Event 43 with 0 leads to the same confirmation that confirm checks, then to a flatten.
        EventBus.getDefault().post(new EventModel(43, 0));
        confirm();
        waitFor(flattened);
        Bitmap first = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        EventBus.getDefault().post(new EventModel(30, Configs.BASE_FRAME + "frame_red.png"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Hủy case hiện tại?"
        waitFor(() -> e.collagePhotor.getChildCount() == 1);
        EventBus.getDefault().post(new EventModel(43, 0));
        confirm();
        waitFor(flattened);
        // A second flatten after that must capture the new state rather than give the first bitmap
        // again.
        assertFalse(first.sameAs(((BitmapDrawable) frame.getDrawable()).getBitmap()));
    }

    @Test
    public void brightnessSliderUpBrightensShownCase() throws Exception {
        CreateCaseActivity e = editor();
        tab(e, 4);
        SeekBar slider = e.findViewById(R.id.seek_brightness);
        ImageView frame = e.findViewById(R.id.img_frame);
        slider.setProgress(50);
        // Moving the slider first asks for confirmation; the baseline pixel is read only after it
        // is accepted.
        confirm();
        int before = shown(frame).getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        slider.setProgress(90);
        // Later slider moves get only an idle here before the pixel is read again.
        shadowOf(Looper.getMainLooper()).idle();
        int after = shown(frame).getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        assertTrue(Color.red(after) > Color.red(before));
    }

    final Map<Integer, Integer> results = new HashMap<>();

    /** Takes the results of BitmapProcessingTask for the test below. */
    public void onEvent(EventModel ev) {
        BitmapProcessingParams p = (BitmapProcessingParams) ev.data;
        // Only type 40 events carry processing results; each is stored by effect type with its
        // single pixel.
        if (ev.type == 40) results.put(p.type, p.bitmap.getPixel(0, 0));
    }

    @Test
    public void effectsGiveExpectedPixels() throws Exception {
        EventBus.getDefault().register(this);
        Bitmap in = Bitmap.createBitmap(new int[]{Color.rgb(200, 100, 50)}, 1, 1, Bitmap.Config.ARGB_8888);
        int[] types = {0, 1, 2, 10, 11};
        // Each task runs on the 1 x 1 input pixel (200, 100, 50); results arrive on the bus, so
        // the test waits for all five.
        for (int t : types) new BitmapProcessingTask(new BitmapProcessingParams(t, in)).execute();
        waitFor(() -> results.size() == types.length);
        assertEquals(Color.rgb(118, 118, 118), (int) results.get(0));
        assertEquals(Color.rgb(165, 147, 114), (int) results.get(1));
        // Type 2 gives 255 minus each channel: 255 - 200 = 55, 255 - 100 = 155, 255 - 50 = 205.
        assertEquals(Color.rgb(55, 155, 205), (int) results.get(2));
        assertEquals(Color.rgb(255, 85, 0), (int) results.get(10));
        assertEquals(Color.rgb(0, 0, 0), (int) results.get(11));
    }
}
