/*
 * A user's full name, password, email and phone; the fields can only be read, through the getters.
 */
package vn.cyredex.models;

public class UserModel {
    private String fullName, password, email, phone;

    public String getFullName() { return fullName; }
    public String getPassword() { return password; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
}
