/*
 * Hosts a PhotoPickerFragment for the category id passed in the intent as "cate_id". The public
 * constants name extra keys for use by callers.
 */
package vn.cyredex;

import android.os.Bundle;

import vn.cyredex.fragments.PhotoPickerFragment;

public class PhotoPickerActivity extends BaseActivity {
    public static final String MAX_PICK_PHOTO_COUNT = "maxPickPhotoCount";
    public static final String PICK_PHOTO_DATA = "pickPhotoData";
    String cateId;
    PhotoPickerFragment photoPickerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Extras are required; without them getExtras returns null and onCreate throws.
        cateId = getIntent().getExtras().getString("cate_id");
        // A recreated activity gets its picker back from the fragment manager.
        photoPickerFragment = (PhotoPickerFragment) getSupportFragmentManager().findFragmentByTag("picker");
        if (photoPickerFragment == null) {
            photoPickerFragment = PhotoPickerFragment.newInstance(cateId);
            // Adding with the "picker" tag is what lets the lookup above find the fragment again.
            getSupportFragmentManager().beginTransaction().add(R.id.photo_pick_fragment_container, photoPickerFragment, "picker").commit();
        }
    }
}
