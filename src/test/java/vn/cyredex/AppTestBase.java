package vn.cyredex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import vn.cyredex.fragments.DeviceSelectorFragment;
import vn.cyredex.models.LoginInfo;
import vn.cyredex.utils.network.LoginService;

/**
 * Runs each test against a fresh server replacement, with the app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void dropSubscribers() throws Exception {
        // The default bus outlives each test's activities, which are never destroyed.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Idles the main looper until the condition holds, as answers from the server arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Starts the launcher activity. */
    protected static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("vn.cyredex");
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Starts the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the named device on the design tab and returns the editor it opens, once its case image shows. */
    protected static CreateCaseActivity editor(MainActivity main, String device) throws Exception {
        ((ViewGroup) main.findViewById(R.id.layout_tabs)).getChildAt(1).performClick();
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceSelectorFragment) page = f.getView();
        }
        RecyclerView rv = page.findViewById(R.id.rv);
        waitFor(() -> rv.getChildCount() > 0);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_title)).getText().toString().equals(device)) row.performClick();
        }
        CreateCaseActivity e = next(main);
        waitFor(() -> ((ImageView) e.findViewById(R.id.img_bg)).getDrawable() != null);
        return e;
    }

    /** Taps the editor's tab i. */
    protected static void tab(Activity e, int i) {
        ((ViewGroup) e.findViewById(R.id.layout_tabs)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a user in with the server replacement, then starts from the launcher into MainActivity. */
    protected static MainActivity signedIn(String pid, String name) throws Exception {
        LoginService.storeLoginInfo(new Gson().fromJson(StubServer.login(2, pid, name), LoginInfo.class));
        return next(launch());
    }
}
