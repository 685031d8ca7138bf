/*
 * Lists the fonts returned by FontUtils.getFonts, rendering each row's sample text in its own
 * typeface. A tap posts an ON_PICK_FONT event on the default EventBus carrying the tapped
 * typeface.
 */
package vn.cyredex.adaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import vn.cyredex.R;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.FontUtils;
import vn.cyredex.utils.NOTIFY;

public class FontAdapter extends RecyclerView.Adapter {
    private Context context;

    public FontAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder sh = (Holder) holder;
        sh.txtText.setTypeface(FontUtils.getFonts(context).get(position));
        // The tag holds the position as a boxed Integer; the click handler unboxes it and looks
        // the font up again, which relies on getFonts returning the same order on each call.
        sh.itemView.setTag(position);
        sh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = (int) v.getTag();
                Object t = FontUtils.getFonts(v.getContext()).get(p);
                EventBus.getDefault().post(new EventModel(NOTIFY.ON_PICK_FONT, t));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the same font list, so positions given to
        // onBindViewHolder stay within its range.
        return FontUtils.getFonts(context).size();
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView txtText;

        public Holder(View itemView) {
            super(itemView);
            txtText = itemView.findViewById(R.id.txt);
        }
    }
}
