/*
 * Callback interfaces for social login: a failure carries a LoginConstants error code and the
 * provider type, and a success carries the filled SocLoginModel.
 */
package vn.cyredex.utils.loginsocialn;

import java.io.Serializable;

import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

public class LoginCallback {
    public interface OnLoginListener extends Serializable {
        public void onLoginFailed(int type, SocLoginModel.LoginType loginType);

        public void onLoginSuccess(SocLoginModel p_SocLoginModel, SocLoginModel.LoginType loginType);
    }

    public interface OnLogoutListener extends Serializable {
        public void onLogout();
    }
}
