package vn.cyredex.models;

import vn.cyredex.utils.Configs;

/**
 * A frame of a device category; photo is a file name under Configs.BASE_FRAME.
 */
public class FrameModel {
    public String id;
    private String photo;

    public String getPhoto() {
        return Configs.BASE_FRAME + photo;
    }
}
