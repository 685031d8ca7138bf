package vn.cyredex.models;

import java.io.Serializable;

import vn.cyredex.utils.Configs;

/**
 * A case of the store as the server sends it: prices in đồng, promotion in percent, cover as a
 * file name under Configs.BASE_COVER.
 */
public class CaseModel implements Serializable {
    public String id;
    public String name;
    public int price;
    private int promotion;
    private int total;
    private String cover;
    private int share;
    private int like;
    private boolean fav;

    public int getPromotion() {
        return promotion;
    }

    public int getTotalPrice() {
        return total;
    }

    public String getCoverThumb() {
        return Configs.BASE_COVER + cover;
    }

    public int getShareCount() {
        return share;
    }

    public int getLikeCount() {
        return like;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}
