package vn.cyredex.models;

import java.util.List;

/**
 * The store's content: the contact phone and the info sections shown under every case.
 */
public class ContentModel {
    public String phone;
    public List<CaseDetailInfoModel> info;
}
