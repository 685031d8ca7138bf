// Stand-in for the collage library (com.jcmore2.collage): small own code written from its
// callers, not the real library. A card is a plain image that a CollageView holds.
package com.jcmore2.collage;

import android.content.Context;
import android.widget.ImageView;

public class CardView extends ImageView {
    public CardView(Context context) {
        super(context);
    }
}
