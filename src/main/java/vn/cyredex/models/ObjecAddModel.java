package vn.cyredex.models;

import com.jcmore2.collage.CardView;

/**
 * A layer added to the editor: its card and whether it is a text layer (else a photo).
 */
public class ObjecAddModel {
    private final CardView view;
    private final boolean isText;

    public ObjecAddModel(CardView view, boolean isText) {
        this.view = view;
        this.isText = isText;
    }

    public CardView getView() {
        return view;
    }

    public boolean isText() {
        return isText;
    }
}
