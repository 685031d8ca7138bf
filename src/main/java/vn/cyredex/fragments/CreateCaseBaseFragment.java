/*
 * Hosts a horizontal strip of photos backed by one list of path strings, which subclasses
 * configure through getAdapter and the setters. Tapping the add button opens a four-item dialog
 * that starts the camera, the system gallery or PhotoPickerActivity for a result. onActivityResult
 * turns each returned path into a stored entry via onAddPhoto, which runs it through
 * Utils.getMediaLink. setShowAddPhoto only takes effect if called before onViewCreated, and the
 * third dialog item reads the category given to setCategory. The camera's target Uri is carried
 * across recreation through the saved-state bundle.
 */
package vn.cyredex.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.cyredex.PhotoPickerActivity;
import vn.cyredex.R;
import vn.cyredex.adaps.CreateCaseAdapter;
import vn.cyredex.models.DeviceSelectorModel;
import vn.cyredex.utils.DebugLog;
import vn.cyredex.utils.Utils;

public class CreateCaseBaseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes that onActivityResult matches to tell which of the three sources returned the
     * photo.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_PICK_BG = 111;
    private RecyclerView recyclerView;
    private ImageView imgAdd;
    private CreateCaseAdapter adapter;
    /**
     * Shared with the adapter by reference, so the strip updates by mutating this list and calling
     * notifyDataSetChanged; updateData clears and refills it for that reason instead of assigning
     * a new list.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * File Uri the camera was told to write to; set when the camera option is chosen and read back
     * when REQUEST_CAMERA returns.
     */
    private Uri imageUri;
    private DeviceSelectorModel deviceSelectorModel;
    /**
     * Read once in init, so it must be set before onViewCreated to change the add button's
     * visibility.
     */
    private boolean showAddPhoto;

    public CreateCaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_case_fragment_base, container, false);
    }

    @Override
    public void onDestroyView() {
        // The adapter is only assigned in init, hence the null check before releasing it.
        if(adapter != null) {
            adapter.onRelease();
        }
        super.onDestroyView();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState so a capture that finishes after
        // recreation can still be found.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        init(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's file has to outlive this fragment, in case the process is killed meanwhile.
        outState.putParcelable("imageUri", imageUri);
    }

    private void init(View view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = view.findViewById(R.id.rv);
        imgAdd = view.findViewById(R.id.img_add);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives photoPaths itself, which is what lets onAddPhoto and updateData
        // drive it.
        adapter = new CreateCaseAdapter(photoPaths);
        recyclerView.setAdapter(adapter);

        imgAdd.setOnClickListener(this);

        imgAdd.setVisibility(showAddPhoto ? View.VISIBLE : View.GONE);
    }

    /**
     * Bitmaps go to the adapter separately from the path list; the adapter exists only after
     * onViewCreated.
     */
    public void setData(List<Bitmap> list) {
        adapter.setData(list);
    }

    @Override public void onClick(View v) {
        if(v.getId() == R.id.img_add) {
            onAddPhotoClicked();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.e("---->><<<");
        // Cancelled or failed results are ignored for all three sources.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera writes to the file chosen in selectImage, so the path comes from
                // imageUri rather than from the result intent.
                String path = imageUri.getPath();
                DebugLog.d("IMAGE: " + path);
                onAddPhoto(path);
            } else if (requestCode == REQUEST_GALLERY) {
                Uri selectedImageUri = data.getData();
                // The gallery returns a content Uri, resolved to a file path through the
                // MediaStore DATA column.
                String selectedImagePath = getPath(selectedImageUri, getActivity());
                DebugLog.d("GALLERY PATH: " + selectedImagePath);
                onAddPhoto(selectedImagePath);
            }else if(requestCode == REQUEST_PICK_BG) {
                // The picker returns its choices as a string list under PICK_PHOTO_DATA; each is
                // appended in order.
                ArrayList<String> paths = data.getStringArrayListExtra(PhotoPickerActivity.PICK_PHOTO_DATA);
                if(paths != null) {
                    for(String p : paths) {
                        onAddPhoto(p);
                    }
                }else{
                    DebugLog.e("---- DATA NULL");
                }

            }
        }
    }

    /**
     * Paths are not checked for duplicates, so picking the same photo twice adds it twice.
     */
    private void onAddPhoto(String path) {
        photoPaths.add(Utils.getMediaLink(path));
        adapter.notifyDataSetChanged();

        DebugLog.d("size: " + photoPaths.size() + ", adap count: " + adapter.getItemCount());
    }

    public void updateData(List<String> paths) {
        photoPaths.clear();
        photoPaths.addAll(paths);
        adapter.notifyDataSetChanged();
    }

    /**
     * Queries only the DATA column for the Uri and returns the value from the first row.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void onAddPhotoClicked() {
        selectImage();
    }

    public void setShowAddPhoto(boolean value) {
        showAddPhoto = value;
    }

    private void selectImage() {
        // Index 0 starts the camera, 1 the gallery, 2 the photo picker, and 3 only closes the
        // dialog.
        final CharSequence[] items = {"Chụp hình", "Chọn từ thư viện", "Từ ICase", "Thoát"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Thêm hình");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A fixed file name in the external storage root, so each capture overwrites
                    // the previous one.
                    File f = new File(Environment.getExternalStorageDirectory(),
                            "temp.jpg");
                    imageUri = Uri.fromFile(f);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(f));
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (item == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),
                            REQUEST_GALLERY);
                }

                // Every option except the third dismisses the dialog explicitly; the third passes
                // the category id, so setCategory must have been called first.
                if(item == 2) {
                    Intent mIntent = new Intent(getActivity(), PhotoPickerActivity.class);
                    mIntent.putExtra("cate_id", deviceSelectorModel.id);
                    startActivityForResult(mIntent, REQUEST_PICK_BG);
                }else{
                    dialog.dismiss();
                }

            }
        });
        builder.show();
    }

    /**
     * Same append loop as the picker branch of onActivityResult, for callers that receive the list
     * some other way; a null list is ignored.
     */
    public void addPhotoFromSelectedBG(ArrayList<String> data) {
        if(data == null) return;

        for(String p : data) {
            onAddPhoto(p);
        }
    }

    public void setCategory(DeviceSelectorModel deviceSelectorModel) {
        this.deviceSelectorModel = deviceSelectorModel;
    }
}
