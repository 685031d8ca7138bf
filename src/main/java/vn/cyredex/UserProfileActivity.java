/*
 * Shows the signed-in user's account screen and lets them log out. onCreate sets the layout and
 * toolbar, init wires the back arrow, the fields and the logout link, and loadData then reads the
 * stored login info once and fills the name field. The login info is kept in a field because
 * logout needs its type to pick the provider. A successful logout opens the login screen and
 * closes this one.
 */
package vn.cyredex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import vn.cyredex.models.LoginInfo;
import vn.cyredex.models.UserModel;
import vn.cyredex.utils.loginsocialn.LoginCallback;
import vn.cyredex.utils.loginsocialn.model.SocLoginModel;
import vn.cyredex.utils.network.LoginService;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener{

    EditText editFullName, editPassword, editEmail, editPhone;
    /**
     * Null when no login is stored; onLogoutClicked then does nothing.
     */
    LoginInfo loginInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Tài khoản");
        setSupportActionBar(toolbar);

        init();

        loadData();
    }

    private void init() {

        // setSupportActionBar in onCreate must run before this, or getSupportActionBar returns
        // null.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.i_1_top_ico_back );

        editFullName = findViewById(R.id.editName);
        editPassword = findViewById(R.id.editPassword);
        editEmail = findViewById(R.id.editEmail);
        editPhone = findViewById(R.id.editPhoneNumber);

        findViewById(R.id.txtLogout).setOnClickListener(this);
    }

    private void loadData() {
        loginInfo = LoginService.getLoginInfo();
        // With no stored login info the fields stay empty, as logout also allows.
        if (loginInfo != null) {
            bindData(loginInfo);
        }
    }

    /**
     * Only the name comes from the login info; the other three fields get the fixed "---"
     * placeholder.
     */
    private void bindData(LoginInfo result) {
        editFullName.setText(result.name);
        editPassword.setText("---");
        editEmail.setText("---");
        editPhone.setText("---");
    }

    private void setData(UserModel result) {
        editFullName.setText(result.getFullName());
        editPassword.setText(result.getPassword());
        editEmail.setText(result.getEmail());
        editPhone.setText(result.getPhone());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set in init arrives as android.R.id.home, and finishing returns to the
        // previous screen.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.txtLogout:{
                onLogoutClicked();
                break;
            }
            default:break;
        }
    }

    private void onLogoutClicked() {
        if(loginInfo != null) {
            // type 1 maps to Facebook, and every other value, for example 0 or 2, maps to Google.
            SocLoginModel.LoginType loginType = loginInfo.type == 1 ? SocLoginModel.LoginType.Facebook : SocLoginModel.LoginType.Google;
            LoginService.logOut(loginType, new LoginCallback.OnLogoutListener() {
                @Override
                public void onLogout() {
                    // Runs only after LoginService reports the logout; finish removes this screen
                    // so back does not return to it.
                    startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
                    finish();
                }
            });
        }
    }
}
