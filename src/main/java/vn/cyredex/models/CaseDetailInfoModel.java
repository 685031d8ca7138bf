/*
 * One info section of a case: a title, its content, and whether it is shown expanded.
 */
package vn.cyredex.models;

public class CaseDetailInfoModel {
    public String title;
    public String content;
    public boolean isExpanded;

    public CaseDetailInfoModel(String title, String content, boolean isExpanded) {
        this.title = title;
        this.content = content;
        this.isExpanded = isExpanded;
    }
}
