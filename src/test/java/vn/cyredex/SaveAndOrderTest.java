/*
 * Robolectric tests of saving a designed case and ordering it, driven through the editor and order
 * screens against the stub server. editor builds a signed-in editor holding one photo card and one
 * text card; save runs the save dialog and waits for its toast; order saves and then opens the
 * order screen, which fill drives and bar reads. The main field keeps the main activity that
 * editor signs into, so list can later find its fragments' grids. Saved images are fetched back
 * over HTTP and scanned for the card colour to check what was drawn.
 */
package vn.cyredex;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import vn.cyredex.fragments.MainFragment;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.network.LoginService;

public class SaveAndOrderTest extends AppTestBase {
    /**
     * Colours the saved images are checked for: CARD somewhere in both the cover and the inner
     * image, BG at the cover's top-left pixel.
     */
    private static final int CARD = 0xff1e3c78, BG = 0xffebebf0;
    /**
     * Main activity from the last editor call; list reads its fragments, so editor must run first.
     */
    private MainActivity main;

    /** Signed in, from the design tab's first device into its editor, with one photo card and one text card. */
    private CreateCaseActivity editor() throws Exception {
        main = signedIn("p10", "Trần Bình");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);
        CreateCaseActivity e = editor(main, "iPhone 6");
        waitFor(() -> e.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        // Posting this event on the default EventBus makes the editor add one photo card, as the
        // wait below checks.
        EventBus.getDefault().post(new EventModel(30, "http://api.phonecover.example/files/casecategory/galaxys7_thumb.png"));
        waitFor(() -> e.collagePhotor.getChildCount() == 1);
        // Tab 1 opens the text dialog; its input and add button put one text card on the collage.
        tab(e, 1);
        Dialog words = ShadowDialog.getLatestDialog();
        ((TextView) words.findViewById(R.id.edt_input)).setText("Hi");
        words.findViewById(R.id.btn_add).performClick();
        waitFor(() -> e.collage.getChildCount() == 1);
        return e;
    }

    /**
     * Grid of the first fragment of the given type in the main activity, or null when none is
     * attached.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(R.id.rv);
        }
        return null;
    }

    /** Lưu tab, "Tiếp tục", then the editor is flattened after its delay. */
    private static void save(CreateCaseActivity e, String toast) throws Exception {
        // Tab 5 opens the save dialog; its positive button starts saving.
        tab(e, 5);
        e.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the loading dialog appear before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Đang lưu...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_pop_title)).getText().toString());
        // 400 ms of clock covers the save's delay; the toast is then polled for because the upload
        // finishes asynchronously.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Downloads a link and decodes it; BitmapFactory gives null when the bytes are not an image.
     */
    private static Bitmap fetch(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * True when any pixel equals color exactly; scans column by column and stops at the first
     * match.
     */
    private static boolean shows(Bitmap b, int color) {
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    @Test
    public void saveStoresCoverAndInnerAndListsItUnderMyDesigns() throws Exception {
        CreateCaseActivity e = editor();
        save(e, "Lưu thành công");
        // Back on the home tab, after this event the home grid is expected to hold just the saved
        // case.
        main.viewPager.setCurrentItem(0);
        EventBus.getDefault().post(new EventModel(2, 3));
        RecyclerView home = list(MainFragment.class);
        waitFor(() -> home.getChildCount() == 1);
        CaseModel c = (CaseModel) home.getChildAt(0).getTag();
        // The inner image is named like the cover with _in before the extension.
        Bitmap cover = fetch(c.getCoverThumb()), in = fetch(c.getCoverThumb().replace(".png", "_in.png"));
        assertEquals(BG, cover.getPixel(0, 0));
        assertTrue(shows(cover, CARD));
        // The inner image's corner has alpha 0, so unlike the cover it has no background.
        assertEquals(0, in.getPixel(0, 0) >>> 24);
        assertTrue(shows(in, CARD));
        // Tapping save once the case is saved toasts Đã lưu.
        tab(e, 5);
        assertEquals("Đã lưu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSavesToastHideLoadingAndAskAgain() throws Exception {
        CreateCaseActivity e = editor();
        File folder = new File(Environment.getExternalStorageDirectory(), "PhoneCover");
        assertTrue(folder.createNewFile()); // a file where the cover's folder goes: the cover can't be stored
        // Storing the cover fails, so the toast reports the case failure and the loading dialog is
        // hidden.
        save(e, "Lưu case thất bại");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        folder.delete();
        // With storage restored, the stub refuses the upload instead, giving the other failure
        // toast.
        StubServer.refuseNext("savecover");
        save(e, "Lưu thất bại");
        // Neither save succeeded, so tab 5 asks again with the save dialog.
        tab(e, 5);
        assertTrue(e.dialog.isShowing());
    }

    @Test
    public void buyBeforeSaveAsksToSave() throws Exception {
        // Buying before any save only toasts a request to save first.
        editor().findViewById(R.id.txt_buy).performClick();
        assertEquals("Phải lưu lại trước khi mua", ShadowToast.getTextOfLatestToast());
    }

    /** Saves the editor's case and opens the order screen with it from txt_buy. */
    private OrderProductsActivity order() throws Exception {
        CreateCaseActivity e = editor();
        save(e, "Lưu thành công");
        e.findViewById(R.id.txt_buy).performClick();
        return next(e);
    }

    /**
     * Fills address, town and phone, then taps buy; name and note keep whatever they hold.
     */
    private static void fill(Activity o, String address, String town, String phone) {
        ((TextView) o.findViewById(R.id.edt_address)).setText(address);
        ((TextView) o.findViewById(R.id.edt_town)).setText(town);
        ((TextView) o.findViewById(R.id.edt_phone)).setText(phone);
        o.findViewById(R.id.txtBuy).performClick();
    }

    /** The text of the Snackbar shown on the screen, if any. */
    private static String bar(Activity o) {
        // Idles first so a Snackbar shown by the click is attached; returns null when none is
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = o.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return bar == null ? null : bar.getText().toString();
    }

    @Test
    public void buyAfterSaveOrdersTheCase() throws Exception {
        OrderProductsActivity o = order();
        String id = ((TextView) o.findViewById(R.id.txtProductId)).getText().toString();
        // Total and buyer name come prefilled from the case price and the signed-in user's name.
        assertEquals("150000VNĐ", ((TextView) o.findViewById(R.id.txtTotalPayment)).getText().toString());
        assertEquals("Trần Bình", ((TextView) o.findViewById(R.id.edt_name)).getText().toString());
        // An empty town gives its own message and shows no loading dialog, so nothing was sent.
        fill(o, "12 Lê Lợi", "", "0901234567");
        assertEquals("Nhập tên tỉnh thành", bar(o));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) o.findViewById(R.id.edt_note)).setText("Giao buổi sáng");
        fill(o, "12 Lê Lợi", "Huế", "0901234567");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        // The stub is expected to number the order one past the product id, so product 7 would
        // give order 8.
        String orderId = String.valueOf(Integer.parseInt(id) + 1);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Đặt hàng thành công [" + orderId + "]", msg.getText().toString());
        // The stub keeps the posted order, so each field sent can be checked, the note included.
        JsonObject held = StubServer.order(orderId);
        assertEquals(LoginService.getLoginInfo().id, held.get("user_id").getAsString());
        assertEquals(id, held.get("cover_id").getAsString());
        assertEquals("Huế", held.get("town").getAsString());
        assertEquals("Giao buổi sáng", held.get("note").getAsString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog finishes the order screen.
        waitFor(() -> o.isFinishing());
    }

    @Test
    public void onlyTheFirstEmptyFieldIsReported() throws Exception {
        OrderProductsActivity o = order();
        ((TextView) o.findViewById(R.id.edt_name)).setText("");
        // With name, address, town and phone all empty only the name message shows, so checking
        // stops at the first empty field.
        fill(o, "", "", "");
        assertEquals("Nhập tên người mua", bar(o));
    }

    @Test
    public void refusedOrderSaysBuyFailed() throws Exception {
        OrderProductsActivity o = order();
        // Refused after the screen has loaded, so only the order post fails and the screen stays
        // open.
        StubServer.refuseNext("order");
        fill(o, "12 Lê Lợi", "Huế", "0901234567");
        waitFor(() -> "Mua thất bại".equals(bar(o)));
        assertFalse(o.isFinishing());
    }
}
