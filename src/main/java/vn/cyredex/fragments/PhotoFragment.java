/*
 * Sets up the photo strip of CreateCaseBaseFragment with the add button shown and the adapter in
 * photo mode. setShowAddPhoto runs in onCreateView so the flag is set before the base init reads
 * it. After the base view setup, the fragment gives the adapter ten bitmaps decoded from one
 * drawable resource.
 */
package vn.cyredex.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.R;
import vn.cyredex.adaps.CreateCaseAdapter;

public class PhotoFragment extends CreateCaseBaseFragment {
    List<Bitmap> bitmaps;

    public static PhotoFragment newInstance() {
        return new PhotoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setShowAddPhoto(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the adapter type before init hands it the bitmaps.
        getAdapter().setType(CreateCaseAdapter.TYPE_PHOTO);
        init(view);
    }

    private void init(View view) {
        bitmaps = new ArrayList<>();
        // Each pass decodes the resource again, so the list holds ten separate Bitmap objects.
        for(int i=0; i<10; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i_2_main_ico_star_up);
            bitmaps.add(bitmap);
        }
        setData(bitmaps);
    }
}
