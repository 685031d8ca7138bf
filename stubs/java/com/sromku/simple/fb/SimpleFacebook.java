// Stand-in for the Simple Facebook library (com.sromku.simple.fb): small own code written from its
// callers, not the real library.
// login() starts the provider screen (ACTION_LOGIN, REQUEST_LOGIN, extra "app_id") for a result, as
// the user meets it on a phone; the run answers it: RESULT_OK with the account's profile fields as
// extras ("id" required; "first_name", "last_name", "email", "gender", "birthday", "location",
// "picture") signs that account in, RESULT_CANCELED cancels. No account is built in.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleFacebook {
    public static final String ACTION_LOGIN = "com.sromku.simple.fb.LOGIN";
    public static final int REQUEST_LOGIN = 0xFACE;
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;
    private Activity activity;
    private OnLoginListener loginListener;
    private Bundle account;
    private String token;

    public static void setConfiguration(SimpleFacebookConfiguration c) {
        configuration = c;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) instance = new SimpleFacebook();
        instance.activity = activity;
        return instance;
    }

    public static SimpleFacebook getInstance() {
        return instance;
    }

    public void login(OnLoginListener listener) {
        loginListener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("app_id", configuration.appId), REQUEST_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            account = data.getExtras();
            token = "stub-facebook-" + account.getString("id");
            loginListener.onLogin(token, Arrays.asList(configuration.permissions), new ArrayList<Permission>());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            loginListener.onCancel();
        } else {
            loginListener.onFail("no account in the provider's answer");
        }
    }

    public String getToken() {
        return token;
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (account == null) listener.onFail("not logged in");
        else listener.onComplete(new Profile(account, properties));
    }

    public void clean() {
        account = null;
        token = null;
    }

    public void logout(OnLogoutListener listener) {
        clean();
        listener.onLogout();
    }
}
