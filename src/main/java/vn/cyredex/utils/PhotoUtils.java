/*
 * Reads every image row from the external MediaStore and groups the photos into albums by bucket
 * id. A synthetic album that holds every photo is placed first. A single lazily created instance
 * keeps the ContentResolver it was first given and runs the query on each call to getPhotoAlbums.
 */
package vn.cyredex.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.cyredex.models.Photo;
import vn.cyredex.models.PhotoAlbum;

/**
 * @Subject A simple way to search all the photos in the external storage and organize them into photo albums
 */
public class PhotoUtils {
    private final static String TAG = "PhotoUtils";
    /**
     * Id given to the synthetic album holding every photo, so callers can tell it apart from real
     * bucket albums.
     */
    public static final String ALL_PHOTO_ALBUM = "mAllPhotoAlbum";
    private ContentResolver mContentResolver;
    private Uri mUri;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PhotoUtils instance;


    // Column indexes in the query projection
    private static final int INDEX_DATA_PATH = 0;
    /**
     * These indexes must match the order of the projection columns in getPhotoAlbums; reordering
     * either side breaks the reads.
     */
    private static final int INDEX_SIZE = 1;
    private static final int INDEX_DISPLAY_NAME = 2;
    private static final int INDEX_MIME_TYPE = 3;
    private static final int INDEX_ORIENTATION = 4;
    private static final int INDEX_BUCKET_ID = 5;
    private static final int INDEX_BUCKET_DISPLAY_NAME = 6;


    private PhotoUtils(ContentResolver contentResolver) {
        this.mContentResolver = contentResolver;
        mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }


    /**
     * Only the first caller's resolver is stored; the argument of every later call is ignored once
     * the instance exists.
     */
    public static PhotoUtils getInstance(ContentResolver contentResolver) {
        if (instance == null) {
            synchronized (PhotoUtils.class) {
                if (instance == null) {
                    instance = new PhotoUtils(contentResolver);
                }
            }
        }
        return instance;
    }

    /**
     * @return a list of photo albums, or null when no photo was found
     */
    public List<PhotoAlbum> getPhotoAlbums() {
        // Adds a "distinct" query parameter to the images URI before querying.
        Uri uri = mUri.buildUpon().appendQueryParameter("distinct", "true").build();
        // Sorted newest-modified first, so each album's image list and the all-photos cover follow
        // that order.
        Cursor cursor = MediaStore.Images.Media.query(
                mContentResolver,
                uri,
                new String[]{
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.SIZE,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                }, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");

        List<PhotoAlbum> albumList = new ArrayList<>();

        Log.i(TAG, "count : " + cursor.getCount());
        try {
            //creating fake ALL ALBUMS
            PhotoAlbum allPhotoAlubm = new PhotoAlbum(ALL_PHOTO_ALBUM, null, null, null);
            // Groups photos by bucket id; the first photo seen for a bucket, the most recently
            // modified one, becomes that album's cover.
            Map<String, PhotoAlbum> albumMap = new HashMap<>();
            while (cursor.moveToNext()) {
                String path = cursor.getString(INDEX_DATA_PATH);
                int size = cursor.getInt(INDEX_SIZE);
                String name = cursor.getString(INDEX_DISPLAY_NAME);
                String mimeType = cursor.getString(INDEX_MIME_TYPE);
                // Orientation is read as a string and passed through unchanged to Photo.
                String orientation = cursor.getString(INDEX_ORIENTATION);
                String bucketId = cursor.getString(INDEX_BUCKET_ID);
                String bucketDisplayName = cursor.getString(INDEX_BUCKET_DISPLAY_NAME);
                // A row without a path is skipped like one without a parent directory.
                if (path == null) continue;
                File f = new File(path);
                File file = f.getParentFile();
                if (file == null) continue;
                // Each kept photo goes into the all-photos album and into exactly one bucket
                // album.
                Photo photo = new Photo(path, size, mimeType, name, bucketId, orientation);
                allPhotoAlubm.getImages().add(photo);
                if (albumMap.containsKey(bucketId)) {
                    albumMap.get(bucketId).getImages().add(photo);
                } else {
                    // The album is built with this photo as its cover, and the photo is then also
                    // added to its image list.
                    PhotoAlbum album = new PhotoAlbum(bucketId, bucketDisplayName, file.getAbsolutePath(), photo);
                    album.getImages().add(photo);
                    albumMap.put(bucketId, album);
                }
            }
            // The result is built only when at least one photo was kept; otherwise control falls
            // through to return null.
            if (allPhotoAlubm.getImages().size() >= 1) {
                allPhotoAlubm.setCoverPhoto(allPhotoAlubm.getImages().get(0));
                albumList.add(allPhotoAlubm);
                List<PhotoAlbum> genuineAlbum = new ArrayList<>(albumMap.values());
                // Example: bucket A with 2 photos and B with 1 gives [all(3), A(2), B(1)]; albums
                // of equal size keep the HashMap's iteration order.
                Collections.sort(genuineAlbum, new Comparator<PhotoAlbum>() {
                    @Override
                    public int compare(PhotoAlbum lhs, PhotoAlbum rhs) {
                        // largest albums first
                        return Integer.compare(rhs.getImages().size(), lhs.getImages().size());
                    }
                });
                albumList.addAll(genuineAlbum);
                albumMap.clear();
                return albumList;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, whatever albumList holds so far is returned instead of null.
            return albumList;
        } finally {
            // Runs on every exit from the try block, so the cursor is closed whether the method
            // returns a list, null, or after an exception.
            cursor.close();

        }
        return null;
    }


}
