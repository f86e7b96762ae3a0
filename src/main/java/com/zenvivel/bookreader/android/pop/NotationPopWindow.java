/*
 * Places a text popup beside a point in the root view. The half of the view the point falls in
 * picks top or bottom and left or right gravity, and the point becomes an offset from that edge.
 * NotationPopView is told which side was chosen.
 */
package com.zenvivel.bookreader.android.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;

public class NotationPopWindow extends BookPopWindow {

    TextView contentTv;
    NotationPopView notationPop;

    public NotationPopWindow(Context context, View rootView) {
        super(context, R.layout.show_notation_pop, rootView);

        contentTv = (TextView) popView.findViewById(R.id.tv_notation);
        notationPop = (NotationPopView) popView.findViewById(R.id.notationPopView);
    }

    @Override
    public void show(int x, int y, int gravity) {
        // ignores the arguments and shows at the bottom
        super.show(0, 0, Gravity.BOTTOM);
    }

    public void show(int x, int y, String text) {
        contentTv.setText(text);

        int bookH = rootView.getHeight();
        int bookW = rootView.getWidth();

        int[] location = new int[2];
        rootView.getLocationInWindow(location);

        int gravity;
        // In the upper half, y gains the view's window y so the offset is window-relative. In the
        // lower half, a height of 2000 and a y of 1500 give a bottom offset of 500.
        if (y < bookH / 2) {
            gravity = Gravity.TOP;
            y = y + location[1];
            notationPop.setShowAllowAtTop(true);
        } else {
            gravity = Gravity.BOTTOM;
            y = bookH - y;
            notationPop.setShowAllowAtTop(false);
        }
        if (x < bookW / 2) {
            gravity = gravity | Gravity.LEFT;
            x = x - 40;
            notationPop.setShowAllowAtLeft(true);
        } else {
            // RIGHT gravity counts x from the right edge: a width of 1000 and an x of 700 give
            // 250.
            gravity = gravity | Gravity.RIGHT;
            x = bookW - x - 50;
            notationPop.setShowAllowAtLeft(false);
        }

        super.show(x, y, gravity);
    }
}
