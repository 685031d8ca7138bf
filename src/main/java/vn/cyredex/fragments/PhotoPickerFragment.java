/*
 * Builds a three-column grid of image cells, then requests the backgrounds for the category passed
 * in the arguments. A successful answer replaces the grid's contents, and a failure only shows the
 * message. The adapter must exist before the request starts, because the success callback notifies
 * it.
 */
package vn.cyredex.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.PhotoPickerActivity;
import vn.cyredex.R;
import vn.cyredex.models.Photo;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.Utils;
import vn.cyredex.utils.network.CaseService;

/**
 * A grid of the store's backgrounds for one category. Tapping one returns its link to the caller
 * as a one-item PhotoPickerActivity.PICK_PHOTO_DATA list with RESULT_OK and closes the picker.
 */
public class PhotoPickerFragment extends BaseFragment implements ResultListener<ArrayList<Photo>> {
    private final List<Photo> photos = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /**
     * The category id goes in the arguments Bundle, so it is kept when the system recreates the
     * fragment.
     */
    public static PhotoPickerFragment newInstance(String cateId) {
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        Bundle args = new Bundle();
        args.putString("cate_id", cateId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_picker_fragment, container, false);
        RecyclerView rv = view.findViewById(R.id.rv_photos);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Each cell is 110 dp tall, converted once to pixels for this screen's density, and its
        // width fills one column.
        final int size = Utils.convertDpToPixel(110, getContext());
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView img = new ImageView(parent.getContext());
                img.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                // Center crop fills the fixed-height cell whatever the image's shape, cutting off
                // the overflow.
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(img) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The link is read at bind time and captured by the click listener, so a recycled
                // cell picks the photo it currently shows.
                final String link = photos.get(position).path;
                // Ion loads the link into the cell's ImageView asynchronously.
                Ion.with((ImageView) holder.itemView).load(link);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPhotoPicked(link);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        };
        rv.setAdapter(adapter);
        CaseService.getBG(getArguments().getString("cate_id"), this);
        return view;
    }

    private void onPhotoPicked(String link) {
        ArrayList<String> data = new ArrayList<>();
        data.add(link);
        getActivity().setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickerActivity.PICK_PHOTO_DATA, data));
        getActivity().finish();
    }

    @Override
    public void onSucceded(ArrayList<Photo> data) {
        // The grid is cleared before it is filled, so a null answer leaves it empty rather than
        // showing old items.
        photos.clear();
        if (data != null) {
            photos.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(String message) {
        // Skipped when the fragment is no longer attached, since the toast needs a context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
