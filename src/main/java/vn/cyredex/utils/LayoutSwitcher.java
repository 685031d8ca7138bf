/*
 * Finds the three views once in the constructor, so all three ids must resolve under root. After
 * that, each switch call makes exactly one of them visible and sets the other two to GONE.
 * Switching to error mode writes the message first, then shows the view.
 */
package vn.cyredex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one of the content, error and loading views found under root. The error view shows the
 * message in its first TextView, and a tap on it calls the retry listener.
 */
public class LayoutSwitcher {
    private View content, error, loading;

    public LayoutSwitcher(View root, int contentId, int errorId, int loadingId, final RetryButtonListener listener, int mode) {
        content = root.findViewById(contentId);
        error = root.findViewById(errorId);
        loading = root.findViewById(loadingId);
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, a tap on the error view does nothing.
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
    }

    public void switchToLoadingMode() {
        show(loading);
    }

    public void switchToDataMode() {
        show(content);
    }

    public void switchToErrorMode(String message) {
        TextView text = findText(error);
        // If there is no TextView under the error view, the message is dropped but the view is
        // still shown.
        if (text != null) {
            text.setText(message);
        }
        show(error);
    }

    private void show(View view) {
        content.setVisibility(view == content ? View.VISIBLE : View.GONE);
        error.setVisibility(view == error ? View.VISIBLE : View.GONE);
        loading.setVisibility(view == loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Searches depth-first in child order: returns the view itself if it is a TextView, otherwise
     * the first TextView found under it, otherwise null.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public interface RetryButtonListener {
        void onRetry();
    }
}
