/*
 * Runs social sign-in and sign-out for Google and Facebook through one shared instance. login
 * records the chosen provider, gets that provider's helper bound to BaseActivity.activity, and
 * starts it. onActivityResult then passes the activity result only to the helper of the provider
 * from the last login, so login must run first. Logout does not use the stored helpers; it builds
 * fresh sign-out requests and reports back through the listener.
 */
package vn.cyredex.utils.loginsocialn;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import vn.cyredex.BaseActivity;
import vn.cyredex.ICaseApp;
import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

public class SocialLogin {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SocialLogin socialLogin;
    private GoogleLogin mGoogleLogin;
    private GoogleLoginHelper googleLoginHelper;
    private FacebookLogin mFacebookLogin;
    /**
     * Provider from the most recent login call. It is null until login runs, and while it is null
     * onActivityResult forwards nothing.
     */
    private SocLoginModel.LoginType loginType;

    private SocialLogin() {
    }

    public static SocialLogin getInstance() {
        if (socialLogin == null) {
            socialLogin = new SocialLogin();
        }
        return socialLogin;
    }

    private GoogleLogin getGoogleLogin() {
        return GoogleLogin.getInstance(BaseActivity.activity);
    }

    private FacebookLogin getFacebookLogin() {
        return FacebookLogin.getInstance(BaseActivity.activity);
    }

    /**
     * Hands the result to the helper of the last chosen provider. A result arriving after a
     * Facebook login never reaches the Google helper, and the reverse.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginType == SocLoginModel.LoginType.Google) {
            mGoogleLogin.onActivityResult(requestCode, resultCode, data);
        } else if (loginType == SocLoginModel.LoginType.Facebook) {
            mFacebookLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void login(SocLoginModel.LoginType loginType, LoginCallback.OnLoginListener listener) {
        this.loginType = loginType;
        if (loginType == SocLoginModel.LoginType.Google) {

            // A new helper is fetched for the current BaseActivity.activity on each login, so a
            // login started after the activity changes uses the new one.
            mGoogleLogin = getGoogleLogin();
            mGoogleLogin.resetEmail();

            mGoogleLogin.login(GoogleLoginHelper.SCOPE_PROFILE, listener);

        } else if (this.loginType == SocLoginModel.LoginType.Facebook) {
            // Cancels a Google sign-in from an earlier login, but only if a Google helper was
            // obtained before.
            if (mGoogleLogin != null) {
                mGoogleLogin.cancelLoginGoogle();
            }

            mFacebookLogin = getFacebookLogin();
            mFacebookLogin.login(listener);

        }

    }

    public void logout(SocLoginModel.LoginType type, LoginCallback.OnLogoutListener listener) {
        if (type == SocLoginModel.LoginType.Google) {
            logoutGoogleAcc(listener);
        } else if (type == SocLoginModel.LoginType.Facebook) {
            logoutFbAcc(listener);
        }

    }

    private void logoutGoogleAcc(LoginCallback.OnLogoutListener listener) {
        GoogleSignInOptions gso;
        // Sign-out builds its own options asking for email and a profile scope. The client is
        // auto-managed by BaseActivity.activity, and the empty failure handler ignores connection
        // errors.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .build();
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(ICaseApp.get())
                .enableAutoManage(BaseActivity.activity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        try {
            // The listener is called once either way. It runs when the sign-out result arrives,
            // whatever its status, or at once if the call throws, so callers always get onLogout.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (listener != null) {
                        listener.onLogout();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    private void logoutFbAcc(LoginCallback.OnLogoutListener listener) {
        // Facebook sign-out goes through the library's instance bound to the current activity and
        // forwards its completion to the caller's listener.
        SimpleFacebook.getInstance(BaseActivity.activity).logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
    }

}
