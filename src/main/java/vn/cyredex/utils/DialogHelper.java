/*
 * Builds a dialog from the popup_dialog layout, with a progress bar tinted in the primary color
 * and an optional title line. Every constructor routes into init, which sets up the window and
 * views. setTitle only changes the text, and show decides visibility from whatever text is present
 * when the dialog appears.
 */
package vn.cyredex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.cyredex.R;

public class DialogHelper extends Dialog {

    TextView txtTitle;

    protected DialogHelper(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context, null);
    }

    public DialogHelper(Context context, int theme) {
        super(context, theme);
        init(context, null);
    }

    public DialogHelper(Context context) {
        super(context);
        init(context, null);
    }

    public DialogHelper(Context context, String title) {
        super(context);
        init(context, title);
    }

    /**
     * Null becomes an empty string, which show later treats as no title.
     */
    public void setTitle(String title) {
        txtTitle.setText(title == null ? "" : title);
    }

    @Override
    public void show() {
        // Visibility is recomputed here because setTitle does not touch it; for example,
        // setTitle("") after a titled construction hides the line on the next show.
        if (TextUtils.isEmpty(this.txtTitle.getText().toString())) {
            this.txtTitle.setVisibility(View.GONE);
        } else {
            this.txtTitle.setVisibility(View.VISIBLE);
        }

        super.show();
    }

    void init(Context context, String title) {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar progressBar = this.findViewById(R.id.progressBar1);
        // MULTIPLY tints the indeterminate drawable with colorPrimary.
        progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);

        this.txtTitle = this.findViewById(R.id.txt_pop_title);
        this.txtTitle.setText("");

        // An empty but non-null title stays visible here; show hides it later.
        if (title == null) {
            this.txtTitle.setVisibility(View.GONE);
        } else {
            this.txtTitle.setText(title);
            this.txtTitle.setVisibility(View.VISIBLE);
        }

        // Neither the back key nor a touch outside closes the dialog, so its owner must call
        // dismiss.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
}
