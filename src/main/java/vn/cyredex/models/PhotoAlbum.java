package vn.cyredex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one MediaStore bucket (or of all buckets), with the one shown as its cover.
 */
public class PhotoAlbum {
    public String id;
    public String name;
    public String path;
    private Photo coverPhoto;
    private List<Photo> images = new ArrayList<>();

    public PhotoAlbum(String id, String name, String path, Photo coverPhoto) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.coverPhoto = coverPhoto;
    }

    public List<Photo> getImages() {
        return images;
    }

    public void setCoverPhoto(Photo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }
}
