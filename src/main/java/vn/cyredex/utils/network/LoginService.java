/*
 * Manages the app's backend session. A social sign-in through SocialLogin gives a provider session
 * id and name. loginToServer sends these to the backend's login endpoint and stores the returned
 * LoginInfo as JSON in shared preferences under TAG_USER. getLoginInfo reads that value back on
 * each call and backs isLoggedIn and the tokens CaseService sends. logOut clears it before the
 * provider sign-out.
 */
package vn.cyredex.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import vn.cyredex.ICaseApp;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.LoginInfo;
import vn.cyredex.utils.HttpUtils;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.SharedPrefsUtils;
import vn.cyredex.utils.loginsocialn.LoginCallback;
import vn.cyredex.utils.loginsocialn.SocialLogin;
import vn.cyredex.utils.loginsocialn.model.SocLoginModel;

public class LoginService {
    /**
     * Shared preferences key for the stored LoginInfo JSON.
     */
    public static final String TAG_USER = "user_info";
    private Listener listener;


    /**
     * Provider results reach the pending login callback only through this method, so the hosting
     * activity has to pass its results here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SocialLogin.getInstance() != null) {
            SocialLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean isLoggedIn() {
        return (getLoginInfo() != null);
    }

    public static void storeLoginInfo(LoginInfo info) {
        Gson gson = new Gson();
        String json = gson.toJson(info);
        SharedPrefsUtils.setStringPreference(ICaseApp.get(), TAG_USER, json);
    }

    /**
     * Parses a new LoginInfo on every call. It returns null when nothing is stored or the stored
     * string is empty.
     */
    public static LoginInfo getLoginInfo() {
        String json = SharedPrefsUtils.getStringPreference(ICaseApp.get(), TAG_USER);
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            return gson.fromJson(json, LoginInfo.class);
        }
        return null;
    }

    public static void loginFacebook(final Activity act, final Listener listener) {
        // Passes provider code 1 for Facebook to the backend. The listener gets -1 if the provider
        // sign-in fails.
        SocialLogin.getInstance().login(SocLoginModel.LoginType.Facebook, new LoginCallback.OnLoginListener() {
            @Override
            public void onLoginSuccess(SocLoginModel socLoginModel, SocLoginModel.LoginType type) {
                loginToServer(1, socLoginModel.getSessionId(), socLoginModel.getLastName(), listener);
            }

            @Override
            public void onLoginFailed(int i, SocLoginModel.LoginType type) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        });
    }

    public static void logOut(SocLoginModel.LoginType loginType, LoginCallback.OnLogoutListener onLogoutListener) {
        // The stored session is overwritten before the provider sign-out starts, so it does not
        // wait for the provider's reply.
        SharedPrefsUtils.setStringPreference(ICaseApp.get(), TAG_USER, null);
        SocialLogin.getInstance().logout(loginType, onLogoutListener);
    }

    public static void loginGmail(final Activity activity, final Listener listener) {
        // Passes provider code 2 for Google. The status codes are the same as in loginFacebook.
        SocialLogin.getInstance().login(SocLoginModel.LoginType.Google, new LoginCallback.OnLoginListener() {
            @Override
            public void onLoginSuccess(SocLoginModel socLoginModel, SocLoginModel.LoginType type) {
                loginToServer(2, socLoginModel.getSessionId(), socLoginModel.getLastName(), listener);
            }

            @Override
            public void onLoginFailed(int i, SocLoginModel.LoginType type) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        });
    }


    /**
     * Apostrophes are removed from the name first, so "O'Neil" is sent as "ONeil", and a null name
     * is left out. On success the reply is parsed, stored as the new session, and reported as 0.
     * Any transport failure is reported as -1.
     */
    private static void loginToServer(int type, String pid, String name, final Listener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("type", type);
            params.put("pid", pid);
            if (name != null) {
                name = name.replace("'", "");
                params.put("name", name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpUtils.sendRequestAsync("https://api.coverstore.example/api/" + "login", params, 10000, "POST", new ResultListener<String>() {
            @Override
            public void onSucceded(String data) {
                LoginInfo loginInfo = new Gson().fromJson(data, LoginInfo.class);
                LoginService.storeLoginInfo(loginInfo);
                if (listener != null) {
                    listener.onResult(0);
                }
            }

            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onResult(-1);
                }
            }
        });
    }

    public static void shareCase(Context context, CaseModel caseObj) {
        // Shares the cover's thumbnail URL as plain text with the subject "ICase".
        LoginService.shareTextUrl(context, "ICase", caseObj.getCoverThumb());
    }

    private static void shareTextUrl(Context context, String subject, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Set here and on the chooser that context starts, because context may not be an Activity,
        // and starting an activity from a non-Activity context requires a new task.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Add data to the intent, the receiving app will decide
        // what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url);
        // The chooser intent gets the new-task flag as well, since it is the intent actually
        // started from context.
        context.startActivity(Intent.createChooser(share, "Chia sẻ").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Status passed by this class is 0 for a completed backend login and -1 for any failure.
     */
    public interface Listener {
        void onResult(int status);
    }
}
