/*
 * A background category's id and display name.
 */
package vn.cyredex.models;

public class BGCateModel {
    public String id;
    public String name;
}
