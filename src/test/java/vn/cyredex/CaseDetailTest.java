/*
 * Checks the detail screen reached by tapping one of the four cases on a signed-in user's home
 * grid. Each test calls open, which signs in, waits for the grid, taps a case, starts the activity
 * it launched and waits until the detail list has bound its header row. Helpers then read views
 * from that header, which is child 0 of the list, and from the section rows below it. Stub server
 * calls made before open decide what the screen receives.
 */
package vn.cyredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class CaseDetailTest extends AppTestBase {

    /** Signed in, from the launcher, taps the given case of the home grid and returns its detail. */
    static CaseDetailActivity open(int index) throws Exception {
        // Each call signs in afresh, so every test starts from the launcher with its own
        // activities.
        MainActivity a = signedIn("p1", "Lan");
        // The grid fills from server answers, so tapping before all four cases are bound would hit
        // a missing child.
        waitFor(() -> MainScreenTest.grid(a, 0).getChildCount() == 4);
        MainScreenTest.grid(a, 0).getChildAt(index).performClick();
        CaseDetailActivity d = next(a);
        // A non-empty list means the header row is bound, so callers can read it at once.
        waitFor(() -> rv(d).getChildCount() > 0);
        return d;
    }

    static RecyclerView rv(CaseDetailActivity d) {
        return d.findViewById(R.id.rv);
    }

    static View header(CaseDetailActivity d) {
        // Read again on every use, since the list may rebind and replace its child views.
        return rv(d).getChildAt(0);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedCaseOpensItsDetail() throws Exception {
        CaseDetailActivity d = open(1);
        View h = header(d);
        assertEquals("Hoa anh đào", text(h, R.id.txt_title));
        Spanned sale = (Spanned) ((TextView) h.findViewById(R.id.txt_price_sale)).getText();
        assertEquals("150000đ", sale.toString());
        // Only the first six characters, the digits of the price, are checked for the colour span.
        assertEquals(0xFF4298E5, sale.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        TextView price = h.findViewById(R.id.txt_price);
        assertEquals("150000đ", price.getText().toString());
        // The regular price is drawn struck through beside the sale price; for this case both show
        // the same amount.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ViewPager pager = h.findViewById(R.id.viewPager);
        // The pager's single page must also load its photo before the test ends.
        waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0).findViewById(R.id.img_photo)).getDrawable() != null);
    }

    @Test
    public void previousAndNextMoveToNeighbours() throws Exception {
        CaseDetailActivity d = open(1);
        assertTrue(header(d).findViewById(R.id.img_previous).isEnabled());
        assertTrue(header(d).findViewById(R.id.img_next).isEnabled());
        header(d).findViewById(R.id.img_previous).performClick();
        // Case 1's previous neighbour is the first case, so once there the previous button turns
        // disabled.
        waitFor(() -> text(header(d), R.id.txt_title).equals("Phong cảnh biển xanh"));
        assertFalse(header(d).findViewById(R.id.img_previous).isEnabled());
        header(d).findViewById(R.id.img_next).performClick();
        waitFor(() -> text(header(d), R.id.txt_title).equals("Hoa anh đào"));
    }

    @Test
    public void nextIsDisabledOnTheLastCase() throws Exception {
        // Index 3 is the last of the four grid cases, so only next is disabled.
        CaseDetailActivity d = open(3);
        assertEquals("Mèo con dễ thương", text(header(d), R.id.txt_title));
        assertTrue(header(d).findViewById(R.id.img_previous).isEnabled());
        assertFalse(header(d).findViewById(R.id.img_next).isEnabled());
    }

    @Test
    public void sectionTitleExpandsAndCollapses() throws Exception {
        CaseDetailActivity d = open(1);
        // Sections arrive after the header, hence a second wait for child 1.
        waitFor(() -> rv(d).getChildCount() > 1);
        View section = rv(d).getChildAt(1);
        assertEquals("Chất liệu", text(section, R.id.txt_title));
        // Sections start collapsed; each tap on the title toggles the content's visibility.
        assertEquals(View.GONE, section.findViewById(R.id.layout_content).getVisibility());
        section.findViewById(R.id.layout_title).performClick();
        waitFor(() -> rv(d).getChildAt(1).findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        rv(d).getChildAt(1).findViewById(R.id.layout_title).performClick();
        waitFor(() -> rv(d).getChildAt(1).findViewById(R.id.layout_content).getVisibility() == View.GONE);
    }

    @Test
    public void refusedContentStillShowsTheCase() throws Exception {
        StubServer.refuseNext("content");
        CaseDetailActivity d = open(1);
        assertEquals("Hoa anh đào", text(header(d), R.id.txt_title));
        // With content refused, the list keeps only its header row, yet the title still shows.
        assertEquals(1, rv(d).getAdapter().getItemCount());
    }

    @Test
    public void shareOpensChooserWithFirstPhoto() throws Exception {
        CaseDetailActivity d = open(1);
        header(d).findViewById(R.id.layout_share_fb).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the address of the case's first photo, carried inside the chooser's
        // EXTRA_INTENT.
        assertEquals("http://api.phonecover.example/files/cover/c2.png", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratingIsSentOnClose() throws Exception {
        CaseDetailActivity d = open(1);
        header(d).findViewById(R.id.layout_rate).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.rt)).setRating(4);
        dialog.findViewById(R.id.txt_close).performClick();
        // The case at grid index 1 has id "2" on the server; closing the dialog sends the chosen
        // rating there and dismisses the dialog.
        waitFor(() -> Float.valueOf(4f).equals(StubServer.rating("2")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
