/*
 * Holds the fields a social sign-in provider reports about the account, set one at a time through
 * the setters; only the session id and last name can be read back.
 */
package vn.cyredex.utils.loginsocialn.model;

/**
 * The account a provider signed in, as FacebookLogin and GoogleLoginHelper fill it.
 */
public class SocLoginModel {
    /**
     * The provider that signed the account in.
     */
    public enum LoginType { Google, Facebook }

    /**
     * Each field stays null until its matching setter runs.
     */
    private String sessionId, id, avatar, firstName, lastName, email, gender, dob, location;
    private LoginType loginType;

    public String getSessionId() { return sessionId; }
    public String getLastName() { return lastName; }

    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setId(String id) { this.id = id; }
    public void setLoginType(LoginType loginType) { this.loginType = loginType; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public void setEmail(String email) { this.email = email; }
    public void setGender(String gender) { this.gender = gender; }
    public void setDob(String dob) { this.dob = dob; }
    public void setLocation(String location) { this.location = location; }
}
