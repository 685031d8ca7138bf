/*
 * One photo of a case on the detail screen, held as its thumbnail link.
 */
package vn.cyredex.models;

public class CasePhotoModel {
    public String thumb;

    public CasePhotoModel(String thumb) {
        this.thumb = thumb;
    }
}
