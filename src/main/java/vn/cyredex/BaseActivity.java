/*
 * Each activity that extends this one records itself in the static field when it is created and
 * again when it is resumed, so the field follows the screen in front. The static loading helpers
 * build their dialog on that activity and keep at most one open.
 */
package vn.cyredex;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vn.cyredex.utils.DialogHelper;

/**
 * Keeps the activity in front in {@link #activity}, and one loading dialog on it.
 */
public class BaseActivity extends AppCompatActivity {
    public static BaseActivity activity;
    private static DialogHelper loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    public static void showLoading(String title) {
        hideLoading();
        loading = new DialogHelper(activity, title);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
