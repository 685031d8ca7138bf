/*
 * Shows filter categories with a divider line and an active marker on the one whose id matches
 * currentSelected. A tap stores that filter's id, redraws every row and posts ON_FILTER_SELECTED
 * with the id on the default EventBus. setCurrentSelected moves the marker from outside without
 * posting any event.
 */
package vn.cyredex.adaps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.List;

import vn.cyredex.R;
import vn.cyredex.models.EventModel;
import vn.cyredex.models.FilterModel;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.NOTIFY;

public class HomeCateFilterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private final List<FilterModel> cateList;
    /**
     * Holds a filter id, not a list position; it starts at 1, so the row whose id is 1 shows as
     * active until another is chosen.
     */
    private int currentSelected = 1;

    public HomeCateFilterAdapter(List<FilterModel> cateList) {
        this.cateList = cateList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cate_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((Holder) holder, cateList.get(position), position);
    }

    private void bindData(Holder holder, FilterModel filter, int position) {
        DebugLog.d("current: " + currentSelected);
        holder.vLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        holder.txtTitle.setText(filter.title);
        // For ids 1, 2 and 3 with currentSelected 2, only the second row's marker is visible; the
        // others use INVISIBLE so row layouts do not shift.
        holder.imgActive.setVisibility(filter.id == currentSelected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setTag(filter);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return cateList.size();
    }

    @Override
    public void onClick(View v) {
        currentSelected = ((FilterModel) v.getTag()).id;
        // Every row is rebound so the marker leaves the old row and appears on the new one before
        // listeners hear of the change.
        refresh();
        EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_SELECTED, currentSelected));
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {

        private TextView txtTitle;
        private ImageView imgActive;
        private View vLine;

        public Holder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            imgActive = itemView.findViewById(R.id.img_active);
            vLine = itemView.findViewById(R.id.v_line);
        }
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
        refresh();
    }
}
