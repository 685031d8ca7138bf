/*
 * Turns a seek bar position into a brightness filter and broadcasts it on the EventBus. Listeners
 * apply the filter; this fragment keeps no state of its own.
 */
package vn.cyredex.fragments;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import de.greenrobot.event.EventBus;

import vn.cyredex.R;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.NOTIFY;

/**
 * A brightness slider: progress 100 of 200 leaves the image as it is; each change posts
 * ON_FILTER_BRIGHTNESS_CHANGED with a filter adding (progress - 100) to red, green and blue.
 */
public class ApplyBrightnessFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    public static ApplyBrightnessFragment newInstance() {
        return new ApplyBrightnessFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apply_brightness_fragment, container, false);
        ((SeekBar) view.findViewById(R.id.seek_brightness)).setOnSeekBarChangeListener(this);
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 150 gives +50 and progress 40 gives -60.
        float b = progress - 100;
        // Row-major 4 by 5 matrix: the first four columns are the identity, b sits in the fifth
        // column of the red, green and blue rows, and the alpha row is unchanged.
        ColorMatrix cm = new ColorMatrix(new float[]{1, 0, 0, 0, b, 0, 1, 0, 0, b, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
        // A filter is posted on every change, whether it comes from the user or from code, since
        // fromUser is not checked.
        EventBus.getDefault().post(new EventModel(NOTIFY.ON_FILTER_BRIGHTNESS_CHANGED, new ColorMatrixColorFilter(cm)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
