/*
 * Lets the user compose a word in a reusable alert dialog, choosing its color on a color wheel,
 * its typeface from a horizontal font list and its size from a 10–70 pt popup, then posts it on
 * the default EventBus. The dialog is built on the first show and reused. Each show clears the
 * field and registers this object on the bus, and the dismiss listener unregisters it, so each
 * show needs a dismiss before the next. While registered, ON_PICK_FONT events set the field's
 * typeface; Add posts ON_ADD_WORD with a WordModel built from the field's current state.
 */
package vn.cyredex.uis;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import vn.cyredex.R;
import vn.cyredex.adaps.FontAdapter;
import vn.cyredex.models.EventModel;
import vn.cyredex.utils.NOTIFY;

public class AddWordDialog implements View.OnClickListener {
    private AlertDialog dialog;
    private EditText edtInput;
    private TextView txtFontSize;
    /**
     * Size in points copied into each WordModel; only the size popup changes it.
     */
    private float textSize = 18;
    private Context context;

    public void show(Context context) {
        this.context = context;
        // Views and listeners are bound to the context of the first call; later calls only replace
        // the context used for the toast and the size popup.
        if (dialog == null) {
            initDialog(context);
        }
        edtInput.getText().clear();
        // Enter sets TYPE_NULL to hide the keyboard; each show gives back the field's own text input.
        edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        dialog.show();
        EventBus.getDefault().register(this);
    }

    public void onEvent(EventModel e) {
        // For this event type, data must be a Typeface or the cast fails.
        if (e.type == NOTIFY.ON_PICK_FONT) {
            Typeface typeface = (Typeface) e.data;
            edtInput.setTypeface(typeface);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private void initDialog(final Context context) {
        dialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.create_case_add_word_dialog, null, false);
        final ColorPickerView colorPicker = view.findViewById(R.id.color_picker);
        txtFontSize = view.findViewById(R.id.txt_font_size);
        edtInput = view.findViewById(R.id.edt_input);

        //hide keyboard
        edtInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    edtInput.setInputType(InputType.TYPE_NULL);
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(edtInput.getWindowToken(), 0);
                }
                // Returning false lets the field still handle the Enter key itself.
                return false;
            }
        });

        dialog.setView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Pairs with the register in show, so the bus stops delivering font events once
                // the dialog is closed.
                EventBus.getDefault().unregister(AddWordDialog.this);
            }
        });

        txtFontSize.setOnClickListener(this);
        colorPicker.setOnPinMoveListener(new ColorPickerView.OnPinMoveListener() {
            @Override
            public void onPinMove(int color, float angle, float offset) {
                // The field keeps the picked color, and Add reads it back with
                // getCurrentTextColor.
                edtInput.setTextColor(color);
            }
        });
        view.findViewById(R.id.btn_add).setOnClickListener(this);

        //danh sach font
        RecyclerView rv = view.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        FontAdapter adapter = new FontAdapter(context);
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_font_size) {
            pickFontSize();
        } else if (v.getId() == R.id.btn_add) {
            onAddClicked();
        }
    }

    private void onAddClicked() {
        // Whitespace-only input is rejected, but accepted text is posted untrimmed.
        if (edtInput.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "Nhập từ cần thêm", Toast.LENGTH_SHORT).show();
            return;
        }

        WordModel word = new WordModel();
        word.text = edtInput.getText().toString();
        word.textColor = edtInput.getCurrentTextColor();
        word.typeface = edtInput.getTypeface();
        word.textSize = textSize;

        EventBus.getDefault().post(new EventModel(NOTIFY.ON_ADD_WORD, word));
        // Dismissing also fires the dismiss listener, which unregisters from the bus.
        dialog.dismiss();
    }

    /**
     * A non-static inner class, so each instance holds a reference to its dialog.
     */
    public class WordModel {
        public String text;
        public Typeface typeface;
        public int textColor;
        public float textSize;
    }

    private void pickFontSize() {
        PopupMenu menu = new PopupMenu(context, txtFontSize);
        for (int size = 10; size <= 70; size++) {
            // Item id and order both equal the size, so the click handler reads the size from the
            // id; choosing "24pt" gives id 24 and textSize 24.
            menu.getMenu().add(0, size, size, size + "pt");
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                textSize = menuItem.getItemId();
                // Points unit, matching the "pt" titles shown in the menu.
                edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PT, textSize);
                txtFontSize.setText(menuItem.getTitle());
                return false;
            }
        });
        menu.show();
    }
}
