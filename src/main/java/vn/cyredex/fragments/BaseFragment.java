/*
 * Common base for the app's fragments; it adds nothing to Fragment.
 */
package vn.cyredex.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
