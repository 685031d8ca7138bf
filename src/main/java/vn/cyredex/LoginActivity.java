/*
 * A stored login skips the layout and is handled as a success. Otherwise the two buttons start
 * Facebook or Google sign-in through LoginService, which reports back through onResult. Status 0
 * opens MainActivity and finishes this screen, so Back does not return to it; any other status
 * shows a failure toast.
 */
package vn.cyredex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import vn.cyredex.utils.network.LoginService;

/**
 * Launcher. With a stored login it goes straight to MainActivity; else it offers Facebook and Google.
 */
public class LoginActivity extends BaseActivity implements LoginService.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginService.isLoggedIn()) {
            onResult(0);
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginService.loginFacebook(LoginActivity.this, LoginActivity.this);
            }
        });
        findViewById(R.id.btnGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginService.loginGmail(LoginActivity.this, LoginActivity.this);
            }
        });
    }

    @Override
    public void onResult(int status) {
        if (status == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Toast.makeText(this, "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the sign-in screens' results on to LoginService, which needs them to finish the
        // provider login and call onResult.
        LoginService.onActivityResult(requestCode, resultCode, data);
    }
}
