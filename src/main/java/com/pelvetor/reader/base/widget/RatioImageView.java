package com.pelvetor.reader.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a Plus VIP privilege card (layout_plus_vip_card_pager_item); the layout sets no
 * ratio, so it measures like a plain ImageView.
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
