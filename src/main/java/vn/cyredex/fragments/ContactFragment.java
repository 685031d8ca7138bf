/*
 * The account row opens the profile screen. A click on the contact row first fetches the store's
 * content, then opens the contact screen with the phone it returns. If the fetch fails, the screen
 * opens with a null phone, so it opens either way.
 */
package vn.cyredex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import vn.cyredex.R;
import vn.cyredex.UserContactActivity;
import vn.cyredex.UserProfileActivity;
import vn.cyredex.models.ContentModel;
import vn.cyredex.utils.ResultListener;
import vn.cyredex.utils.network.CaseService;

/**
 * The contact tab: a row for the account and a row for the store's contact phone.
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener, ResultListener<ContentModel> {

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_fragment, container, false);
        view.findViewById(R.id.layout_account).setOnClickListener(this);
        view.findViewById(R.id.layout_contact).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_account) {
            startActivity(new Intent(getActivity(), UserProfileActivity.class));
        } else {
            CaseService.getContent(this);
        }
    }

    @Override
    public void onSucceded(ContentModel content) {
        showContact(content.phone);
    }

    @Override
    public void onFail(String message) {
        showContact(null);
    }

    private void showContact(String phone) {
        // The answer can arrive after the fragment has left its activity; in that case nothing is
        // started.
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), UserContactActivity.class).putExtra("phone", phone));
        }
    }
}
