/*
 * Holds compile-time constants: a records-per-page count of 30, a local folder name, a client
 * identifier, base addresses for the API and its file folders, and third-party keys.
 */
package vn.cyredex.utils;

public class Configs {
    public static final int RECORD_PER_PAGE = 30;
    /**
     * PATH_LOCAL is typed Object, so callers need toString() or a cast to use it as text.
     */
    public static final Object PATH_LOCAL = "PhoneCover";
    public static final String CLIENT_ID = "PhoneCover";
    public static final String BASE_URL = "http://api.phonecover.example/api/";
    public static final String BASE_CATE = "http://api.phonecover.example/files/casecategory/";
    public static final String BASE_COVER = "http://api.phonecover.example/files/cover/";
    public static final String BASE_FRAME = "http://api.phonecover.example/files/frame/";

    public static final String BASE_BG = "http://api.phonecover.example/files/bg/";

    public static final String FaceBookID = "YOUR_FACEBOOK_APP_ID";

    public static final String AV_KEY = "YOUR_AV_KEY";
    public static final String AV_SECRET = "YOUR_AV_SECRET";
}
