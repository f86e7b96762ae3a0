/*
 * Base for full-screen popups whose content a subclass supplies and which slide up from the bottom
 * when shown. The constructor calls getView, installs the result over a translucent backdrop, then
 * calls setViews. Both calls run before the subclass constructor body and its field initializers,
 * so getView can rely only on context, which is set first. A touch released above the
 * pop_gift_view panel dismisses the window.
 */
package com.pelvetor.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvetor.R;

public abstract class DocinPopwindow extends PopupWindow implements View.OnClickListener {
    public Context context;
    private View view;

    public DocinPopwindow(Context context) {
        super(context);
        this.context = context;
        view = getView();
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x43000000);
        this.setBackgroundDrawable(dw);
        view.setOnTouchListener(new View.OnTouchListener() {

            // Dismiss when a touch is released above the content panel.
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The layout must contain pop_gift_view. getTop is relative to the panel's parent,
                // so it matches the touch's y only when that parent is the content root.
                int top = view.findViewById(R.id.pop_gift_view).getTop();
                int y = (int) arg1.getY();
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, not only the ones that
                // dismiss.
                return true;
            }
        });
        setViews();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The view is measured with no size limit to get its full height. It starts that far down
        // and is animated by minus that height, moving from, say, 600 px below back to 0.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = view.getMeasuredHeight();
        view.setTranslationY(height);
        view.animate().translationYBy(-height).start();
    }

    public abstract View getView();

    public abstract void setViews();
}
