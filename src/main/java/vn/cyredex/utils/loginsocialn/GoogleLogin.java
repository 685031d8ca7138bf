package vn.cyredex.utils.loginsocialn;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

/**
 * Process-wide singleton for Google sign-in. The flow is: check Play services, pick an account if
 * none is cached, then fetch the token and profile through GoogleLoginHelper.
 */
public class GoogleLogin {

    private static GoogleLogin mInstance;
    private Activity activity;
    private String mEmail;

    private LoginCallback.OnLoginListener clientLoginListener;

    /**
     * The host activity must forward onActivityResult here, and these codes must not collide with
     * its own request codes.
     */
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    /**
     * The "oauth2:" prefix is the scope form expected by GoogleAuthUtil.getToken.
     */
    private String loginScope = GoogleLoginHelper.SCOPE_PROFILE;
    private static final String TAG = "GoogleLogin";

    private GoogleLoginHelper googleLoginHelper;

    private GoogleLogin(Activity p_Activity) {
        activity = p_Activity;
        googleLoginHelper = new GoogleLoginHelper(this, p_Activity);
    }

    /**
     * Later calls only replace the activity. The helper keeps only the application context.
     */
    public static GoogleLogin getInstance(Activity p_Activity) {
        if (mInstance == null) {
            mInstance = new GoogleLogin(p_Activity);
        } else {
            mInstance.activity = p_Activity;
        }
        return mInstance;
    }

    /**
     * Stores the listener before any callback can fire, because every failure path reports through
     * it.
     */
    public void login(String mail, LoginCallback.OnLoginListener p_clientLoginListener) {
        // Check Google Play Service
        clientLoginListener = p_clientLoginListener;
        greetTheUser();
    }

    public void logout() {
    }

    /**
     * Clearing the email makes the next login show the account picker again.
     */
    public void resetEmail() {
        mEmail = null;
    }

    public void cancelLoginGoogle() {
        googleLoginHelper.cancelLogin();
    }

    /**
     * Result codes other than RESULT_OK or RESULT_CANCELED for the account picker produce no
     * callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_ACCOUNT:
                // Receiving a result from the AccountPicker
                if (resultCode == Activity.RESULT_OK) {
                    mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // With the account name acquired, go get the auth token
                    getUsername();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // The account picker dialog closed without selecting an account.
                    // Notify users that they must pick an account to proceed.
                    onLoginFailed(LoginConstants.ERR_REJECT_PICK_EMAIL_ACC);
                }
                break;
            // Play services update and auth-permission recovery resume the same way. On success
            // they retry with the cached email; otherwise they report ERR_LOGIN_CANCELED.
            case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
            case REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
                // Receiving a result that follows a GoogleAuthException, try auth again
                if (resultCode == Activity.RESULT_OK) {
                    handleAuthorizeResult(resultCode, data);
                    return;
                }
                onLoginFailed(LoginConstants.ERR_LOGIN_CANCELED);
                break;
        }
    }

    /**
     * This method is a hook for background threads and async tasks that need to
     * provide the user a response UI when an exception occurs.
     */
    public void handleException(final Exception exception) {
        // Posted to the UI thread because this is called from LoginTask.doInBackground, and
        // dialogs and activity starts need the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exception instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) exception).getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (exception instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) exception).getIntent();
                    // The result returns through the REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR
                    // case, which retries the login.
                    activity.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    private void handleAuthorizeResult(int p_resultCode, Intent p_data) {
        // A null intent is reported as ERR_CANNOT_GET_EMAIL even when the result code was OK.
        if (p_data == null) {
            onLoginFailed(LoginConstants.ERR_CANNOT_GET_EMAIL);
            return;
        }
        if (p_resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "Retrying");
            googleLoginHelper.loginGoogle(mEmail, loginScope, clientLoginListener);
            return;
        }
        onLoginFailed(LoginConstants.ERR_USER_CANCEL_AUTH);
    }

    public void greetTheUser() {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (statusCode == ConnectionResult.SUCCESS) {
            getUsername();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
            // Request code 0 is not handled in onActivityResult. After this dialog no callback
            // fires, and login has to be started again.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 0);
            dialog.show();
        } else {
            onLoginFailed(LoginConstants.ERR_USER_RECOVER_AUTH);
        }
    }

    /**
     * A cached email skips the picker and goes straight to token fetching.
     */
    private void getUsername() {
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (isDeviceOnline()) {
                googleLoginHelper.loginGoogle(mEmail, loginScope, clientLoginListener);
            } else {
                onLoginFailed(LoginConstants.ERR_NETWORK_ERR);
            }
        }
    }

    /**
     * Requires login() to have set clientLoginListener first.
     */
    private void onLoginFailed(int p_type) {
        clientLoginListener.onLoginFailed(p_type, SocLoginModel.LoginType.Google);
    }

    private void onLoginSuccess(SocLoginModel p_SocLoginModel) {
        clientLoginListener.onLoginSuccess(p_SocLoginModel, SocLoginModel.LoginType.Google);
    }

    private void pickUserAccount() {
        String[] accountTypes = new String[]{"com.google"};
        // Offers only Google accounts, with nothing preselected. The false flag lets the picker
        // skip its prompt when it can pick an account on its own.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
        activity.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
