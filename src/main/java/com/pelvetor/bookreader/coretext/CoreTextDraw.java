/*
 * Renders typeset lines onto a canvas in list order by letting each line draw itself, with one
 * Paint reused for every line and every call.
 */
package com.pelvetor.bookreader.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class CoreTextDraw {

    CoreText mCoreText;
    Paint mPaint;

    public CoreTextDraw(CoreText coreText) {
        mCoreText = coreText;
        mPaint = new Paint();
    }

    public void drawLines(ArrayList<DocinLine> docinLines, Canvas canvas) {
        for (DocinLine drawLine : docinLines) {
            drawLine.draw(canvas, mPaint);

        }
    }
}
