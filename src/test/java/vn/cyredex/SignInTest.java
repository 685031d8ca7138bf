package vn.cyredex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vn.cyredex.models.LoginInfo;
import vn.cyredex.utils.network.LoginService;

public class SignInTest extends AppTestBase {

    @Test
    public void googleAccountPickedSignsInAndOpensMain() throws Exception {
        final Activity login = launch();
        login.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "lan.nguyen@example.com"));
        waitFor(() -> login.isFinishing());
        LoginInfo info = LoginService.getLoginInfo();
        assertEquals(2, info.type);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
