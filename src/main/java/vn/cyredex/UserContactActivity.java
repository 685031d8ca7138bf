/*
 * Shows the phone number passed in the "phone" intent extra under a back-style toolbar, with a
 * placeholder text when it is null or empty.
 */
package vn.cyredex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public class UserContactActivity extends BaseActivity {
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Extras must be present; a missing "phone" key yields null, which init displays as the
        // placeholder.
        phone = getIntent().getExtras().getString("phone");
        init();
    }

    private void init() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.i_1_top_ico_back);
        ((TextView)findViewById(R.id.txtPhoneNumber)).setText(TextUtils.isEmpty(phone) ? "Chưa cập nhật":phone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
