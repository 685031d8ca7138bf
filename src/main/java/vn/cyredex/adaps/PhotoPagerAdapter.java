/*
 * Pages through case photos in a ViewPager, inflating one image page per position and loading its
 * thumb address with Picasso. Pages are added to and removed from the ViewPager given to the
 * constructor, not the container argument.
 */
package vn.cyredex.adaps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.List;

import vn.cyredex.R;
import vn.cyredex.models.CasePhotoModel;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private ViewPager vPager;
    private final List<CasePhotoModel> photos;

    public PhotoPagerAdapter(Context context, ViewPager vPager, List<CasePhotoModel> photos) {
        this.context = context;
        this.vPager = vPager;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        vPager.removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Wrap the position around the photo list
        if (photos != null && photos.size() > 0) {
            // With 3 photos, position 4 maps to photo 1; the page tag records this wrapped index.
            position = position % photos.size();
        }
        View v = LayoutInflater.from(context).inflate(R.layout.photo_item, vPager, false);
        ImageView imgPhoto = v.findViewById(R.id.img_photo);
        v.setTag(Integer.valueOf(position));
        CasePhotoModel photo = photos.get(position);
        Picasso.with(context).load(photo.thumb).into(imgPhoto);
        vPager.addView(v);
        return v;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager treat every page as changed on
        // notifyDataSetChanged, so pages are destroyed and built again.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, so an identity comparison matches them.
        return view == object;
    }
}
