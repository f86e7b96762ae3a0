package com.pelvetor.mupdf;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for the MuPDF library's page image view: an ImageView that hides what lies behind it. */
public class OpaqueImageView extends ImageView {

    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
