/*
 * Integer notification codes, grouped in separate numeric ranges (1–5, 30–32, 40–44, 60–61). Every
 * value is distinct, so a receiver can switch on a code without two names colliding. Any new code
 * must pick an unused number.
 */
package vn.cyredex.utils;

/**
 * store notify code
 */
public class NOTIFY {
    public static final int ON_GET_COVER = 1;
    public static final int ON_FILTER_SELECTED = 2;
    public static final int ON_FILTER_BY_QUERY = 3;
    public static final int ON_TOGGLE_FAV = 4;
    public static final int ON_FILTER_BY_QUERY_CLEAN_TEXT = 5;


    public static final int ON_PICK_FONT = 60;
    public static final int ON_ADD_WORD = 61;




    public static final int ON_CREATE_CASE_UPDATE_PHOTO = 30;
    public static final int ON_CREATE_CASE_UPDATE_FRAME = 31;


    public static final int ON_CASE_DETAIL_PAGE_CHANGED = 32;

    public static final int ON_BITMAP_PROCESSING_COMPLETE = 40;
    public static final int ON_BITMAP_PROCESSING_COVER_COMPLETE = 41;
    public static final int ON_BITMAP_PROCESSING_FRAME_COMPLETE = 42;


    public static final int ON_FILTER_ITEM_SELECTED = 43;
    public static final int ON_FILTER_BRIGHTNESS_CHANGED = 44;
}
