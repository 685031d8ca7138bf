/*
 * Shows a list of device entries, each with a title, a remotely loaded thumbnail and a divider
 * line, and opens CreateCaseActivity with the tapped entry. The list is held by reference in data,
 * so each count and bind reads whatever that list holds at the time, and a null list shows no
 * rows.
 */
package vn.cyredex.adaps;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

import java.util.List;

import vn.cyredex.CreateCaseActivity;
import vn.cyredex.R;
import vn.cyredex.models.DeviceSelectorModel;
import vn.cyredex.utils.DebugLog;

public class DeviceSelectorAdapter extends RecyclerView.Adapter {
    public List<DeviceSelectorModel> data;

    public DeviceSelectorAdapter(List<DeviceSelectorModel> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_selector_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever makes Holder instances.
        bindDevice((Holder) holder, data.get(position), position);
    }

    private void bindDevice(Holder holder, DeviceSelectorModel model, int position) {
        holder.txtTitle.setText(model.name);
        // The divider is hidden only under the last row; with 4 items, position 3 gets INVISIBLE,
        // which keeps its space in the layout.
        holder.vLine.setVisibility(position == getItemCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        // The tag carries the bound model, so the click handler reads whichever entry this
        // recycled row shows when tapped.
        holder.itemView.setTag(model);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceSelectorModel m = (DeviceSelectorModel) v.getTag();
                Intent i = new Intent(v.getContext(), CreateCaseActivity.class);
                i.putExtra("cate", m);
                v.getContext().startActivity(i);
            }
        });
        DebugLog.d("---> " + model.getThumb());
        // Spaces in the thumbnail address become %20 before loading, so "a b.png" is requested as
        // "a%20b.png".
        Ion.with(holder.imgThumb).load(model.getThumb().replaceAll(" ", "%20"));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView imgThumb;
        TextView txtTitle;
        View vLine;

        public Holder(View itemView) {
            super(itemView);
            vLine = itemView.findViewById(R.id.v_line);
            imgThumb = itemView.findViewById(R.id.img_thumb);
            txtTitle = itemView.findViewById(R.id.txt_title);
        }
    }

}
