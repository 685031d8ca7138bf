/*
 * Performs the network part of Google sign-in off the main thread: an AsyncTask obtains an OAuth
 * token for the chosen account and scope, calls the userinfo endpoint with it, parses the JSON
 * into a SocLoginModel and reports to the listener on the main thread. Only one task runs at a
 * time, because each loginGoogle call cancels the previous one first. When the token request needs
 * user action, the exception goes to the owning GoogleLogin to show the recovery screen, and the
 * listener is not called.
 */
package vn.cyredex.utils.loginsocialn;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

public class GoogleLoginHelper {

    private LoginTask mLoginTask;
    public static final String SCOPE_PROFILE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    public static final String GET_PROFILE_URL = "https://www.googleapis.com/oauth2/v1/userinfo?access_token=";

    /**
     * The application context, so the helper, held by the GoogleLogin singleton, keeps no
     * activity alive.
     */
    private Context context;
    private static final String TAG = "GoogleLoginHelper";
    private GoogleLogin googleLogin;

    public GoogleLoginHelper(GoogleLogin p_googleLogin, Activity p_Activity) {
        context = p_Activity.getApplicationContext();
        googleLogin = p_googleLogin;
    }

    /**
     * Reads in 2048-byte chunks until read returns -1 and decodes all bytes as UTF-8; the stream
     * is left open for the caller.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            baos.write(data, 0, len);
        }
        return new String(baos.toByteArray(), "UTF-8");
    }

    /**
     * Process user's request to log in with an email address.
     */
    public void loginGoogle(String p_emailAddress, String p_loginScope, LoginCallback.OnLoginListener p_OnLoginListener) {
        Log.i(TAG, "loginGoogle");
        // Cancelling first keeps a late result from an earlier attempt from reaching its listener.
        cancelLogin();
        mLoginTask = new LoginTask(p_emailAddress, p_loginScope, p_OnLoginListener);
        mLoginTask.execute();
    }

    public void cancelLogin() {
        if (mLoginTask != null && !mLoginTask.isCancelled()) {
            mLoginTask.cancel();
        }
    }

    /**
     * Download a token for the specified user.
     *
     * @throws GoogleAuthException
     * @throws IOException
     */
    public String fetchToken(String email, String scope) throws IOException, GoogleAuthException {
        // GoogleAuthUtil.getToken blocks on the network and must not be called on the main thread;
        // here it runs only from doInBackground.
        return GoogleAuthUtil.getToken(context, email, scope);
    }

    /**
     * Returns the body on HTTP_OK. On HTTP_UNAUTHORIZED it throws GoogleAuthException, so the task
     * reports ERR_GOOGLE_AUTH. Any other status throws IOException, so the task reports
     * ERR_NETWORK_ERR.
     */
    private String fetchUserJson(String p_AccessToken, String p_SocialUrl) throws IOException, JSONException, GoogleAuthException {
        // The token travels as a query parameter appended to the endpoint URL; getResponseCode is
        // what actually sends the request.
        HttpURLConnection con = connect(p_SocialUrl + p_AccessToken);
        int statusCode = con.getResponseCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            return readResponse(con.getInputStream());
        } else if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            try {
                // Clearing the rejected token makes the next getToken fetch a fresh one; errors
                // while clearing are ignored so the GoogleAuthException is still thrown.
                GoogleAuthUtil.clearToken(context, p_AccessToken);
            } catch (Exception e) {
            }
            throw new GoogleAuthException();
        }
        throw new IOException("Profile request answered " + statusCode);
    }

    private HttpURLConnection connect(String url) throws IOException {
        URL social = new URL(url);
        HttpURLConnection con = (HttpURLConnection) social.openConnection();
        return con;
    }

    private class LoginTask extends AsyncTask<Void, Void, SocLoginModel> {
        private String email;
        private String scope;
        private LoginCallback.OnLoginListener mOnLoginListener;
        /**
         * Set by cancel() so onPostExecute drops the result even if it still runs.
         */
        private boolean isCanceled = false;
        /*
         * If error code is 1001, onLoginFailed() is not called.
         */
        private int errorCode = -1;

        public LoginTask(String p_email, String p_scope, LoginCallback.OnLoginListener p_LoginListener) {
            this.email = p_email;
            this.scope = p_scope;
            mOnLoginListener = p_LoginListener;
        }

        /**
         * Returns a model on success, or null with errorCode set. UserRecoverableAuthException is
         * caught before GoogleAuthException because it is a subclass and would otherwise never be
         * reached.
         */
        @Override
        protected SocLoginModel doInBackground(Void... params) {
            try {
                // get Token
                String verificationCode = fetchToken(email, scope);
                // get UserInfo by Token;
                String userJson = fetchUserJson(verificationCode, GET_PROFILE_URL);
                DebugLog.e("---->>> : " + userJson);
                // Save id, email, gender, firstname, lastname
                JSONObject jsonObject = new JSONObject(userJson);
                SocLoginModel socLoginModel = new SocLoginModel();
                /*
                 * set session id
                 */
                socLoginModel.setSessionId(verificationCode);
                /*
                 * set mail
                 */
                socLoginModel.setEmail(email);
                /*
                 * Set userId, fistname, lastname
                 */
                try {
	                // A missing id or name sets ERR_PARSE_RESULT but the model is still returned,
	                // and onPostExecute reports success whenever the model is non-null.
	                socLoginModel.setId(jsonObject.getString("id"));
	                socLoginModel.setFirstName(jsonObject.getString("given_name"));
	                socLoginModel.setLastName(jsonObject.getString("family_name"));
                } catch (JSONException e) {
                	e.printStackTrace();
                	errorCode = LoginConstants.ERR_PARSE_RESULT;
                }
                /*
                 * set user avatar
                 */
                try {
	                // These fields are optional; getString throws at the first missing key, so
	                // later ones in this block are skipped, e.g. no "gender" leaves locale unset
	                // too.
	                socLoginModel.setAvatar(jsonObject.getString("picture"));
	                socLoginModel.setGender(jsonObject.getString("gender"));
	                socLoginModel.setLocation(jsonObject.getString("locale"));
                } catch (JSONException e) {
                	e.printStackTrace();
				}
                return socLoginModel;
            } catch (IOException e) {
                e.printStackTrace();
                errorCode = LoginConstants.ERR_NETWORK_ERR;
            } catch (JSONException e) {
            	e.printStackTrace();
            	errorCode = LoginConstants.ERR_PARSE_RESULT;
            } catch (UserRecoverableAuthException e) {
                // The owner shows the consent or Play services screen on the UI thread; its result
                // comes back through GoogleLogin.onActivityResult.
                googleLogin.handleException(e);
                /*
                 * That errorCode will ignore in onLoginFailed()
                 */
                errorCode = LoginConstants.ERR_USER_RECOVER_AUTH;
                e.printStackTrace();
            } catch (GoogleAuthException e) {
                errorCode = LoginConstants.ERR_GOOGLE_AUTH;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SocLoginModel socLoginModel) {
            super.onPostExecute(socLoginModel);
            Log.e(TAG, "ERROR_CODE:" + errorCode);
            // A cancelled task reports nothing, and ERR_USER_RECOVER_AUTH stays silent because the
            // recovery screen has already taken over.
            if (isCanceled) {
                return;
            }
            if (errorCode == LoginConstants.ERR_USER_RECOVER_AUTH) {
                return;
            }
            if (socLoginModel == null) {
                /*
                 * Login failed
                 */
                mOnLoginListener.onLoginFailed(errorCode, SocLoginModel.LoginType.Google);
            } else {
                /*
                 * Login success
                 */
                mOnLoginListener.onLoginSuccess(socLoginModel, SocLoginModel.LoginType.Google); 
            }

        }

        public void cancel() {
            isCanceled = true;
            // cancel(true) may interrupt the background thread; the flag covers a result that
            // still gets posted.
            cancel(true);
        }
    }

}
