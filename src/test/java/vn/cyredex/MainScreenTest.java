/*
 * Robolectric tests of the main screen against the stub server: each signs in first, then reads
 * the cases shown in the ViewPager's grids. The helpers reach a tab page through the
 * TabFragmentAdapter, read its RecyclerView's card titles as one '|'-joined string, and poll until
 * that text matches, since cases load asynchronously. The filter overlay in frame_overlay opens
 * from the up menu item and closes on a filter pick, a tap on the dimmed area or another up. Other
 * tests cover search, load errors with retry, favourites and sharing.
 */
package vn.cyredex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.StubServer;
import vn.cyredex.adaps.TabFragmentAdapter;
import vn.cyredex.models.CaseModel;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;
import vn.cyredex.utils.network.LoginService;

public class MainScreenTest extends AppTestBase {
    /**
     * Titles of the four community cases in grid order, each followed by '|' as titles builds
     * them.
     */
    static final String HOME = "Phong cảnh biển xanh|Hoa anh đào|Phong lan tím|Mèo con dễ thương|";

    static View page(MainActivity a, int i) {
        // View of page i's fragment; the tests use index 0 for the home grid and 2 for the
        // favourites grid.
        return ((TabFragmentAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter()).getItem(i).getView();
    }

    static RecyclerView grid(MainActivity a, int i) {
        return page(a, i).findViewById(R.id.rv);
    }

    /**
     * Joins the title of each card currently laid out, each followed by '|'; an empty grid gives
     * the empty string.
     */
    static String titles(ViewGroup rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            s.append(((TextView) rv.getChildAt(i).findViewById(R.id.txt_title)).getText()).append('|');
        }
        return s.toString();
    }

    static void waitTitles(MainActivity a, int i, String want) throws Exception {
        // Polls until grid i shows exactly the wanted titles in that order.
        waitFor(() -> titles(grid(a, i)).equals(want));
    }

    static ViewGroup overlay(MainActivity a) {
        return a.findViewById(R.id.frame_overlay);
    }

    /**
     * Opens the overlay with up, waits for its list, then clicks every row whose title equals
     * filter.
     */
    static void choose(MainActivity a, String filter) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> overlay(a).getChildCount() > 0);
        RecyclerView rv = overlay(a).findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_title)).getText().equals(filter)) row.performClick();
        }
    }

    @Test
    public void homeGridShowsCommunityCases() throws Exception {
        // The home grid's first card shows its price with the đ suffix and its like count.
        MainActivity a = signedIn("p1", "Lan");
        waitTitles(a, 0, HOME);
        View row = grid(a, 0).getChildAt(0);
        assertEquals("150000đ", ((TextView) row.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("30", ((TextView) row.findViewById(R.id.txt_like_count)).getText().toString());
    }

    @Test
    public void overlayShowsMyDesigns() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        // A 4 by 4 PNG in a temp file is passed twice to saveCover, so My designs has one saved
        // entry.
        File f = File.createTempFile("cover", ".png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        CaseModel[] saved = {null};
        CaseService.saveCover("1", f, f, new ResultListener<CaseModel>() {
            public void onSucceded(CaseModel r) { saved[0] = r; }
            public void onFail(String m) { }
        });
        // Waits for the server's answer before filtering, so the new design is there when My
        // designs loads.
        waitFor(() -> saved[0] != null);
        waitTitles(a, 0, HOME);
        choose(a, "Thiết kế của tôi");
        // Choosing the filter closes the overlay and puts the filter's name in the action bar.
        waitTitles(a, 0, "iPhone 6|");
        assertEquals(0, overlay(a).getChildCount());
        assertEquals("Thiết kế của tôi", a.getSupportActionBar().getTitle());
    }

    @Test
    public void dimmedAreaClosesOverlayAndUpReopensIt() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> overlay(a).getChildCount() > 0);
        overlay(a).findViewById(R.id.v_dismiss).performClick();
        waitFor(() -> overlay(a).getChildCount() == 0);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> overlay(a).getChildCount() > 0);
    }

    @Test
    public void overlayOpenWhenRecreatedStillClosesOnUp() throws Exception {
        // A second main activity is built on its own controller so it can be recreated with the
        // overlay open.
        signedIn("p1", "Lan");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> overlay(c.get()).getChildCount() > 0);
        // After recreation with the overlay open, up is expected to close it rather than open
        // another.
        MainActivity a = c.recreate().get();
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitFor(() -> overlay(a).getChildCount() == 0);
    }

    @Test
    public void searchShowsMatchingCases() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        waitTitles(a, 0, HOME);
        // Submitting hoa keeps only the case whose title contains it, matched regardless of case.
        a.mSearchView.setQuery("hoa", true);
        waitTitles(a, 0, "Hoa anh đào|");
    }

    @Test
    public void refusalShowsErrorAndRetryRecovers() throws Exception {
        // The stub server refuses the next cover request, so the first home load fails.
        StubServer.refuseNext("cover");
        MainActivity a = signedIn("p1", "Lan");
        View error = page(a, 0).findViewById(R.id.layout_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The error layout's first child holds the server-busy message.
        assertEquals("Máy chủ đang bận", ((TextView) ((ViewGroup) error).getChildAt(0)).getText().toString());
        // Tapping the error layout retries the load; on success it is hidden again.
        error.performClick();
        waitTitles(a, 0, HOME);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void heartAddsToFavouritesAndSecondTapRemoves() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        waitTitles(a, 0, HOME);
        // The heart on the second card adds that case to the favourites grid on page 2, where its
        // heart shows selected.
        grid(a, 0).getChildAt(1).findViewById(R.id.layout_fav).performClick();
        waitTitles(a, 2, "Hoa anh đào|");
        assertTrue(grid(a, 2).getChildAt(0).findViewById(R.id.img_like).isSelected());
        View heart = grid(a, 0).getChildAt(1).findViewById(R.id.img_like);
        // The home card's own heart is also expected to turn selected.
        waitFor(heart::isSelected);
        // A second tap removes the case, leaving the favourites grid empty.
        grid(a, 0).getChildAt(1).findViewById(R.id.layout_fav).performClick();
        waitTitles(a, 2, "");
    }

    @Test
    public void shareOpensChooserWithCoverLink() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        waitTitles(a, 0, HOME);
        grid(a, 0).getChildAt(0).findViewById(R.id.layout_share).performClick();
        // The share tap starts a chooser wrapping a send intent whose text is the cover image
        // link.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://api.phonecover.example/files/cover/c1.png", send.getStringExtra(Intent.EXTRA_TEXT));
        // shareCase with the application context is expected to start a chooser as well.
        LoginService.shareCase(a.getApplication(), (CaseModel) grid(a, 0).getChildAt(0).getTag());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void clearedSearchDropsKeywordForNextLoad() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        a.mSearchView.setQuery("hoa", true);
        waitTitles(a, 0, "Hoa anh đào|");
        // Clearing without submitting must still drop the keyword, so the Thiết kế mẫu filter then
        // loads all six cases.
        a.mSearchView.setQuery("", false);
        choose(a, "Thiết kế mẫu");
        waitFor(() -> grid(a, 0).getAdapter().getItemCount() == 6);
    }

    @Test
    public void tabsSetTitleAndSearchButHomeKeepsFilterTitle() throws Exception {
        MainActivity a = signedIn("p1", "Lan");
        choose(a, "Thiết kế mẫu");
        ViewGroup tabs = a.findViewById(R.id.layout_tabs);
        // Tab 2 sets the favourites title and hides search; tab 0 restores the chosen filter's
        // title and shows search again.
        tabs.getChildAt(2).performClick();
        assertEquals("Yêu thích", a.getSupportActionBar().getTitle());
        assertFalse(a.menuSearch.isVisible());
        tabs.getChildAt(0).performClick();
        assertEquals("Thiết kế mẫu", a.getSupportActionBar().getTitle());
        assertTrue(a.menuSearch.isVisible());
    }
}
