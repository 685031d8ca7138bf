/*
 * Robolectric tests of signing in with Google or Facebook, of a stored login and of logging out.
 * google and facebook tap the matching button and answer the activity the login screen starts for
 * a result, standing in for the account picker and the provider screen. Each test then checks
 * LoginService's stored login and which activity the finishing screen opened.
 */
package vn.cyredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sromku.simple.fb.SimpleFacebook;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import vn.cyredex.models.LoginInfo;
import vn.cyredex.utils.network.LoginService;

public class SignInTest extends AppTestBase {

    /** Taps Google on the login screen and picks the account in the picker it opens. */
    private static void google(Activity login, String account) {
        // The picker's answer carries only the chosen account name, under AccountManager's
        // account-name key.
        login.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    @Test
    public void googleAccountPickedSignsInAndOpensMain() throws Exception {
        final Activity login = launch();
        google(login, "lan.nguyen@example.com");
        waitFor(() -> login.isFinishing());
        LoginInfo info = LoginService.getLoginInfo();
        // Google logins are stored with type 2.
        assertEquals(2, info.type);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleProfileCallFailingShowsFailure() throws Exception {
        // The stub refuses the profile request made after the pick, so sign-in fails with a toast
        // and nothing is stored.
        StubServer.refuseNext("userinfo");
        Activity login = launch();
        google(login, "lan.nguyen@example.com");
        waitFor(() -> "Đăng nhập thất bại".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginService.isLoggedIn());
    }

    /** Taps Facebook on the login screen and answers the provider screen it opens. */
    private static void facebook(Activity login, int result, Intent data) {
        login.findViewById(R.id.btnFacebook).performClick();
        ShadowActivity.IntentForResult screen = shadowOf(login).getNextStartedActivityForResult();
        // The provider screen must arrive as the LOGIN action with request code 0xFACE; the result
        // goes back on that same intent.
        assertEquals("com.sromku.simple.fb.LOGIN", screen.intent.getAction());
        assertEquals(0xFACE, screen.requestCode);
        shadowOf(login).receiveResult(screen.intent, result, data);
    }

    @Test
    public void facebookAccountSignsInWithType1AndOpensMain() throws Exception {
        final Activity login = launch();
        // The result extras carry the account id and last name; the name is stored from last_name
        // and the type is 1.
        facebook(login, Activity.RESULT_OK, new Intent().putExtra("id", "10001").putExtra("last_name", "Trần"));
        waitFor(() -> login.isFinishing());
        LoginInfo info = LoginService.getLoginInfo();
        assertEquals(1, info.type);
        assertEquals("Trần", info.name);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookCancelShowsFailureAndStaysOnLogin() throws Exception {
        Activity login = launch();
        facebook(login, Activity.RESULT_CANCELED, null);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Đăng nhập thất bại", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The provider intent is still the next started activity, so main was never opened after
        // it.
        assertEquals("nothing opened after the provider screen",
                "com.sromku.simple.fb.LOGIN", shadowOf(login).getNextStartedActivity().getAction());
        assertFalse(LoginService.isLoggedIn());
    }

    @Test
    public void storedLoginGoesStraightToMain() throws Exception {
        // A login stored beforehand lets the login screen skip both buttons.
        LoginService.storeLoginInfo(new Gson().fromJson(StubServer.login(2, "p7", "Lan"), LoginInfo.class));
        Activity login = launch();
        // Checked right after launch with no wait, so the redirect to main happens during
        // creation.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsLoginSignsOutOfFacebookAndReturnsToLogin() throws Exception {
        final Activity login = launch();
        facebook(login, Activity.RESULT_OK, new Intent().putExtra("id", "10002").putExtra("last_name", "Hoa"));
        waitFor(() -> login.isFinishing());
        MainActivity main = next(login);
        // The account area on main opens the profile, filled with the Facebook login's name.
        main.findViewById(R.id.layout_account).performClick();
        UserProfileActivity profile = next(main);
        assertEquals("Hoa", ((EditText) profile.findViewById(R.id.editName)).getText().toString());
        // Logout clears the stored login and the Facebook token, finishes the profile and opens
        // the login screen.
        profile.findViewById(R.id.txtLogout).performClick();
        assertFalse(LoginService.isLoggedIn());
        assertNull(SimpleFacebook.getInstance().getToken());
        assertTrue(profile.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // A fresh profile screen built after logout shows an empty name, since no login is stored.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("", ((EditText) again.findViewById(R.id.editName)).getText().toString());
    }
}
