package vn.cyredex.models;

/**
 * The server's answer to login (parsed with Gson), stored as the session.
 */
public class LoginInfo {
    public String id;
    public String name;
    public String token;
    public int type;
}
