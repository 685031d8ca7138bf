/*
 * Drives Facebook sign-in through the SimpleFacebook library and turns the resulting profile into
 * a SocLoginModel for a LoginCallback listener. A single shared instance holds the library
 * configuration, applied once when the instance is created, and the latest activity. login stores
 * the listener and starts sign-in; on success fetchProfile requests the profile, and every outcome
 * then goes to that listener. The hosting activity must forward onActivityResult so the library
 * sees the Facebook dialog's result.
 */
package vn.cyredex.utils.loginsocialn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.login.DefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.Logger;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.util.List;

import vn.cyredex.R;
import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

public class FacebookLogin {

    private static FacebookLogin mInstance;
    private LoginCallback.OnLoginListener mOnLoginListener;
    SimpleFacebook simpleFacebook;
    /**
     * Allows one logout-and-retry after an exception; it is cleared on use and never set back, so
     * later exceptions in the singleton's lifetime fail at once.
     */
    private boolean secondTry = true;

    /**
     * The {@link Activity} using Facebook SDK.
     */
    Activity activity;

    private String TAG = FacebookLogin.class.getSimpleName();

    private FacebookLogin(Activity activity) {
        this.activity = activity;
        config();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        simpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the first call builds the instance and applies config(); later calls just swap in the
     * new activity.
     */
    public static FacebookLogin getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new FacebookLogin(activity);
        } else {
            mInstance.activity = activity;
        }
        return mInstance;
    }

    public void login(LoginCallback.OnLoginListener p_OnLoginListener) {
        mOnLoginListener = p_OnLoginListener;
        // The library instance is fetched for the current activity on every login, so it follows
        // the activity swapped in by getInstance.
        simpleFacebook = SimpleFacebook.getInstance(activity);
        simpleFacebook.login(onLoginListener);
    }

    final OnLoginListener onLoginListener = new OnLoginListener() {
        @Override
        public void onFail(String reason) {
            finishErr(LoginConstants.ERR_LOGIN_FAILED);
        }

        @Override
        public void onException(Throwable throwable) {
            throwable.printStackTrace();
            // On the first exception, clear the library session, log out and start login again
            // with the same listener; a second exception is reported as ERR_LOGIN_FAILED.
            if (secondTry) {
                secondTry = false;
                logoutAndLogin();
            } else {
                finishErr(LoginConstants.ERR_LOGIN_FAILED);
            }
        }

        @Override
        public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            fetchProfile();
        }

        @Override
        public void onCancel() {
            finishErr(LoginConstants.ERR_LOGIN_CANCELED);
        }
    };

    private void logoutAndLogin() {
        simpleFacebook.clean();
        simpleFacebook.logout(new OnLogoutListener() {
            @Override
            public void onLogout() {
                login(mOnLoginListener);
            }
        });
    }

    /**
     * Needs login to have run first, because both the session token and the result listener come
     * from fields that login sets.
     */
    public void fetchProfile() {
        // Add properties and fetch profile
        /*
         * If you want picture from face book, just change type square to normal
         */
        PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
        pictureAttributes.setHeight(500);
        pictureAttributes.setWidth(500);
        pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

        Profile.Properties properties = new Profile.Properties.Builder()
                .add("picture", pictureAttributes)
                .add("first_name")
                .add("last_name")
                .add("birthday")
                .add("gender")
                .add("location")
                .add("email")
                .build();

        SimpleFacebook.getInstance().getProfile(properties, new OnProfileListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onComplete(Profile _profile) {
                // Maps the returned profile onto a new SocLoginModel, using the current token as
                // session id; location is optional, so only its name is copied when present.
                SocLoginModel socLoginModel = new SocLoginModel();
                socLoginModel.setSessionId(simpleFacebook.getToken());
                socLoginModel.setId(_profile.getId());
                socLoginModel.setLoginType(SocLoginModel.LoginType.Facebook);
                socLoginModel.setAvatar(_profile.getPicture());
                socLoginModel.setFirstName(_profile.getFirstName());
                socLoginModel.setLastName(_profile.getLastName());
                socLoginModel.setEmail(_profile.getEmail());
                socLoginModel.setGender(_profile.getGender());
                socLoginModel.setDob(_profile.getBirthday());
                if (_profile.getLocation() != null)
                    socLoginModel.setLocation(_profile.getLocation().getName());
                mOnLoginListener.onLoginSuccess(socLoginModel, SocLoginModel.LoginType.Facebook);
            }

            @Override
            public void onThinking() {
                // show progress bar or something to the user while fetching profile
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, String.valueOf(throwable.getMessage()));
                finishErr(LoginConstants.ERR_LOGIN_FAILED);
            }

            @Override
            public void onFail(String reason) {
                finishErr(LoginConstants.ERR_LOGIN_FAILED);
            }
        });
    }

    private void finishErr(int p_Type) {
        // Every failure path ends here, so mOnLoginListener must be set before any callback fires.
        mOnLoginListener.onLoginFailed(p_Type, SocLoginModel.LoginType.Facebook);
    }

    private void config() {
        // Filter the logs by "Logger"
        Logger.DEBUG_WITH_STACKTRACE = true;

        // set permissions
        Permission[] permissions = new Permission[]{
                Permission.EMAIL,
                Permission.USER_FRIENDS,
                Permission.USER_BIRTHDAY,
                Permission.PUBLISH_ACTION};

        // Permissions are requested step by step rather than all at once, with friends as the
        // default audience; the app id comes from the fb_app_id string resource.
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(activity.getString(R.string.fb_app_id))
                .setPermissions(permissions)
                .setDefaultAudience(DefaultAudience.FRIENDS)
                .setAskForAllPermissionsAtOnce(false)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }
}
