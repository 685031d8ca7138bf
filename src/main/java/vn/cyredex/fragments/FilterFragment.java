/*
 * Reuses the photo strip of CreateCaseBaseFragment to show effect previews of a single bitmap.
 * setBitmap stores the bitmap and, when the fragment is already added, switches the adapter to the
 * effects type at once; otherwise onViewCreated applies it after the base class has built the
 * adapter.
 */
package vn.cyredex.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.cyredex.adaps.CreateCaseAdapter;
import vn.cyredex.utils.DebugLog;

public class FilterFragment extends CreateCaseBaseFragment {
    private Bitmap bitmap;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        if(bitmap != null) {
            refresh();
        }
    }

    private void refresh() {
        getAdapter().setType(CreateCaseAdapter.TYPE_EFFECTS);
        getAdapter().setBitmap(bitmap);
   }

    public void setBitmap(Bitmap bitmap) {
        // The bitmap must be non-null, since its dimensions are read before it is stored.
        DebugLog.d("--- w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());
        this.bitmap = bitmap;

        if(isAdded()) {
            refresh();
        }
    }
}
