/*
 * Shows one case at a time from a list. Row 0 is a header with title, prices, photo pager,
 * previous and next arrows, share and rating, and each later row is a collapsible title and text
 * from that case's info list. currentSelected picks the case, so getItemCount, the header and
 * every content row all read through getCurrentCase. The arrows do not change the page themselves
 * but post ON_CASE_DETAIL_PAGE_CHANGED with the wanted index; the page changes when
 * setCurrentSelected is called, which rebinds every row. The rating area opens a dialog and sends
 * the chosen stars to CaseService when its close link is tapped.
 */
package vn.cyredex.adaps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import java.util.List;

import vn.cyredex.BaseActivity;
import vn.cyredex.ICaseApp;
import vn.cyredex.R;
import vn.cyredex.models.CaseDetailInfoModel;
import vn.cyredex.models.CaseDetailModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;

public class CaseDetailAdapter extends RecyclerView.Adapter {

    private List<CaseDetailModel> cases;
    /**
     * Index into cases; it must be valid, since every count and bind calls cases.get on it.
     */
    private int currentSelected = 0;

    public CaseDetailAdapter(List<CaseDetailModel> detailModels, int currentSelected) {
        this.cases = detailModels;
        this.currentSelected = currentSelected;
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        if(type == TYPE_HEADER){
            return new HeaderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.case_detail_header_item, viewGroup, false));
        } else{
            return new ContentHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.case_detail_content_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if(getItemViewType(i) == TYPE_HEADER) {
            bindHeader((HeaderHolder) viewHolder);
        } else{
            bindContent((ContentHolder) viewHolder, i);
        }
    }

    /**
     * Replaces the shown case and rebinds all rows, since the row count changes with the new
     * case's info list.
     */
    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
        refresh();
    }

    private void refresh() {
        notifyDataSetChanged();
    }

    private CaseDetailModel getCurrentCase() {
        return cases.get(currentSelected);
    }

    private void bindContent(ContentHolder viewHolder, int i) {
        // Row 0 is the header, so row i shows info item i - 1; for example, row 2 shows
        // info.get(1).
        CaseDetailInfoModel item = getCurrentCase().info.get(i - 1);

        viewHolder.txtContent.setText(item.content);
        viewHolder.txtTitle.setText(item.title);
        // The expanded flag lives on the info model, so it survives view recycling and stays set
        // when the same case is shown again.
        viewHolder.layoutContent.setVisibility(item.isExpanded? View.VISIBLE: View.GONE);

        viewHolder.layoutTitle.setTag(item);
        viewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CaseDetailInfoModel caseDetailInfoModel = (CaseDetailInfoModel) view.getTag();
                // Flips the flag on the model and rebinds so the text shows or hides.
                caseDetailInfoModel.isExpanded = !caseDetailInfoModel.isExpanded;
                notifyDataSetChanged();
            }
        });
    }

    OnPhotoChange onPhotoChange;
    private void bindHeader(final HeaderHolder viewHolder) {
        CaseDetailModel detailModel = getCurrentCase();
        viewHolder.txtTitle.setText(detailModel.title);
        viewHolder.txtPriceSale.setText(Html.fromHtml("<font color='#4298E5'>" + detailModel.price + "</font>đ"));
        // The same price appears twice: coloured in the sale field, and here with a
        // strike-through.
        viewHolder.txtPrice.setText(String.valueOf(detailModel.price) + "đ");
        // ORing the flag keeps the text's other paint flags.
        viewHolder.txtPrice.setPaintFlags(viewHolder.txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // A new pager adapter is made on each header bind, from this case's photos.
        viewHolder.viewPager.setAdapter(new PhotoPagerAdapter(viewHolder.viewPager.getContext(), viewHolder.viewPager, detailModel.photoModels));

        // Created only on the first header bind, and keeps the holder it was built with.
        if(onPhotoChange == null){
            onPhotoChange = new OnPhotoChange(viewHolder);
        }
        viewHolder.imgPre.setEnabled(false);
        viewHolder.imgNext.setEnabled(cases.size() > 1);
        // For example, with 3 cases, index 0 enables only next, index 1 enables both, and index 2
        // enables only previous because 2 < 2 is false; with a single case both stay disabled.
        if (currentSelected == 0){
            viewHolder.imgPre.setEnabled(false);
            viewHolder.imgNext.setEnabled(cases.size() > 1);
        } else {
            viewHolder.imgPre.setEnabled(true);
            viewHolder.imgNext.setEnabled(currentSelected < cases.size() - 1);
        }

        viewHolder.imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the requested index only; currentSelected stays unchanged until
                // setCurrentSelected runs.
                EventBus.getDefault().post(new EventModel(NOTIFY.ON_CASE_DETAIL_PAGE_CHANGED, currentSelected + 1));
            }
        });
        viewHolder.imgPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventModel(NOTIFY.ON_CASE_DETAIL_PAGE_CHANGED, currentSelected - 1));
            }
        });

        viewHolder.layoutShare.setTag(detailModel);
        viewHolder.layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CaseDetailModel tag = (CaseDetailModel) view.getTag();
                // Shares the first photo's thumb as plain text, so the case needs at least one
                // photo or get(0) throws.
                shareTextUrl(view.getContext(), "ICase", tag.photoModels.get(0).thumb);
            }
        });

        viewHolder.layoutRating.setTag(detailModel);
        viewHolder.layoutRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CaseDetailModel tag = (CaseDetailModel) view.getTag();
                onRatingClicked(tag);
            }
        });

    }

    /**
     * The layout is inflated with the application context and the dialog is built on
     * BaseActivity.activity, so that field must hold a live activity when the rating area is
     * tapped.
     */
    private void onRatingClicked(final CaseDetailModel detailModel) {
        View view = LayoutInflater.from(ICaseApp.get()).inflate(R.layout.rating_layout, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setView(view)
                .create();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
        // Read when the close link is tapped, so the rating sent is whatever the bar shows at that
        // moment.
        final RatingBar ratingBar = view.findViewById(R.id.rt);

        view.findViewById(R.id.txt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Only the close link sends a rating; dismissing the dialog any other way sends
                // nothing, since onDismiss has an empty body.
                rateCover(detailModel.id, ratingBar.getRating());
            }
        });

        alertDialog.show();
    }

    private void rateCover(String coverId, float rating) {
        // Both outcomes only hide the loading indicator; the result and the message are not used.
        CaseService.rateCover(coverId, rating, new ResultListener<String>() {
            @Override
            public void onSucceded(String result) {
                BaseActivity.hideLoading();
            }

            @Override
            public void onFail(String message) {
                BaseActivity.hideLoading();
            }
        });
    }

    private static void shareTextUrl(Context context, String subject, String body) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Needed because the context passed in may not be an activity.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        // Wraps the send intent in a chooser, so the user picks the target app each time.
        context.startActivity(Intent.createChooser(sharingIntent, "Chia sẻ"));
    }


    @Override
    public int getItemCount() {
        // One header plus one row per info item; an empty info list still gives 1 row, the header.
        return getCurrentCase().info.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return TYPE_HEADER;
        } else{
            return TYPE_CONTENT;
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder{

        TextView txtPriceSale;
        TextView txtPrice;
        ViewPager viewPager;
        ImageView imgNext, imgPre;
        TextView txtTitle;
        Button btnBuy;
        View layoutShare, layoutRating;

        public HeaderHolder(View view) {
            super(view);
            txtPriceSale = view.findViewById(R.id.txt_price_sale);
            txtPrice = view.findViewById(R.id.txt_price);
            viewPager = view.findViewById(R.id.viewPager);
            imgNext = view.findViewById(R.id.img_next);
            imgPre = view.findViewById(R.id.img_previous);
            txtTitle = view.findViewById(R.id.txt_title);
            btnBuy = view.findViewById(R.id.btn_buy);
            layoutShare = view.findViewById(R.id.layout_share_fb);
            layoutRating = view.findViewById(R.id.layout_rate);
        }
    }


    class ContentHolder extends RecyclerView.ViewHolder{

        TextView txtTitle;
        TextView txtContent;
        View layoutContent, layoutTitle;

        public ContentHolder(View view) {
            super(view);

            txtTitle = view.findViewById(R.id.txt_title);
            txtContent = view.findViewById(R.id.txt_content);

            layoutContent = view.findViewById(R.id.layout_content);
            layoutTitle = view.findViewById(R.id.layout_title);
        }
    }


    /**
     * Page-change listener that keeps the header holder it was created with.
     */
    class OnPhotoChange implements ViewPager.OnPageChangeListener{

        HeaderHolder headerHolder;

        public OnPhotoChange(HeaderHolder headerHolder) {
            this.headerHolder = headerHolder;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

}
