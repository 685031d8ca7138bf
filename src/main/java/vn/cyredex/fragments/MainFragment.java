/*
 * Shows cases in a two-column grid, loaded as the general listing or as favourites according to
 * the page type fixed at creation. Filter type, search keyword and favourite toggles arrive over
 * EventBus, and most of them trigger a fresh load. Results come back through ResultListener and
 * replace the whole list. The home listing sends keyword, type and page to CaseService.getCover,
 * while favourites send only page and page size. The layout switcher shows loading during each
 * request and an error view with retry on failure.
 */
package vn.cyredex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.R;
import vn.cyredex.adaps.CaseAdapter;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.Configs;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.LayoutSwitcher;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;

public class MainFragment extends BaseFragment implements LayoutSwitcher.RetryButtonListener, ResultListener<ArrayList<CaseModel>> {
    private LayoutSwitcher layoutSwitcher;
    private RecyclerView recyclerView;
    private CaseAdapter adapter;
    private List<CaseModel> caseModels = new ArrayList<>();
    /**
     * Nothing here changes currentPage, so every load fetches page 1; currentType starts at filter
     * id 1.
     */
    private int currentPage = 1, currentType = 1;
    private String keyWord;
    public enum PageType {home, fav}
    private PageType pageType = PageType.home;

    public static MainFragment newInstance(PageType pageType) {
        MainFragment mFragment = new MainFragment();
        // Assigned directly on the new instance; left unset, it stays home.
        mFragment.pageType = pageType;

        return mFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        loadData();
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Four event types are handled; the clean-text event only clears the keyword without
     * reloading, so the next load for any other reason runs without it.
     */
    public void onEvent(EventModel event){
        if(event.type == NOTIFY.ON_FILTER_SELECTED){
            // The payload is expected to be an Integer filter id.
            onFilterByType((Integer) event.data);
        }else if(event.type == NOTIFY.ON_FILTER_BY_QUERY){
            onFilterByQuery((String) event.data);
        }else if(event.type == NOTIFY.ON_TOGGLE_FAV){
            loadData();
        }else if(event.type == NOTIFY.ON_FILTER_BY_QUERY_CLEAN_TEXT){
            keyWord = null;
        }
    }

    private void onFilterByQuery(String keyWord) {
        this.keyWord = keyWord;
        loadData();
    }

    private void onFilterByType(int selected) {
        currentType = selected;
        loadData();
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));

        layoutSwitcher = new LayoutSwitcher(view,
                R.id.rv,
                R.id.layout_error,
                R.id.layout_loading,
                this, 0);

        adapter = new CaseAdapter(caseModels);
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        layoutSwitcher.switchToLoadingMode();
        // The favourites branch ignores keyword and type.
        if(pageType == PageType.home) {
            loadCase();
        }else if(pageType == PageType.fav) {
            loadFav();
        }
    }

    private void loadFav() {
        CaseService.getFavorites(currentPage, Configs.RECORD_PER_PAGE, this);
    }

    private void loadCase() {
        CaseService.getCover(keyWord, currentType, currentPage, Configs.RECORD_PER_PAGE, this);
    }

    @Override
    public void onRetry() {
      loadData();
    }

    @Override
    public void onSucceded(ArrayList<CaseModel> result) {
        onGetCover(result);
    }

    private void onGetCover(List<CaseModel> result) {
        DebugLog.d("size: " + result.size());

        // Everything the favourites request returns is marked as favourite before display.
        if(pageType == PageType.fav) {
            for(CaseModel model : result) {
                model.setFav(true);
            }
        }

        // Each result replaces the previous list rather than appending to it.
        caseModels.clear();
        layoutSwitcher.switchToDataMode();
        caseModels.addAll(result);
        refreshList();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(String message) {
        layoutSwitcher.switchToErrorMode(message);
    }
}
