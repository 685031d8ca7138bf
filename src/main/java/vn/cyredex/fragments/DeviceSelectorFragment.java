/*
 * Shows a vertical list of device categories fetched from CaseService and filters it locally as
 * search text arrives over EventBus. Each fetched result is copied into data, which the adapter
 * displays, and into dataOld, which keeps the full result so every query filters the complete list
 * rather than the previous matches. The fragment registers for events once its view is built and
 * unregisters in onDestroy. Results from the ResultListener callbacks fill the list or show an
 * error view whose retry button repeats the request.
 */
package vn.cyredex.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.R;
import vn.cyredex.adaps.DeviceSelectorAdapter;
import vn.cyredex.models.DeviceSelectorModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.LayoutSwitcher;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;

public class DeviceSelectorFragment extends BaseFragment implements LayoutSwitcher.RetryButtonListener, ResultListener<List<DeviceSelectorModel>> {
    private LayoutSwitcher layoutSwitcher;
    private DeviceSelectorAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The list the adapter displays; always refilled in place.
     */
    private List<DeviceSelectorModel> data = new ArrayList<>();
    /**
     * Full last fetched result, the source for every filter pass.
     */
    private List<DeviceSelectorModel> dataOld = new ArrayList<>();
    /**
     * Scratch list holding matches before they are copied into data.
     */
    private List<DeviceSelectorModel> dataTemp = new ArrayList<>();

    public static DeviceSelectorFragment newInstance() {
        return new DeviceSelectorFragment();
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
        // The view can be recreated without onDestroy running, so the check stops a second
        // registration.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both event types run the same filter; the payload is expected to be a String.
     */
    public void onEvent(EventModel event){
        if(event.type == NOTIFY.ON_FILTER_BY_QUERY){
            Log.i("Tester","Data:"+event.data);
            onFilterByQuery((String) event.data);
        }else if(event.type == NOTIFY.ON_FILTER_BY_QUERY_CLEAN_TEXT){
            onFilterByQuery((String) event.data);
        }
    }

    // Filters the full category list (dataOld) by a case-insensitive name match
    private void onFilterByQuery(String keyWord) {
        dataTemp.clear();
        // A null or empty keyword restores the full list. Otherwise matching is a case-insensitive
        // substring test: keyword "ip" becomes "IP", found at index 0 of "IPHONE", so "iPhone" is
        // kept while "Galaxy" is dropped.
        if(!TextUtils.isEmpty(keyWord)){
            for (int i = 0; i < dataOld.size(); i++){
                Log.i("Tester","keyWord:"+keyWord.toUpperCase()+ "||Name:"+dataOld.get(i).name.toUpperCase()+"||Compare:"+dataOld.get(i).name.indexOf(keyWord.toUpperCase()));
                if(dataOld.get(i).name.toUpperCase().indexOf(keyWord.toUpperCase()) > -1){
                    dataTemp.add(dataOld.get(i));
                }
            }
            data.clear();
            data.addAll(dataTemp);
        } else {
            data.clear();
            data.addAll(dataOld);
        }

        adapter.notifyDataSetChanged();
        // Scrolls back to the top so the first match is visible after the list shrinks.
        if(data.size() > 0) recyclerView.scrollToPosition(0);
    }

    private void init(View view) {
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Switches visibility among the list, error and loading views, with this fragment
        // receiving retry clicks.
        layoutSwitcher = new LayoutSwitcher(view,
                R.id.rv,
                R.id.layout_error,
                R.id.layout_loading,
                this, 0);
    }

    private void loadData() {
        adapter = new DeviceSelectorAdapter(data);
        recyclerView.setAdapter(adapter);

        requestCategory();
    }

    /**
     * The service reports back through onSucceded or onFail with this fragment as listener.
     */
    private void requestCategory() {
        layoutSwitcher.switchToLoadingMode();
        CaseService.getCoverCategory(this);
        layoutSwitcher.switchToDataMode();
    }

    @Override
    public void onRetry() {
        requestCategory();
    }


    @Override
    public void onSucceded(List<DeviceSelectorModel> result) {
        onGetCategory(result);
    }

    /**
     * Fills both the displayed list and the full copy, so a later empty query restores exactly
     * this result.
     */
    private void onGetCategory(List<DeviceSelectorModel> list) {
        layoutSwitcher.switchToDataMode();
        data.clear();
        data.addAll(list);
        dataOld.clear();
        dataOld.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(String message) {
        layoutSwitcher.switchToErrorMode(message);
    }
}
