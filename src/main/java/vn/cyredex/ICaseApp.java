/*
 * Keeps the running Application in a static field from its onCreate onward; get() returns null
 * before that.
 */
package vn.cyredex;

import android.app.Application;

public class ICaseApp extends Application {
    private static ICaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ICaseApp get() {
        return instance;
    }
}
