/*
 * Shows cases as cards, each with a thumbnail, price, title, share and like counts and a like
 * marker. Each bind stores the row's CaseModel in the tags of the card, the like area and the
 * share area, and the click listeners read it back, so a recycled row acts on the model it was
 * last bound to. Tapping a card opens the detail screen with the whole list. The like area asks
 * CaseService to flip the favourite and posts an event when that succeeds, and the share area
 * hands the case to LoginService.
 */
package vn.cyredex.adaps;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

import vn.cyredex.CaseDetailActivity;
import vn.cyredex.R;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.Utils;
import vn.cyredex.utils.network.CaseService;
import vn.cyredex.utils.network.LoginService;

public class  CaseAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference; the row count and the rows follow this list.
     */
    private List<CaseModel> caseModels;
    public CaseAdapter(List<CaseModel> caseModels) {
        this.caseModels = caseModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.case_item, viewGroup, false);
        return new CaseHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCase((CaseHolder) viewHolder, caseModels.get(i));
    }

    /**
     * The detail screen gets the chosen id plus the full list as JSON, so it can page through all
     * cases and start at the selected one.
     */
    private void gotoDetail(Context context, String caseId) {
        Intent caseIntent = new Intent(context, CaseDetailActivity.class);
        caseIntent.putExtra("selected", caseId);

        Gson gson = new Gson();
        caseIntent.putExtra("data", gson.toJson(caseModels));

        context.startActivity(caseIntent);
    }

    private void bindCase(CaseHolder caseHolder, CaseModel caseModel) {
        DebugLog.d(caseModel.getCoverThumb());
        Picasso.with(caseHolder.imgThumb.getContext())
                .load(caseModel.getCoverThumb())
                .into(caseHolder.imgThumb);

        // The price is wrapped in a coloured font tag and followed by the literal đ, and
        // Html.fromHtml turns this into styled text.
        caseHolder.txtPrice.setText(Html.fromHtml("<font color='#4298E5'>" + caseModel.price + "</font>đ"));
        caseHolder.txtTitle.setText(caseModel.name);

        caseHolder.txtShareCount.setText(String.valueOf(caseModel.getShareCount()));
        caseHolder.txtLikeCount.setText(String.valueOf(caseModel.getLikeCount()));

        DebugLog.d("--- name: " + caseModel.name + ", isFav: " + caseModel.isFav());
        // The selected state drives the like icon's look from isFav.
        caseHolder.imgLike.setSelected(caseModel.isFav());

        caseHolder.itemView.setTag(caseModel);
        caseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoDetail(view.getContext(), ((CaseModel) view.getTag()).id);
            }
        });

        caseHolder.layoutLike.setTag(caseModel);
        caseHolder.layoutLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CaseModel c = (CaseModel) view.getTag();
                // Requests the opposite of the current favourite state. The adapter does not flip
                // isFav itself; the row shows the change only after the ON_TOGGLE_FAV event leads
                // something to update the model and rebind. On failure nothing happens and the row
                // keeps its old state.
                CaseService.toggleFav(!c.isFav(), c.id, new ResultListener<Boolean>() {
                    @Override
                    public void onSucceded(Boolean result) {
                        EventBus.getDefault().post(new EventModel(NOTIFY.ON_TOGGLE_FAV, c.id));
                    }

                    @Override
                    public void onFail(String message) {

                    }
                });
            }
        });


        caseHolder.layoutShare.setTag(caseModel);
        caseHolder.layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CaseModel caseModel = (CaseModel)view.getTag();
                LoginService.shareCase(view.getContext(), caseModel);
            }
        });
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return caseModels.size();
    }

    /**
     * Looks up the card's views once and makes the thumbnail a square that fills the row width
     * less padding on both sides.
     */
    class CaseHolder extends RecyclerView.ViewHolder{

        ImageView imgThumb;
        TextView txtPrice;
        TextView txtTitle;
        TextView txtShareCount;
        TextView txtLikeCount;
        LinearLayout layoutLike;
        ImageView imgLike;
        LinearLayout layoutShare;

        public CaseHolder(View view) {
            super(view);

            // This gives the row's wrap-content size before it is attached to the parent.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            imgThumb = view.findViewById(R.id.img);

            txtPrice = view.findViewById(R.id.txt_price);
            txtTitle = view.findViewById(R.id.txt_title);

            txtShareCount = view.findViewById(R.id.txt_share_count);
            txtLikeCount = view.findViewById(R.id.txt_like_count);
            layoutLike = view.findViewById(R.id.layout_fav);
            imgLike = view.findViewById(R.id.img_like);

            layoutShare = view.findViewById(R.id.layout_share);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgThumb.getLayoutParams();

            //minus padding
            int padding = Utils.convertDpToPixel(10, imgThumb.getContext());
            // For example, if the row measures 400 pixels wide and the padding converts to 20
            // pixels, the thumbnail becomes 400 - 40 = 360 pixels on each side.
            int thumSize = view.getMeasuredWidth() - 2*padding;
            layoutParams.width = thumSize;
            layoutParams.height = thumSize;

            // The width and height were changed on this same params object, and setting it back
            // applies the new size.
            imgThumb.setLayoutParams(layoutParams);
            imgThumb.requestLayout();

            DebugLog.d("width: " +view.getMeasuredWidth() + ", height: " + view.getMeasuredHeight() + ", thumSize: " + thumSize);

        }
    }

}
