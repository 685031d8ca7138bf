/*
 * Reads the case list from the intent as JSON and asks the server for the store's content. When
 * the server answers, whether it succeeds or fails, one detail entry is built per case and handed
 * to the adapter with the start position. Until then the adapter is null and page-change events
 * are ignored. Registering on the EventBus in onCreate and unregistering in onDestroy limit when
 * events can arrive.
 */
package vn.cyredex;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.adaps.CaseDetailAdapter;
import vn.cyredex.models.CaseDetailInfoModel;
import vn.cyredex.models.CaseDetailModel;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.CasePhotoModel;
import vn.cyredex.models.ContentModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;

/**
 * Detail of the cases of the list it is opened with ("data"), starting at the one whose id is
 * "selected". Event 32 moves to another case of the list.
 */
public class CaseDetailActivity extends BaseActivity implements ResultListener<ContentModel> {
    private List<CaseModel> caseModels;
    private List<CaseDetailModel> details = new ArrayList<>();
    private CaseDetailAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_detail_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.i_1_top_ico_back);
        recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous TypeToken subclass carries the generic list type, so Gson builds CaseModel
        // items rather than plain maps.
        caseModels = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<ArrayList<CaseModel>>() {
        }.getType());
        CaseService.getContent(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSucceded(ContentModel content) {
        showCases(content.info);
    }

    @Override
    public void onFail(String message) {
        showCases(null);
    }

    /**
     * Called from either content callback, and with null info each case gets no sections. If
     * several cases match the selected id, the last one wins; if none match, the start index stays
     * 0.
     */
    private void showCases(List<CaseDetailInfoModel> info) {
        int selected = 0;
        for (CaseModel model : caseModels) {
            if (model.id.equals(getIntent().getStringExtra("selected"))) {
                selected = details.size();
            }
            CaseDetailModel detail = new CaseDetailModel();
            detail.id = model.id;
            detail.title = model.name;
            detail.price = model.price;
            // Only the cover thumb is added, so each case starts with one photo.
            detail.photoModels.add(new CasePhotoModel(model.getCoverThumb()));
            if (info != null) {
                for (CaseDetailInfoModel section : info) {
                    // Each case gets fresh, collapsed section objects, so expanding a section on
                    // one case leaves the same section on the other cases unchanged.
                    detail.info.add(new CaseDetailInfoModel(section.title, section.content, false));
                }
            }
            details.add(detail);
        }
        adapter = new CaseDetailAdapter(details, selected);
        recyclerView.setAdapter(adapter);
    }

    // Event type 32: the case to show, by its index in the list
    public void onEvent(EventModel event) {
        if (event.type == NOTIFY.ON_CASE_DETAIL_PAGE_CHANGED && adapter != null) {
            // The data arrives as a boxed Integer, and the range check drops any index outside the
            // built list.
            int index = (int) event.data;
            if (index >= 0 && index < details.size()) {
                adapter.setCurrentSelected(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
