package vn.cyredex.fragments;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import vn.cyredex.adaps.CreateCaseAdapter;
import vn.cyredex.models.FrameModel;

/**
 * The base strip in frame mode over the frames' image links. It keeps the list it is given, which
 * the owner may fill later; the strip reads it whenever its view is created.
 */
public class ApplyFrameFragment extends CreateCaseBaseFragment {
    private List<FrameModel> frames;

    public static ApplyFrameFragment newInstance(List<FrameModel> frames) {
        ApplyFrameFragment fragment = new ApplyFrameFragment();
        fragment.frames = frames;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdapter().setType(CreateCaseAdapter.TYPE_FRAME);
        List<String> links = new ArrayList<>();
        for (FrameModel frame : frames) {
            links.add(frame.getPhoto());
        }
        updateData(links);
    }
}
