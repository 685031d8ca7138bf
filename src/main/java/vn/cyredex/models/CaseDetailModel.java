package vn.cyredex.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One case on the detail screen: its photos and the store's info sections.
 */
public class CaseDetailModel {
    public String id;
    public String title;
    public int price;
    public List<CasePhotoModel> photoModels = new ArrayList<>();
    public List<CaseDetailInfoModel> info = new ArrayList<>();
}
