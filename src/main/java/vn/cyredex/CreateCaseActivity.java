/*
 * Activity where the user builds a phone-case design over a background photo of the device
 * category passed in the "cate" extra, then saves it to a server and can go on to order it.
 * Fragments behind a tab bar post EventBus events, and onEvent routes them to handlers for photos,
 * text, frames, filters and brightness. Photos and rendered text become cards in two collage views
 * inside layoutEditor. Filtering, brightness and saving flatten layoutEditor into one bitmap and
 * switch from edit to done mode after a confirmation; a later edit asks to discard that result and
 * resets to edit mode. The background loads once a placeholder view is measured, then the
 * category's frames are fetched while a LayoutSwitcher shows loading, error or content.
 */
package vn.cyredex;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jcmore2.collage.CardView;
import com.jcmore2.collage.CollageView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import multitouch.lib.MoveGestureDetector;
import multitouch.lib.RotateGestureDetector;

import vn.cyredex.fragments.ApplyBrightnessFragment;
import vn.cyredex.fragments.ApplyFrameFragment;
import vn.cyredex.fragments.FilterFragment;
import vn.cyredex.fragments.PhotoFragment;
import vn.cyredex.models.CaseModel;
import vn.cyredex.models.DeviceSelectorModel;
import vn.cyredex.models.EventModel;
import vn.cyredex.models.FrameModel;
import vn.cyredex.models.ObjecAddModel;
import vn.cyredex.photolibs.BitmapProcessingParams;
import vn.cyredex.photolibs.BitmapProcessingTask;
import vn.cyredex.uis.AddWordDialog;
import vn.cyredex.uis.TouchImageView;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.LayoutSwitcher;
import vn.cyredex.utils.NOTIFY;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.Utils;
import vn.cyredex.utils.network.CaseService;

public class CreateCaseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, LayoutSwitcher.RetryButtonListener, ResultListener<List<FrameModel>> {
    /**
     * Milliseconds to wait after switching to done mode before layoutEditor is captured, so the
     * layout requested by updateMode has a chance to run first.
     */
    private final long DELAY_APLLY_DONE = 400L;
    /**
     * Request code for the storage and camera permission request; onRequestPermissionsResult
     * matches on it.
     */
    int MY_PERMISSIONS_REQUEST_READ_DATA = 101;
    private LinearLayout layoutTabs;
    private RelativeLayout layoutFrame;
    private RelativeLayout layoutEditor;
    private ImageView imgBg;
    private ImageView imgFrame;

    /**
     * Collage that receives one card per loaded photo; the rendered text cards go into collage
     * instead.
     */
    CollageView collagePhotor;
    CollageView collage;
    private DeviceSelectorModel cate;
    AlertDialog dialog;
    private TextView txtBuy;
    private View txtDelLayer;
    private LayoutSwitcher layoutSwitcher;
    private AddWordDialog addWordDialog;
    /**
     * Icons for the tab items, matched by index with tabTitles and with the tab children of
     * layoutTabs; index 1 opens the word dialog and index 5 saves.
     */
    private int[] resTabs = {
            R.drawable.bg_create_tab_photo,
            R.drawable.bg_create_tab_add_text,
            R.drawable.bg_create_tab_filter,
            R.drawable.bg_create_tab_frame,
            R.drawable.bg_create_tab_bright,
            R.drawable.bg_create_tab_save,
    };
    private String[] tabTitles = {"Ảnh", "Text", "Bộ lọc", "Khung", "Độ sáng", "Lưu"};
    /**
     * Index of the tab whose fragment is shown, -1 until setupTabsItem selects tab 0; the save tab
     * never becomes current.
     */
    private int currentTab = -1;
    /**
     * Fragments already built, keyed by tab index, so returning to a tab reuses its instance.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private List<FrameModel> frameModels = new ArrayList<>();
    /**
     * Bitmap cache keyed by name: "bg" holds the downloaded background and "frame-original" holds
     * the flattened capture of layoutEditor that filters and brightness start from.
     */
    private HashMap<String, Bitmap> bitmapFilter = new HashMap<>();
    private int currentFilter = -1;
    /**
     * Width and height of the placeholder view, recorded once on its first layout and used to fit
     * layoutEditor to the background's aspect ratio.
     */
    private int[] editorLayoutSize = new int[2];
    /**
     * Edit mode lets layers be added and moved; done mode means layoutEditor has been flattened
     * into imgFrame and the cached capture is what gets filtered and saved.
     */
    private Mode mode = Mode.edit;
    /**
     * Set only after a successful upload; the save tab then shows a toast instead of saving again,
     * and resetCase clears it.
     */
    private boolean hasSaved;
    private CaseModel caseModel;

    private RelativeLayout layoutText;
    TextView textView;
    /**
     * Layers in the order they were added, each flagged as text or photo, so the delete action can
     * undo the most recent one.
     */
    private ArrayList<ObjecAddModel> listObject = new ArrayList<>();
    /**
     * Guards the layout listener in addWord so the new text view is converted to a card only on
     * its first non-empty layout.
     */
    private boolean hasConvertTextToBitmap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_case_activity_main);
        Toolbar toolBarMain = findViewById(R.id.toolbar);
        setSupportActionBar(toolBarMain);

        // Installs a VM policy built with no detections set.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // The category supplies the background photo, the price, and the id used for frames and
        // saving; a missing extras bundle fails here.
        cate = (DeviceSelectorModel) getIntent().getExtras().getSerializable("cate");
        init();

        // Registered for the whole life of the activity and paired with the unregister in
        // onDestroy, so fragment events keep reaching onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public enum Mode {
        edit,
        done
    }

    /**
     * Called through EventBus with events posted by the tab fragments and the word dialog; each
     * type casts event.data to the payload that its handler expects.
     */
    public void onEvent(EventModel event) {
        DebugLog.d("--- type: " + event.type);
        switch (event.type) {
            case NOTIFY.ON_CREATE_CASE_UPDATE_PHOTO:
                onAddPhoto((String) event.data);
                break;
            case NOTIFY.ON_ADD_WORD:
                onAddWord((AddWordDialog.WordModel) event.data);
                break;
            case NOTIFY.ON_CREATE_CASE_UPDATE_FRAME:
                onChangeFrame((String) event.data);
                break;
            case NOTIFY.ON_FILTER_ITEM_SELECTED:
                onFilterSelected((int) event.data);
                break;
            case NOTIFY.ON_FILTER_BRIGHTNESS_CHANGED:
                onFilterBrightness((ColorMatrixColorFilter) event.data);
                break;
            case NOTIFY.ON_BITMAP_PROCESSING_FRAME_COMPLETE:
                onCompleteFilterFrame((BitmapProcessingParams) event.data);
                break;
            case NOTIFY.ON_BITMAP_PROCESSING_COVER_COMPLETE:
                onCompleteFilterCover((BitmapProcessingParams) event.data);
                break;
        }
    }

    /**
     * In edit mode, asks first because applying brightness flattens the case into done mode;
     * afterwards the original capture is shown in imgFrame with the color filter on top, so
     * successive brightness changes replace each other and do not stack.
     */
    private void onFilterBrightness(final ColorMatrixColorFilter data) {
        if (mode == Mode.edit) {
            showConfirm("Thông báo", "Sử dụng chức năng này sẽ không chỉnh sửa tiếp được", "Tiếp tục", "Thoát", new ConfirmListener() {
                @Override
                public void onOk() {
                    updateMode(Mode.done);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The capture is taken only if none is cached, so every brightness or
                            // filter change starts from the same unfiltered image until resetCase
                            // drops it.
                            if (getBitmapFilter("frame-original") == null) {
                                Bitmap org = Utils.getBitmapFromView(layoutEditor);
                                updateBitmapFilter("frame-original", org);
                            }
                            imgFrame.setImageBitmap(getBitmapFilter("frame-original"));
                            imgFrame.setColorFilter(data);
                        }
                    }, DELAY_APLLY_DONE);
                }

                @Override
                public void onCancle() {

                }
            });
        } else {
            imgFrame.setColorFilter(data);
        }
    }

    /**
     * Adding text while in done mode needs consent to drop the flattened case; accepting goes back
     * to edit mode, and resetCase runs before the word is added.
     */
    private void onAddWord(final AddWordDialog.WordModel data) {
        if (mode == Mode.done) {
            showConfirm("Thông báo", "Hủy case hiện tại?", "Tiếp tục", "Thoát", new ConfirmListener() {
                @Override
                public void onOk() {
                    updateMode(Mode.edit);
                    addWord(data);
                }

                @Override
                public void onCancle() {

                }
            });
        } else {
            addWord(data);
        }
    }

    /**
     * Empty text adds nothing. Otherwise a TextView is laid out inside layoutText only long enough
     * to be rendered into a bitmap, which then becomes a movable card in collage.
     */
    private void addWord(AddWordDialog.WordModel data) {
        DebugLog.d("Alex", data.text);
        if (TextUtils.isEmpty(data.text)) {
            return;
        }
        textView = new TextView(this);
        // The size is in points, so the word dialog's textSize value is scaled by the screen
        // density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, data.textSize);
        textView.setTextColor(data.textColor);
        textView.setText(data.text);
        textView.setTypeface(data.typeface);
        textView.setMinWidth(20);
        textView.setMinHeight(20);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        layoutText.addView(textView);
        layoutText.setBackgroundColor(Color.TRANSPARENT);
        collage.setBackgroundColor(Color.TRANSPARENT);

        // Reset before the listener is attached so that this word's conversion is allowed to run
        // exactly once.
        hasConvertTextToBitmap = false;

        DebugLog.e("----: "+textView.getText().toString());
        // Once the text is laid out, replace it with a bitmap card in the collage
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (textView.getWidth() > 0 && textView.getHeight() > 0 && !hasConvertTextToBitmap) {
                    // The listener removes itself before converting, so later layout passes of the
                    // tree do not call it again.
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Bitmap bitmap = Utils.getBitmapFromView(textView, 0);
                    // This assumes the text view just added is still the last child of layoutText.
                    // The rendered bitmap then replaces it as a card in the collage.
                    layoutText.removeViewAt(layoutText.getChildCount() - 1);



                    CardView textCard = new CardView(getBaseContext());

                    textCard.setImageBitmap(bitmap);
                    collage.addCard2(textCard);
                    // Text cards are tracked in two places: listBitmapText keeps their order for
                    // removal from collage, and listObject records them as text layers.
                    listBitmapText.add(textCard);
                    listObject.add(new ObjecAddModel(textCard,true));
                    hasConvertTextToBitmap =true;
                }
            }
        });

    }

    private void onCompleteFilterCover(BitmapProcessingParams data) {

        DebugLog.d("---");

    }

    /**
     * Receives the result of the BitmapProcessingTask started by filterPhoto. Every child of
     * layoutFrame except imgFrame is removed, walking from the last index down so that removals do
     * not shift the children still to be visited, and the filtered bitmap is shown.
     */
    private void onCompleteFilterFrame(BitmapProcessingParams data) {
        DebugLog.d("---");

        if (layoutFrame.getChildCount() > 1) {
            for (int i = layoutFrame.getChildCount() - 1; i >= 0; i--) {
                View child = layoutFrame.getChildAt(i);
                if (child.getId() != R.id.img_frame) {
                    layoutFrame.removeView(child);
                }
            }
        }

        imgFrame.setImageBitmap(data.bitmap);
    }

    /**
     * Switching to done only asks layoutFrame for a new layout pass; switching back to edit clears
     * the saved case, the cached capture and the editor size through resetCase.
     */
    private void updateMode(Mode m) {
        mode = m;

        if (mode == Mode.done) {
            layoutFrame.requestLayout();
        } else {
            resetCase();
        }
    }

    /**
     * The chosen filter is recorded before the dialog, so it stays set even when the user
     * declines. In edit mode, confirming switches to done and filters after the delay; in done
     * mode it filters at once.
     */
    private void onFilterSelected(final int type) {
        DebugLog.d("type: " + type);
        currentFilter = type;
        if (mode == Mode.edit) {
            showConfirm("Thông báo", "Sử dụng chức năng này sẽ không chỉnh sửa tiếp được", "Tiếp tục", "Thoát", new ConfirmListener() {
                @Override
                public void onOk() {
                    updateMode(Mode.done);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            filterPhoto(type);
                        }
                    }, DELAY_APLLY_DONE);
                }

                @Override
                public void onCancle() {

                }
            });
        } else {
            filterPhoto(type);
        }


    }

    /**
     * Captures layoutEditor once into "frame-original" if it is not already cached, then runs the
     * filter task on that capture in the background; its result arrives as an
     * ON_BITMAP_PROCESSING_FRAME_COMPLETE event.
     */
    private void filterPhoto(int type) {
        if (getBitmapFilter("frame-original") == null) {
            Bitmap org = Utils.getBitmapFromView(layoutEditor);
            updateBitmapFilter("frame-original", org);
        }
        BitmapProcessingParams params = new BitmapProcessingParams(type, getBitmapFilter("frame-original"));
        BitmapProcessingTask task = new BitmapProcessingTask(params, NOTIFY.ON_BITMAP_PROCESSING_FRAME_COMPLETE);
        task.execute();
    }

    /**
     * Replaces any entry under the key; a null bitmap only removes the entry, so the cache never
     * holds null values.
     */
    private void updateBitmapFilter(String key, Bitmap bitmap) {
        removeBitmapFilter(key);

        if (bitmap != null) {
            bitmapFilter.put(key, bitmap);
        }
    }

    private void removeBitmapFilter(String key) {
        if (bitmapFilter.containsKey(key)) {
            bitmapFilter.remove(key);
        }
    }

    private Bitmap getBitmapFilter(String key) {
        return bitmapFilter.get(key);
    }

    /**
     * Same guard as onAddWord: changing the frame in done mode first asks to discard the flattened
     * case.
     */
    private void onChangeFrame(final String path) {
        if (mode == Mode.done) {
            showConfirm("Thông báo", "Hủy case hiện tại?", "Tiếp tục", "Thoát", new ConfirmListener() {
                @Override
                public void onOk() {
                    updateMode(Mode.edit);
                    changeFrame(path);
                }

                @Override
                public void onCancle() {

                }
            });
        } else {
            changeFrame(path);
        }
    }

    /**
     * Downloads the frame with Ion and shows it in imgFrame. On failure the result is null and the
     * previous frame stays.
     */
    private void changeFrame(String path) {
        DebugLog.d("path: " + path);
        Ion.with(this).load(path).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (result != null) {
                    imgFrame.setImageBitmap(result);
                }
            }
        });
    }

    /**
     * Text cards in the order they were added to collage; onRemoveLayerClicked removes from the
     * end.
     */
    List<CardView> listBitmapText = new ArrayList<>();

    /**
     * Beyond the shared confirmation, accepting here also clears imgFrame, which in done mode
     * holds the flattened capture, before the photo is added.
     */
    private void onAddPhoto(final String path) {
        if (mode == Mode.done) {
            showConfirm("Thông báo", "Hủy case hiện tại?", "Tiếp tục", "Thoát", new ConfirmListener() {
                @Override
                public void onOk() {
                    DebugLog.d("---- on add photo: " + path);
                    updateMode(Mode.edit);
                    imgFrame.setImageBitmap(null);

                    addPhoto(path);
                }

                @Override
                public void onCancle() {

                }
            });
        } else {
            addPhoto(path);
        }
    }

    /**
     * Only spaces are escaped before loading, so "my photo.jpg" becomes "my%20photo.jpg". A loaded
     * bitmap becomes a card in collagePhotor and a photo layer in listObject; failures add
     * nothing.
     */
    private void addPhoto(final String path) {
        String myPath=path.replace(" ", "%20");
        DebugLog.d("path: " + myPath);

        Ion.with(this).load(myPath).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                if (result != null&&e==null) {

                    CardView photoCard = new CardView(getBaseContext());

                    photoCard.setImageBitmap(result);
                    collagePhotor.addCard2(photoCard);
                    listObject.add(new ObjecAddModel(photoCard,false));
                }
            }
        });
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("Tạo Case");
        actionBar.setHomeAsUpIndicator(R.drawable.i_1_top_ico_back);
        layoutFrame = findViewById(R.id.layout_photo);
        layoutTabs = findViewById(R.id.layout_tabs);
        imgFrame = findViewById(R.id.img_frame);

        collagePhotor = findViewById(R.id.collage_photo);
        collagePhotor.setFixedCollage(false);
        collage = findViewById(R.id.collage);
        collage.setFixedCollage(false);


        txtBuy = findViewById(R.id.txt_buy);
        // Shows the category price divided by 1000 with a "k" suffix.
        txtBuy.setText(String.valueOf(cate.price / 1000) + "k");
        txtDelLayer = findViewById(R.id.txt_del_layer);
        layoutEditor = findViewById(R.id.layout_editor);


        imgBg = findViewById(R.id.img_bg);
        layoutSwitcher = new LayoutSwitcher(findViewById(R.id.layout_root), R.id.layout_content, R.id.layout_error, R.id.layout_loading, this, 0);

        txtBuy.setOnClickListener(this);
        txtDelLayer.setOnClickListener(this);
        // The background can only be fitted once the placeholder has a size. The size check
        // records the first reported size and starts loading the background; later layout passes
        // do nothing while editorLayoutSize[0] stays non-zero.
        findViewById(R.id.temp).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = findViewById(R.id.temp).getWidth();
                int h = findViewById(R.id.temp).getHeight();
                if (editorLayoutSize[0] == 0) {
                    editorLayoutSize[0] = w;
                    editorLayoutSize[1] = h;
                    loadBG(cate.getPhoto());
                }
            }
        });

        // Must run after layoutText's siblings and tabs are found but before layoutText itself is
        // assigned below; setupTabsItem selects tab 0, whose fragment path does not touch
        // layoutText.
        setupTabsItem();

        imgFrame.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);

        addWordDialog = new AddWordDialog();

        // Runtime permission checks exist only from Android M on; if any of the three is missing,
        // all three are requested together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_DATA);
            }
        }


        m_prevX = 0;
        m_prevY = 0;



        layoutText = findViewById(R.id.layout_text);
        layoutText.setBackgroundColor(Color.TRANSPARENT);
        layoutEditor.setBackgroundColor(Color.TRANSPARENT);
        collage.setBackgroundColor(Color.TRANSPARENT);
        collagePhotor.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * When the first requested permission is refused, the user can go on or leave; choosing to
     * leave, or dismissing the dialog, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_DATA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                showConfirm("Thông báo", "Một vài chức năng sẽ không thể tiếp tục có thể gây nên lỗi ứng dụng bạn có muốn xử dụng tiếp", "Tiếp tục", "Thoát", new ConfirmListener() {
                    @Override
                    public void onOk() {

                    }

                    @Override
                    public void onCancle() {
                        finish();
                    }
                });
            }
        }
    }

    private void resetCase() {
        caseModel = null;
        mode = Mode.edit;
        hasSaved = false;
        // Leaving done mode drops caseModel and hasSaved, so the case must be saved again before
        // buying, and the cached capture, so the next filter or brightness captures the edited case.
        removeBitmapFilter("frame-original");
        updateBg();
    }

    /**
     * Binds a title, icon and index tag to each child of layoutTabs; the arrays have six entries,
     * so layoutTabs must not hold more children than that.
     */
    private void setupTabsItem() {
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            View item = layoutTabs.getChildAt(i);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            ImageView imgIcon = item.findViewById(R.id.img_icon);
            txtTitle.setText(tabTitles[i]);
            imgIcon.setImageResource(resTabs[i]);
            item.setTag(i);
            item.setOnClickListener(tabClick);
        }

        onTabItemClicked(0);
    }

    /**
     * Drag state for m_onTouchListener: the offset of the current move, the last accepted position
     * and the touch point where the drag began.
     */
    float m_dx, m_dy;

    float m_prevX, m_prevY, m_posX;
    float m_posY, m_lastTouchX, m_lastTouchY;


    /**
     * Every tab tap first clears the text and collage backgrounds. Tab 1 opens the word dialog and
     * never becomes the current tab, so no fragment is built for it.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            layoutText.setBackgroundColor(Color.TRANSPARENT);
            collage.setBackgroundColor(Color.TRANSPARENT);

            int idx = (int) v.getTag();

            if (idx == 1) {
                showAddWord();
            } else {
                onTabItemClicked(idx);
            }
        }
    };

    // Drags a view inside layoutText, keeping it within its bounds
    View.OnTouchListener m_onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    m_lastTouchX = ev.getX();
                    m_lastTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    m_dx = ev.getX() - m_lastTouchX;
                    m_dy = ev.getY() - m_lastTouchY;
                    m_posX = m_prevX + m_dx;
                    m_posY = m_prevY + m_dy;
                    // A move is applied only if the view would stay strictly inside layoutText.
                    // Otherwise the view stays where it was.
                    if (m_posX > 0 && m_posY > 0
                            && m_posX + v.getWidth() < layoutText.getWidth()
                            && m_posY + v.getHeight() < layoutText.getHeight()) {
                        v.setLayoutParams(new AbsoluteLayout.LayoutParams(v.getMeasuredWidth(), v.getMeasuredHeight(), (int) m_posX, (int) m_posY));
                        m_prevX = m_posX;
                        m_prevY = m_posY;
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Tapping the current tab is ignored. The save tab, index 5, never becomes current, so tapping
     * it again always reaches the save branch.
     */
    private void onTabItemClicked(int idx) {
        if (idx == currentTab) {
            return;
        }

        if (idx == 5) {
            if (hasSaved) {
                Toast.makeText(getApplicationContext(), "Đã lưu", Toast.LENGTH_SHORT).show();
            } else {
                onSaveClicked();
            }
        } else {
            currentTab = idx;
            replaceFragment(currentTab);
            updateTabState(currentTab);
        }
    }

    /**
     * Saving always leaves the case in done mode. From edit mode the capture is delayed so that
     * the layout for done mode can run first.
     */
    private void onSaveClicked() {
        showConfirm("Thông báo", "Lưu case?", "Tiếp tục", "Thoát", new ConfirmListener() {
            @Override
            public void onOk() {

                showLoading("Đang lưu...");
                if (mode == Mode.edit) {
                    updateMode(Mode.done);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPreSave();
                        }
                    }, DELAY_APLLY_DONE);
                } else {
                    onPreSave();
                }
            }

            @Override
            public void onCancle() {

            }
        });
    }

    /**
     * Two captures are taken: one with the background and one with imgBg hidden, holding only the
     * added layers. The first becomes the cached original and is shown in imgFrame after the other
     * overlays in layoutFrame are removed; each is then stored as a PNG and both files are
     * uploaded.
     */
    private void onPreSave() {
        Bitmap bitmap = Utils.getBitmapFromView(layoutEditor);
        imgBg.setVisibility(View.INVISIBLE);
        Bitmap bitmap2 = Utils.getBitmapFromView(layoutEditor);
        imgBg.setVisibility(View.VISIBLE);

        updateBitmapFilter("frame-original", bitmap);

        if (layoutFrame.getChildCount() > 1) {
            for (int i = layoutFrame.getChildCount() - 1; i >= 0; i--) {
                View child = layoutFrame.getChildAt(i);
                if (child.getId() != R.id.img_frame) {
                    layoutFrame.removeView(child);
                }
            }
        }

        imgFrame.setImageBitmap(bitmap);

        bitmap = Bitmap.createBitmap(bitmap);
        bitmap2 = Bitmap.createBitmap(bitmap2);

        String cover = Utils.storeImage(bitmap, "my_case.png");
        String in = Utils.storeImage(bitmap2, "my_case_in.png");

        DebugLog.d("--->> " + cover);

        // A null cover path stops the upload and reports failure; the loading view is hidden here
        // because saveCaseToServer will not run.
        if (cover != null) {
            DebugLog.d(">>>>>>>>>>>> " + cover);
            saveCaseToServer(new File(cover), new File(in));
        } else {
            hideLoading();
            Toast.makeText(this, "Lưu case thất bại", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A successful upload keeps the returned CaseModel, which onBuyClicked requires, and marks the
     * case as saved. A failure leaves hasSaved false, so the save tab tries again.
     */
    private void saveCaseToServer(File cover, File in) {
        showLoading("Đang lưu...");
        CaseService.saveCover(cate.id, cover, in, new ResultListener<CaseModel>() {
            @Override
            public void onSucceded(CaseModel data) {
                caseModel = data;
                DebugLog.d("--------------- save case success>>>");
                hideLoading();
                Toast.makeText(activity, "Lưu thành công", Toast.LENGTH_SHORT).show();
                hasSaved = true;
            }

            @Override
            public void onFail(String message) {
                DebugLog.e(">>>" + message);
                hideLoading();
                Toast.makeText(activity, "Lưu thất bại", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exactly one tab is highlighted: its title turns white and its icon is selected, while the
     * others get the grey color.
     */
    private void updateTabState(int idx) {
        for (int i = 0; i < layoutTabs.getChildCount(); i++) {
            View item = layoutTabs.getChildAt(i);
            TextView txtTitle = item.findViewById(R.id.txt_title);
            ImageView imgIcon = item.findViewById(R.id.img_icon);
            txtTitle.setTextColor(getTabTextColor(idx == i));
            imgIcon.setSelected(idx == i);
        }
    }

    /**
     * Fragments are built on first use and then cached. The filter fragment gets a fresh 100 dp
     * thumbnail of layoutEditor each time it is shown, so its previews match the current edit.
     */
    private void replaceFragment(int idx) {
        Fragment f = fragments.get(idx);
        if (f == null) {
            f = getTabFragment(idx);
            fragments.put(idx, f);
        }

        if (f instanceof FilterFragment) {
            int size = Utils.convertDpToPixel(100, getApplication());
            Bitmap bitmap = Utils.getBitmapFromView(layoutEditor, size, size);
            ((FilterFragment) f).setBitmap(bitmap);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_apply_effect, f).commit();
    }

    /**
     * Tab indices map 0 to photos, 2 to filters, 3 to frames and 4 to brightness. Indices 1 and 5
     * are handled before replaceFragment is reached, so the default only covers other values.
     */
    private Fragment getTabFragment(int idx) {
        Fragment f;

        switch (idx) {
            case 0:
                f = PhotoFragment.newInstance();
                ((PhotoFragment) f).setCategory(cate);
                break;
            case 2:
                f = FilterFragment.newInstance();
                break;
            case 3:
                f = ApplyFrameFragment.newInstance(frameModels);
                break;
            case 4:
                f = ApplyBrightnessFragment.newInstance();
                break;
            default:
                f = PhotoFragment.newInstance();
                break;
        }

        return f;
    }


    private int getTabTextColor(boolean focus) {
        if (focus) {
            return Color.WHITE;
        } else {
            return Color.parseColor("#969799");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


    /**
     * Handles the two action texts registered in init: buy and delete layer.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.txt_buy:
                onBuyClicked();
                break;
            case R.id.txt_del_layer:
                onRemoveLayerClicked();
                break;
        }
    }

    /**
     * Ordering requires a case that has been saved in done mode; otherwise a toast asks the user
     * to save first. The saved CaseModel is passed to the order screen under "data".
     */
    private void onBuyClicked() {

        if (mode != Mode.done || caseModel == null) {
            Toast.makeText(this, "Phải lưu lại trước khi mua", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent iBuy = new Intent(getApplicationContext(), OrderProductsActivity.class);
        iBuy.putExtra("data", caseModel);
        startActivity(iBuy);
    }


    /**
     * Deletion is ignored in done mode. Each confirmed delete undoes the most recent layer from
     * listObject; when none are left, it clears the frame image instead.
     */
    private void onRemoveLayerClicked() {
        if (mode == Mode.done) {
            return;
        }

        showConfirm("Thông báo", "Xóa layer?", "Xóa", "Thoát", new ConfirmListener() {
            @Override
            public void onOk() {

                int index = listObject.size();
                if(index>0){
                    ObjecAddModel object = listObject.get(index-1);
                    if(object.isText()){
                        // A text layer's card lives in collage, so the last entry of
                        // listBitmapText is removed along with it; both lists grow together in
                        // addWord, so their last entries match.
                        layoutText.removeView(object.getView());
                        if(listBitmapText.size()>0){
                            collage.removeCard(listBitmapText.get(listBitmapText.size()-1));
                            listBitmapText.remove(listBitmapText.size()-1);
                        }
                    }else {
                        collagePhotor.removeCard(object.getView());
                    }
                    listObject.remove(index-1);
                }else {
                    imgFrame.setImageBitmap(null);
                }
            }

            @Override
            public void onCancle() {

            }
        });
    }

    private void showAddWord() {
        addWordDialog.show(this);
    }

    /**
     * Shows the loading view while Ion downloads the background. On success the bitmap is cached
     * as "bg", resetCase sizes the editor to it, and the frame list is requested. On failure the
     * error view offers retry, which calls this method again through onRetry.
     */
    private void loadBG(String path) {
        DebugLog.d(path);
        layoutSwitcher.switchToLoadingMode();
        Ion.with(this).load(path).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {
                DebugLog.d("--->>> " + (e == null));
                if (result != null && e == null) {
                    updateBitmapFilter("bg", result);
                    resetCase();
                    requestGetFrame();
                } else {
                    DebugLog.e("---");
                    layoutSwitcher.switchToErrorMode("error");
                }
            }
        });
    }

    private void updateBg() {
        setBgEditor(getBitmapFilter("bg"));
    }

    @Override
    public void onRetry() {
        loadBG(cate.getPhoto());
    }

    /**
     * Fits the bitmap's aspect ratio into the given box along its longer side. A 2000x1000 bitmap
     * in a 1000x1500 box scales by 2.0, giving 1000x500; a 1000x2000 bitmap scales by about 1.33,
     * giving 750x1500. A square bitmap, or a box with zero or negative size, returns the box
     * unchanged.
     */
    private static int[] calculatorRatio(Bitmap bitmap, int width, int height) {
        if (height <= 0 || width <= 0) {
            return new int[]{width, height};
        }
        int bwidth = bitmap.getWidth();
        int bheight = bitmap.getHeight();

        if (bwidth > bheight) {
            float scale = (float) bwidth / width;
            height = (int) (bheight / scale);
        } else if (bheight > bwidth) {
            float scale = (float) bheight / height;
            width = (int) (bwidth / scale);
        }

        return new int[]{width, height};
    }

    /**
     * The bitmap must not be null, since its size is read. layoutEditor is resized to the fitted
     * size, and the background bitmap is shown in imgBg.
     */
    private void setBgEditor(Bitmap bitmap) {
        int lw = editorLayoutSize[0];
        int lh = editorLayoutSize[1];
        int[] size = calculatorRatio(bitmap, lw, lh);


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutEditor.getLayoutParams();
        lp.width = size[0];
        lp.height = size[1];
        layoutEditor.setLayoutParams(lp);
        layoutEditor.requestLayout();

        imgBg.setImageBitmap(bitmap);
        layoutText.setBackgroundColor(Color.TRANSPARENT);
        collage.setBackgroundColor(Color.TRANSPARENT);

        DebugLog.d("lw: " + lw + ", lh: " + lh + ", bw: " + bitmap.getWidth() + ", bh: " + bitmap.getHeight() + "tw: " + size[0] + ", th: " + size[1]);

    }

    /**
     * Fetches the category's frames, with this activity as the listener, so the result arrives in
     * onSucceded or onFail.
     */
    private void requestGetFrame() {
        layoutSwitcher.switchToLoadingMode();
        CaseService.getFrameOfCategory(cate.id, this);
    }

    @Override
    public void onSucceded(List<FrameModel> data) {
        onGetFrame(data);
    }

    /**
     * The list is emptied and refilled in place rather than reassigned, so frameModels keeps its
     * instance for the frame tab.
     */
    private void onGetFrame(List<FrameModel> data) {
        layoutSwitcher.switchToDataMode();
        frameModels.clear();
        frameModels.addAll(data);
    }

    /**
     * A failed frame request shows the error view, whose retry reloads the background and then
     * requests the frames again.
     */
    @Override
    public void onFail(String message) {
        layoutSwitcher.switchToErrorMode(message);
    }

    interface ConfirmListener {
        void onOk();

        void onCancle();
    }

    /**
     * At most one confirmation is open at a time: any earlier dialog is dismissed before the new
     * one is built. Dismissing without a button, for example with back or an outside tap, counts
     * as cancel.
     */
    private void showConfirm(String title, String mess, String okTit, String noTit, final ConfirmListener listener) {
        if (dialog != null) {
            dialog.dismiss();
        }

        // Set once a button was pressed, so the dismiss that follows does not cancel again
        final boolean[] answered = {false};

        dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(mess)
                .setPositiveButton(okTit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        if (listener != null) {
                            listener.onOk();
                        }
                    }

                })
                .setNegativeButton(noTit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        if (listener != null) {
                            listener.onCancle();
                        }
                    }
                })
                .create();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!answered[0] && listener != null) {
                    listener.onCancle();
                }
            }
        });
        dialog.show();

    }

    private int initialX, initialY;
    private float initialTouchX, initialTouchY;
    boolean ableDrag=true;
    /**
     * Drags a view by changing its RelativeLayout margins from where the touch began, using raw
     * screen coordinates. For example, a start margin of 50 and a touch at raw x 300 that moves to
     * 340 give a left margin of 90. The view's layout params must be RelativeLayout.LayoutParams.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) v.getLayoutParams();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                initialX = parms.leftMargin;
                initialY = parms.topMargin;
                initialTouchX = ev.getRawX();
                initialTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                DebugLog.e("---> up");
                ableDrag=true;
                if(v instanceof TouchImageView){
                    ((TouchImageView) v).hasTouched=true;
                }
                break;
            // A second finger stops dragging until the gesture ends, and returning false here
            // leaves that event to other handlers.
            case MotionEvent.ACTION_POINTER_DOWN:

                DebugLog.e("---->>>> two finger????");
                ableDrag=false;
                return false;

            case MotionEvent.ACTION_MOVE:
                if(ableDrag){

                    DebugLog.e("---- "+initialX +", "+ initialTouchX +", "+ev.getRawX());
                    parms.leftMargin = initialX + (int) (ev.getRawX() - initialTouchX);
                    parms.topMargin = initialY + (int) (ev.getRawY() - initialTouchY);
                    v.setLayoutParams(parms);
                    DebugLog.e("--->>> "+parms.leftMargin+", "+parms.topMargin+", "+layoutFrame.getPaddingLeft()+", "+layoutEditor.getPaddingTop());
                }
                break;
        }

        return true;

    }

    /**
     * Reports every move gesture as handled without changing anything.
     */
    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return true;
        }
    }

    /**
     * Reports every rotate gesture as handled without changing anything.
     */
    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            return true;
        }
    }

}
