/*
 * Covers two tabs of MainActivity for a signed-in user: the design tab's device list with its
 * search filter, and the contact tab's profile and phone screens. designTab opens tab 1 and
 * returns the device list once all three devices are laid out, and rows flattens the visible rows
 * into one string for compact assertions. contactPhone opens the contact screen from the current
 * main activity and reads its phone text, so calling it twice makes two separate visits.
 */
package vn.cyredex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import stubserver.StubServer;
import vn.cyredex.fragments.DeviceSelectorFragment;
import vn.cyredex.models.DeviceSelectorModel;

public class DesignAndContactTest extends AppTestBase {

    private MainActivity main;

    private RecyclerView designTab() throws Exception {
        main = signedIn("p1", "Lan Nguyễn");
        main.layoutTabs.getChildAt(1).performClick();
        // The search view is set up after the tab click, so tests wait for it before setting
        // queries.
        waitFor(() -> main.mSearchView != null);
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceSelectorFragment) {
                RecyclerView rv = f.getView().findViewById(R.id.rv);
                waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() == 3);
                return rv;
            }
        }
        throw new AssertionError("no design tab");
    }

    private static String rows(RecyclerView rv) throws Exception {
        // Rows are read only after the list has finished laying out for the latest filter.
        waitFor(() -> !rv.isLayoutRequested());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Each title is followed by "|" when its divider is visible and "." otherwise, so
            // "A|B." means every row but the last shows its line.
            s.append(((TextView) row.findViewById(R.id.txt_title)).getText())
                    .append(row.findViewById(R.id.v_line).getVisibility() == View.VISIBLE ? "|" : ".");
        }
        return s.toString();
    }

    @Test
    public void designTabListsFiltersAndOpensEditor() throws Exception {
        RecyclerView rv = designTab();
        assertEquals("iPhone 6|iPhone 7 Plus|Samsung Galaxy S7.", rows(rv));
        main.mSearchView.setQuery("pho", false);
        // "pho" keeps both iPhones and drops the Samsung, so matching ignores case; the hidden
        // divider moves to the new last row.
        assertEquals("iPhone 6|iPhone 7 Plus.", rows(rv));
        main.mSearchView.setQuery("", false);
        assertEquals("iPhone 6|iPhone 7 Plus|Samsung Galaxy S7.", rows(rv));
        rv.getChildAt(1).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCaseActivity.class.getName(), editor.getComponent().getClassName());
        // The tapped row's model travels in the "cate" extra; row 1 is device "2".
        assertEquals("2", ((DeviceSelectorModel) editor.getSerializableExtra("cate")).id);
    }

    @Test
    public void submittedSearchFiltersAndTapOpensTheFilteredDevice() throws Exception {
        RecyclerView rv = designTab();
        main.onQueryTextSubmit("GALAXY");
        assertEquals("Samsung Galaxy S7.", rows(rv));
        rv.getChildAt(0).performClick();
        // After filtering, row 0 is the Galaxy, device "3", so taps map to filtered rows rather
        // than the full list.
        assertEquals("3", ((DeviceSelectorModel) shadowOf(main).getNextStartedActivity().getSerializableExtra("cate")).id);
    }

    @Test
    public void contactTabOpensProfileAndStorePhone() throws Exception {
        main = signedIn("p2", "Lan Nguyễn");
        main.layoutTabs.getChildAt(3).performClick();
        main.findViewById(R.id.layout_account).performClick();
        assertEquals("Lan Nguyễn", ((EditText) next(main).findViewById(R.id.editName)).getText().toString());
        assertEquals("0909 000 111", contactPhone());
    }

    @Test
    public void refusedContentShowsNotUpdatedAndIsNotCached() throws Exception {
        main = signedIn("p3", "Lan");
        StubServer.refuseNext("content");
        assertEquals("Chưa cập nhật", contactPhone());
        // The refused answer shows the placeholder and the next visit shows the number, so the
        // placeholder was not kept.
        assertEquals("0909 000 111", contactPhone());
    }

    private String contactPhone() throws Exception {
        main.findViewById(R.id.layout_contact).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return ((TextView) next(main).findViewById(R.id.txtPhoneNumber)).getText().toString();
    }
}
