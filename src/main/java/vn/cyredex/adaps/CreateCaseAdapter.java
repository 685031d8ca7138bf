/*
 * Feeds a grid of image items whose meaning depends on a mode set by setType: photos to pick,
 * effect previews of one source bitmap, or frames. Every mode uses the same item layout, and each
 * tap is reported through EventBus rather than a callback. Each effect preview is made by a
 * BitmapProcessingTask, and the result comes back as an ON_BITMAP_PROCESSING_COMPLETE event to
 * onEvent, which caches it by effect type and rebinds. The constructor registers with the default
 * EventBus, so onRelease must be called when the adapter is no longer used.
 */
package vn.cyredex.adaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.cyredex.R;
import vn.cyredex.models.EventModel;
import vn.cyredex.photolibs.BitmapProcessingParams;
import vn.cyredex.photolibs.BitmapProcessingTask;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.NOTIFY;

public class CreateCaseAdapter extends RecyclerView.Adapter {

    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_EFFECTS = 2;
    public static final int TYPE_FRAME = 3;

    private List<String> photoPaths = new ArrayList<>();
    /**
     * Starts at 0, which matches no mode: getItemCount then reports 12 rows and onBindViewHolder
     * binds none of them.
     */
    private int type;
    /**
     * Source for the effect previews; it must be set through setBitmap before effect rows are
     * bound, since bindEffects passes it to Bitmap.createBitmap.
     */
    private Bitmap bitmap;
    public CreateCaseAdapter(List<String> photoPaths) {
        this.photoPaths = photoPaths;
        EventBus.getDefault().register(this);
    }

    public void onRelease(){
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.img_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (type == TYPE_PHOTO){
            bindPhoto((Holder) viewHolder, i);
        }  else if (type == TYPE_EFFECTS){
            bindEffects((Holder) viewHolder, i);
        } else if (type == TYPE_FRAME){
            bindFrame((Holder) viewHolder, i);
        }
    }

    private void bindFrame(Holder viewHolder, int i) {
        final String p = photoPaths.get(i);

        Ion.with(viewHolder.img).load(p);

        viewHolder.itemView.setTag(photoPaths.get(i));
        // Frame taps post ON_CREATE_CASE_UPDATE_FRAME with the tapped frame's path.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedPhoto = (String) view.getTag();
                EventBus.getDefault().post(new EventModel(NOTIFY.ON_CREATE_CASE_UPDATE_FRAME, selectedPhoto));
            }
        });
    }

    /**
     * One preview per effect type; cleared when the source bitmap changes.
     */
    private HashMap<Integer, Bitmap> bitmapHashMap = new HashMap<>();
    private void bindEffects(Holder viewHolder, int i) {
        Integer effectType = getEffectTypeByPosition(i);

        // A cached preview shows at once. Otherwise the image is blanked, so a recycled view does
        // not keep another effect, and a task is started. Each bind before the result arrives
        // starts another task, and cacheBitmap keeps only the first result.
        if(bitmapHashMap.containsKey(effectType)){
            viewHolder.img.setImageBitmap(bitmapHashMap.get(effectType));
        } else{
            viewHolder.img.setImageDrawable(null);
            effectBitmap(Bitmap.createBitmap(bitmap), effectType);
        }

        viewHolder.itemView.setTag(effectType);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = (Integer) view.getTag();
                EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_ITEM_SELECTED, type));
            }
        });
    }

    /**
     * EventBus delivers each posted EventModel here by the onEvent name. Only processing-complete
     * events are handled, and their data must be a BitmapProcessingParams.
     */
    public void onEvent(EventModel event) {

        DebugLog.d("---> " + event.type);
        if (isInterestedEvent(event.type)) {
            BitmapProcessingParams processingParams = (BitmapProcessingParams) event.data;
            cacheBitmap(processingParams.type, processingParams.bitmap);
            refresh();
        }
    }

    private void effectBitmap(Bitmap bitmap, int effectType) {
        BitmapProcessingParams bitmapProcessingParams = new BitmapProcessingParams(effectType, bitmap);
        BitmapProcessingTask processingTask = new BitmapProcessingTask(bitmapProcessingParams);
        processingTask.execute();
    }

    private void cacheBitmap(int effectType, Bitmap result) {
        // Keeps the first result for a type, so later results for the same type are dropped.
        if(!bitmapHashMap.containsKey(effectType)){
            bitmapHashMap.put(effectType, result);
        }
    }

    private void bindPhoto(Holder viewHolder, final int i) {
        Ion.with(viewHolder.img.getContext())
                .load(photoPaths.get(i))
                .intoImageView(viewHolder.img);

        viewHolder.itemView.setTag(photoPaths.get(i));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedPhoto = (String) view.getTag();
                onItemPhotoClicked(selectedPhoto);
            }
        });
    }

    private void onItemPhotoClicked(String selectedPhoto) {
        // Starts with type 0 and becomes ON_CREATE_CASE_UPDATE_PHOTO in photo mode, which is the
        // only mode that binds photo rows.
        EventModel eventModel = new EventModel(0, selectedPhoto);
        if (type == TYPE_PHOTO){
            eventModel.type = NOTIFY.ON_CREATE_CASE_UPDATE_PHOTO;
        }
        EventBus.getDefault().post(eventModel);
    }

    /**
     * The argument is ignored; this only rebinds the rows.
     */
    public void setData(Object object) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Photo and frame modes show one row per path, or 0 rows when the list is null; any other
        // mode shows the 12 effects.
        if (type == TYPE_PHOTO || type == TYPE_FRAME) {
            return photoPaths == null ? 0 : photoPaths.size();
        }
        return 12;
    }

    /**
     * Does not notify; the rows change on the next notify, such as from setData or setBitmap.
     */
    public void setType(int type){
        this.type = type;
    }


    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Previews of the previous source no longer apply.
        bitmapHashMap.clear();
        notifyDataSetChanged();
    }

    private void refresh() {
        DebugLog.d("---");
        notifyDataSetChanged();
    }

    /**
     * Positions 0 to 11 map to the same effect number, and any other position falls back to 0.
     */
    private int getEffectTypeByPosition(int position){
        switch (position){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            default:
                return 0;
        }
    }

    private boolean isInterestedEvent(int type) {
        return type==NOTIFY.ON_BITMAP_PROCESSING_COMPLETE;
    }

    private class Holder extends RecyclerView.ViewHolder{

        ImageView img;
        public Holder(View view) {
            super(view);

            img = view.findViewById(R.id.img);

            // The add icon is decoded only to read its size. Each item's image then takes that
            // width and height in pixels, centred vertically.
            Bitmap icon = BitmapFactory.decodeResource(img.getResources(), R.drawable.i_2_main_ico_add);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) img.getLayoutParams();
            layoutParams.width = icon.getWidth();
            layoutParams.height = icon.getHeight();
            layoutParams.gravity = Gravity.CENTER_VERTICAL;

            img.requestLayout();
        }
    }
}
