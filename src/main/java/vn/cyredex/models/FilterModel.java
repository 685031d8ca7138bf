/*
 * A filter choice: a numeric id and the title shown for it.
 */
package vn.cyredex.models;

public class FilterModel {
    public int id;
    public String title;

    public FilterModel(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
