/*
 * Hosts four tab pages in a ViewPager under a custom row of tab views, keeps the tab highlight and
 * the action bar in step with the selected page, and shows or hides a filter fragment in an
 * overlay frame. A tab click moves the pager, and onPageSelected then restyles the tabs and
 * updates the action bar. The home/up button and the search item toggle the filter overlay. A
 * filter-selected EventBus event stores the chosen index, hides the overlay and retitles the bar.
 * Search text goes out as EventBus events, and registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package vn.cyredex;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.adaps.TabFragmentAdapter;
import vn.cyredex.fragments.ContactFragment;
import vn.cyredex.fragments.DeviceSelectorFragment;
import vn.cyredex.fragments.HomeFilterFragment;
import vn.cyredex.fragments.MainFragment;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.NOTIFY;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, SearchView.OnQueryTextListener {

    /**
     * resTabs and tabTitles are indexed by child position in layoutTabs, so each needs at least as
     * many entries as there are tab children. Their order must match the order in which init adds
     * the fragments.
     */
    private int[] resTabs = new int[]{R.drawable.bg_tab_home, R.drawable.bg_tab_design,
            R.drawable.bg_tab_fav, R.drawable.bg_tab_contact};
    private String[] tabTitles = new String[]{"Trang chủ", "Tự thiết kế", "Yêu thích", "Liên hệ"};
    ViewPager viewPager;
    Toolbar toolbar;
    LinearLayout layoutTabs;
    MenuItem menuSearch;
    private TabFragmentAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    private HomeFilterFragment cateFragment;
    SearchView mSearchView;
    /**
     * Key into HomeFilterFragment.dataFilter used for the home page title; it starts at 1 and is
     * replaced by the data of each filter-selected event.
     */
    private int currentFilterSelected = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // init configures the support action bar, so it must run after setSupportActionBar or
        // getSupportActionBar would not return the toolbar's bar.
        init();
        // After a recreate the manager has already restored the filter fragment, so that instance
        // is reused; a new one could never be removed from the overlay.
        cateFragment = (HomeFilterFragment) getSupportFragmentManager().findFragmentByTag("cate");
        // Paired with the unregister in onDestroy, so onEvent only receives events between these
        // two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Cộng đồng thiết kế");
        ab.setHomeAsUpIndicator(R.drawable.i_1_top_ico_menu);
        layoutTabs = findViewById(R.id.layout_tabs);
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // The order of these adds fixes the page positions (0 home, 1 device selector, 2
        // favourites, 3 contact), which updateActionbar relies on when it treats positions 0 and 1
        // specially.
        fragments.add(MainFragment.newInstance(MainFragment.PageType.home));
        fragments.add(DeviceSelectorFragment.newInstance());
        fragments.add(MainFragment.newInstance(MainFragment.PageType.fav));
        fragments.add(ContactFragment.newInstance());
        adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every page's fragment alive when it is off screen,
        // so switching tabs does not rebuild pages.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        setupTabsItem();
        // Styles the tabs and the bar for the starting page by hand, since the initial page is not
        // reported through onPageSelected.
        updateTabState(0);
    }

    // Event type 2: the home filter selection changed
    public void onEvent(EventModel event) {
        if (event.type == NOTIFY.ON_FILTER_SELECTED) {
            // The data is cast to int, so any sender of this event type must post an Integer;
            // other data throws ClassCastException here.
            currentFilterSelected = (int) event.data;
            hideFilter();
            // Applies the home page's bar state, with a title from the new selection, whatever
            // page the pager is currently showing.
            updateActionbar(0);
        }
    }

    private void setupTabsItem() {
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            View item = layoutTabs.getChildAt(i);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            ImageView img = item.findViewById(R.id.img_icon);
            txtTitle.setText(tabTitles[i]);
            img.setImageResource(resTabs[i]);
            // The tag carries the tab index, which tabClick unboxes to choose the pager page.
            item.setTag(i);
            item.setOnClickListener(tabClick);
        }
    }

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // Only moves the pager; the tab styling and the action bar follow through
            // onPageSelected.
            viewPager.setCurrentItem(index, true);
        }
    };

    private void updateTabState(int pos) {
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            View item = layoutTabs.getChildAt(i);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            ImageView img = item.findViewById(R.id.img_icon);
            img.setSelected(i == pos);
            txtTitle.setTextColor(getResources().getColor(i == pos ? R.color.tab_selected : R.color.tab_normal));
        }
        updateActionbar(pos);
    }

    /**
     * Page 0 shows the up button, the filter title and search; page 1 hides the up button but
     * keeps search; any other page hides both. menuSearch is null until onCreateOptionsMenu runs,
     * for example during the first call from init, hence the null checks.
     */
    private void updateActionbar(int pos) {
        ActionBar ab = getSupportActionBar();
        if(pos == 0){
            ab.setDisplayHomeAsUpEnabled(true);
            // The title is the dataFilter entry for currentFilterSelected; with the starting value
            // it is the entry for 1.
            ab.setTitle(HomeFilterFragment.dataFilter.get(currentFilterSelected));
            if (menuSearch != null) {
                menuSearch.setVisible(true);
            }
        } else if(pos == 1){
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setTitle(tabTitles[pos]);
            if (menuSearch != null) {
                menuSearch.setVisible(true);
            }
        } else {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setTitle(tabTitles[pos]);
            if (menuSearch != null) {
                menuSearch.setVisible(false);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateTabState(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuSearch = menu.findItem(R.id.action_search);
        // The search item's action view must be an appcompat SearchView, or this cast throws.
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
        ImageView icon = mSearchView.findViewById(R.id.search_button);
        icon.setImageResource(R.drawable.i_1_top_ico_search_02);
        // The hint is wrapped in a font tag so it renders in white on the toolbar.
        mSearchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.hint_search) + "</font>"));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the search field closes the filter overlay, so the two never show
                // together.
                hideFilter();
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search item and the home button both toggle the same filter overlay.
            toggleShowFilter();
            return true;
        } else if (id == android.R.id.home) {
            toggleShowFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The filter fragment is created once, or taken back from the manager in onCreate, and reused.
     * Its selection is refreshed before each toggle.
     */
    private void toggleShowFilter() {
        if (cateFragment == null) {
            cateFragment = HomeFilterFragment.newInstance();
        }
        // The latest selection is pushed into the fragment before deciding whether to show or hide
        // it.
        cateFragment.setCurrentSelected(currentFilterSelected);
        FrameLayout frameOverlay = findViewById(R.id.frame_overlay);
        // Any child in the overlay frame is taken to mean that the filter is currently shown.
        if (frameOverlay.getChildCount() > 0) {
            hideFilter();
        } else {
            showFilter();
        }
    }

    private void showFilter() {
        DebugLog.d("---");
        if (cateFragment != null) {
            // The "cate" tag is what onCreate looks up after a recreate. commit only schedules the
            // transaction, so the overlay gains its view later.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_overlay, cateFragment, "cate").commit();
        }
    }

    private void hideFilter() {
        DebugLog.d("---");
        if (cateFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(cateFragment).commit();
        }
    }

    public void test(String a, int b, float c) {
        DebugLog.d(a + ", " + b + ", " + c);
    }

    // Event type 3: search submitted
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves SearchView's default submit handling in place after the event is
        // posted.
        EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_BY_QUERY, query));
        return false;
    }

    // Event type 5: search text changed
    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty or null text is posted as "", so receivers never get null; any other text is
        // passed on unchanged.
        if(TextUtils.isEmpty(newText)){
            EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_BY_QUERY_CLEAN_TEXT, ""));
        } else {
            EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_BY_QUERY_CLEAN_TEXT, newText));
        }
        return false;
    }
}
