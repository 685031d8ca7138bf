/*
 * Shows an order form for one CaseModel passed in the intent and submits it through CaseService.
 * The form is prefilled with that model's price, promotion and total, and with the logged-in
 * user's name. onCreate runs init before bindData because bindData writes into the views that init
 * looks up. A buy click checks the required fields and reports the first empty one in a Snackbar.
 * Otherwise it shows a loading dialog while the request runs. Success opens a dialog whose
 * dismissal finishes the activity, and failure shows a Snackbar.
 */
package vn.cyredex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import vn.cyredex.models.CaseModel;
import vn.cyredex.models.LoginInfo;
import vn.cyredex.utils.DialogHelper;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;
import vn.cyredex.utils.network.LoginService;

public class OrderProductsActivity extends BaseActivity implements View.OnClickListener {

    TextView txtPrdId, txtPrice, txtPromotion, txtTotal, txtOrderId;
    EditText edtName, edtAddress, edtTown, edtPhone, edtNote;
    Toolbar toolbar;
    private CaseModel data;
    private DialogHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The intent must carry extras holding a Serializable CaseModel under "data"; without
        // extras getExtras returns null and onCreate throws.
        data = (CaseModel) getIntent().getExtras().getSerializable("data");
        init();
        bindData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_product, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up button closes this screen rather than navigating to a parent activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle("Đặt mua");
        ab.setHomeAsUpIndicator(R.drawable.i_1_top_ico_back);
        txtPrdId = findViewById(R.id.txtProductId);
        txtPrice = findViewById(R.id.txtProductPrice);
        txtPromotion = findViewById(R.id.txtPromotion);
        txtTotal = findViewById(R.id.txtTotalPayment);
        txtOrderId = findViewById(R.id.txtOrderCode);
        // The order code view stays hidden; nothing in this class makes it visible again.
        txtOrderId.setVisibility(View.GONE);
        edtName = findViewById(R.id.edt_name);
        edtAddress = findViewById(R.id.edt_address);
        edtTown = findViewById(R.id.edt_town);
        edtPhone = findViewById(R.id.edt_phone);
        edtNote = findViewById(R.id.edt_note);
        // A single loading dialog is reused for every buy attempt. It is shown before the request
        // and dismissed in both callbacks.
        dialogHelper = new DialogHelper(this, "Loading...");
        findViewById(R.id.txtBuy).setOnClickListener(this);
        ((TextView)findViewById(R.id.txtDiscount)).setText(Html.fromHtml(String.format("Giảm giá <font color=\"red\">%s</font> khi share trên Facebook", "50%")));
        ((TextView)findViewById(R.id.txtInfo)).setText(Html.fromHtml("THÔNG TIN <font color=\"red\"> * </font>"));
    }

    private void bindData() {
        // Logs the whole model as JSON at error level under the "OrderDebug" tag.
        Log.e("OrderDebug", new Gson().toJson(data));
        txtPrdId.setText(String.valueOf(data.id));
        txtPrice.setText(String.valueOf(data.price) + "VNĐ");
        // Promotion and total are computed by CaseModel and shown as-is, with only a percent or
        // currency suffix appended.
        txtPromotion.setText(String.valueOf(data.getPromotion()) + "%");
        txtTotal.setText(data.getTotalPrice() + "VNĐ");
        LoginInfo userInfo = LoginService.getLoginInfo();
        // The name is prefilled only when login info exists; otherwise the buyer types it.
        if (userInfo != null) {
            edtName.setText(userInfo.name);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtBuy) {
            onBuyClicked();
        }
    }

    private void onBuyClicked() {
        String name = edtName.getText().toString();
        String address = edtAddress.getText().toString();
        String town = edtTown.getText().toString();
        String phone = edtPhone.getText().toString();
        String note = edtNote.getText().toString();

        // Name, address, town and phone are required and checked in that order, and only the first
        // empty one is reported. The note is optional. Whitespace-only text passes, because
        // isEmpty checks only the length.
        if (TextUtils.isEmpty(name)) {
            Snackbar.make(edtName, "Nhập tên người mua", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(address)) {
            Snackbar.make(edtAddress, "Nhập địa chỉ", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(town)) {
            Snackbar.make(edtTown, "Nhập tên tỉnh thành", Snackbar.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Snackbar.make(edtPhone, "Nhập số điện thoại", Snackbar.LENGTH_SHORT).show();
        } else {
            dialogHelper.show();
            CaseService.orderCover(data.id, name, address, town, phone, note,
                    new ResultListener<String>() {
                        @Override
                        public void onSucceded(String response) {
                            // Each callback dismisses the loading dialog first, so it never stays
                            // up after a result arrives.
                            dialogHelper.dismiss();
                            handleOnOrderSuccess(response);
                        }

                        @Override
                        public void onFail(String message) {
                            dialogHelper.dismiss();
                            // The Snackbar is anchored to the buy button, and the failure message
                            // is not shown.
                            Snackbar.make(findViewById(R.id.txtBuy), "Mua thất bại", Snackbar.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void handleOnOrderSuccess(String response) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Thông báo")
                .setMessage("Đặt hàng thành công [" + response + "]")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        // Finishing is tied to dismissal rather than to the OK button, so closing the dialog any
        // other way, such as with back, also finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
