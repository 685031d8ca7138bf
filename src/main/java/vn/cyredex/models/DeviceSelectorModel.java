package vn.cyredex.models;

import java.io.Serializable;

import vn.cyredex.utils.Configs;

/**
 * A device category: thumb and photo (the editor's background) are file names under
 * Configs.BASE_CATE.
 */
public class DeviceSelectorModel implements Serializable {
    public String id;
    public String name;
    public int price;
    private String thumb;
    private String photo;

    public String getThumb() {
        return Configs.BASE_CATE + thumb;
    }

    public String getPhoto() {
        return Configs.BASE_CATE + photo;
    }
}
