package vn.cyredex.models;

/**
 * An image: a photo of the device's MediaStore (path is a file path) or one of the store's
 * backgrounds (the server sends path as a full http link).
 */
public class Photo {
    public String path;
    public int size;
    public String mimeType;
    public String name;
    public String bucketId;
    public String orientation;

    public Photo(String path, int size, String mimeType, String name, String bucketId, String orientation) {
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.name = name;
        this.bucketId = bucketId;
        this.orientation = orientation;
    }
}
