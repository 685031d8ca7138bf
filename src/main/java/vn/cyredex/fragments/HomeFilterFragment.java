/*
 * Overlays a semi-transparent panel listing three filter choices and tracks which id is selected.
 * The static dataFilter map and the list built in loadData pair the same ids with the same labels,
 * showing ids 1, 3 and 2 in that order. currentSelected defaults to 1 and may be set before or
 * after the view exists: setCurrentSelected forwards it to the adapter when one is present, and
 * loadData applies it when the adapter is created. Tapping the dismiss view removes this fragment
 * with a plain transaction.
 */
package vn.cyredex.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.cyredex.R;
import vn.cyredex.adaps.HomeCateFilterAdapter;
import vn.cyredex.models.FilterModel;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.LayoutSwitcher;

public class HomeFilterFragment extends BaseFragment implements LayoutSwitcher.RetryButtonListener {
    /**
     * Static id-to-label lookup usable without an instance of this fragment.
     */
    public static final HashMap<Integer, String> dataFilter = new HashMap<>();

    static {
       dataFilter.put(1, "Cộng đồng thiết kế");
       dataFilter.put(3, "Thiết kế của tôi");
       dataFilter.put(2, "Thiết kế mẫu");
    }

    private RecyclerView recyclerView;
    private List<FilterModel> cateModelList = new ArrayList<>();
    private HomeCateFilterAdapter adapter;
    private int currentSelected = 1;


    public static HomeFilterFragment newInstance() {
        return new HomeFilterFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_filter_layout, container, false);
        // ARGB colour: alpha 0x90, which is 144 of 255, over black, so the content behind stays
        // partly visible.
        view.setBackgroundColor(Color.parseColor("#90000000"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadData();

        view.findViewById(R.id.v_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.d("dismiss clicked");
                // Removes only this fragment.
                getFragmentManager().beginTransaction().remove(HomeFilterFragment.this).commit();
            }
        });
    }

    @Override
    public void onRetry() {

    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
        // Before onViewCreated the adapter is null; the stored value is then applied by loadData.
        if(adapter != null) adapter.setCurrentSelected(currentSelected);
    }

    private void loadData() {
        cateModelList.clear();
        cateModelList.add(new FilterModel(1, "Cộng đồng thiết kế"));
        cateModelList.add(new FilterModel(3, "Thiết kế của tôi"));
        cateModelList.add(new FilterModel(2, "Thiết kế mẫu"));

        adapter = new HomeCateFilterAdapter(cateModelList);
        recyclerView.setAdapter(adapter);
        adapter.setCurrentSelected(currentSelected);
    }
}
