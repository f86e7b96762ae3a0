/*
 * Draws one frame of a page-turn animation onto a canvas from two page bitmaps and the current
 * drag offsets. All three renderers take the same inputs: intervalX is the horizontal offset of
 * the moving page, intervalY the vertical offset at which pages are drawn (a shadow band is drawn
 * above it when non-zero), clipX and clipY the view size, and the sign of mDirection picks which
 * bitmap moves. FullCurlRenderer folds the page and shows a mirrored, dimmed back side;
 * SideCurlRenderer slides one page over the other; BottomCurlRenderer moves both pages side by
 * side. Each renderer builds its shadow drawables once and only changes their bounds on each draw
 * call.
 */
package app.gesture2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;

public interface PageCurlRenderer {
    /**
     * Two stops shared by every shadow drawable below; each GradientDrawable's orientation decides
     * which edge gets the first stop.
     */
    int[] GRADIENT_COLORS = new int[]{0xb0333333, 0x00333333};

    /**
     * 翻页效果绘制操作
     *
     * @param _ReaderWindow 绘制用的画布
     * @param intervalX     翻页界面的Left
     * @param intervalY     翻页界面的top
     * @param clipX         屏幕宽
     * @param clipY         屏幕高
     * @param mDirection    左或右翻页方向
     * @param _BottomHeight 未使用
     * @param _Current      页面位图
     * @param _Next         相邻页面位图
     */
    void draw(Canvas _ReaderWindow, int intervalX, int intervalY, int clipX, int clipY, int mDirection,
              int _BottomHeight, Bitmap _Current, Bitmap _Next);

    /**
     * 折页翻页效果，中线处绘制页面背面的镜像
     */
    class FullCurlRenderer implements PageCurlRenderer {

        public GradientDrawable leftShadow; // 左侧阴影层
        public GradientDrawable rightShadow; // 右侧阴影层
        public GradientDrawable bottomShadow; // 底层阴影层
        public ColorMatrixColorFilter dimFilter; // 颜色缩放0.6并加80.8，使背面呈浅灰

        /**
         * RIGHT_LEFT puts the first stop at the right end of leftShadow, which sits just left of
         * the fold; rightShadow mirrors it, and bottomShadow starts at the bottom edge.
         */
        public FullCurlRenderer() {
            leftShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, GRADIENT_COLORS);
            leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, GRADIENT_COLORS);
            rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
            bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

            // 创建 ColorMatrix
            ColorMatrix matrix = new ColorMatrix();
            // Each output channel is 0.6 * input + 80.8 and alpha passes through, so a channel of
            // 0 becomes about 81 and 255 about 234, squeezing the back side into a narrow band.
            matrix.set(new float[]{
                    0.6f, 0, 0, 0, 80.8f, // R
                    0, 0.6f, 0, 0, 80.8f, // G
                    0, 0, 0.6f, 0, 80.8f, // B
                    0, 0, 0, 1, 0         // A
            });

            dimFilter = new ColorMatrixColorFilter(matrix);
        }

        @Override
        public void draw(Canvas _ReaderWindow, int intervalX, int intervalY, int clipX, int clipY, int mDirection,
                         int _BottomHeight, Bitmap _Current, Bitmap _Next) {
            final Paint mPaint = new Paint();
            // Fold line, halfway between the moving edge and the right edge of the view; e.g.
            // intervalX = 400, clipX = 1080 gives 400 + 340 = 740.
            int hSplit = intervalX + (clipX - intervalX) / 2;

            // Positive direction: _Next is the full background, the strip from intervalX to hSplit
            // shows the folded back, and _Current stays visible only right of hSplit.
            if (mDirection > 0) {
                if (_Next != null && !_Next.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Next, 0, intervalY, mPaint);
                }
                // The strip is first filled with a flat colour, then the mirrored bitmap is drawn
                // over it inside the same clip.
                if (intervalX != 0) {
                    Rect mLB = new Rect(intervalX, 0, hSplit, clipY);
                    Paint mHClipPaint = new Paint();
                    mHClipPaint.setColor(0xffdacab0);
                    _ReaderWindow.drawRect(mLB, mHClipPaint);
                    Paint reflectionPaint = new Paint();
                    reflectionPaint.setColorFilter(dimFilter);
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1, 1); // X轴翻转
                    if (_Next != null && !_Next.isRecycled()) {
                        // Mirror then shift: bitmap column x lands at width + intervalX - x, so
                        // screen column intervalX + d shows column width - d, i.e. the right edge
                        // of _Next reversed.
                        matrix.postTranslate(_Next.getWidth() + intervalX, 0);

                        // save/restore keep the strip clip to this one draw; without restore the
                        // later _Current draw would be clipped to the strip as well.
                        _ReaderWindow.save();
                        _ReaderWindow.clipRect(mLB);
                        _ReaderWindow.drawBitmap(_Next, matrix, reflectionPaint);
                        _ReaderWindow.restore();
                    }
                }
                if (intervalX != 0) {
                    leftShadow.setBounds(hSplit - 20, 0, hSplit, clipY);
                    leftShadow.draw(_ReaderWindow);
                }
                // INTERSECT with this rectangle keeps _Current off everything left of hSplit, so
                // the layers drawn before stay visible there.
                Path mPath = new Path();
                mPath.addRect(new RectF(hSplit, 0, clipX, clipY), Path.Direction.CW);
                if (_Current != null && !_Current.isRecycled()) {
                    _ReaderWindow.save();
                    _ReaderWindow.clipPath(mPath, Region.Op.INTERSECT);
                    _ReaderWindow.drawBitmap(_Current, 0, intervalY, mPaint);
                    _ReaderWindow.restore();
                }

                if (intervalX != 0) {
                    // Drawn last so that no page bitmap covers the shadow.
                    rightShadow.setBounds(hSplit, 0, hSplit + 20, clipY);
                    rightShadow.draw(_ReaderWindow);
                }
            } else {
                // Non-positive direction: _Current is the background and the fold runs from the
                // right instead.
                if (_Current != null && !_Current.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Current, 0, intervalY, mPaint);
                }
                // clipL is the moving edge and nextWidth the left edge of the back strip, which is
                // -intervalX wide; e.g. clipX = 1080, intervalX = -300 gives clipL = 780,
                // nextWidth = 480, a 300 px strip.
                int clipL = intervalX + clipX;
                int nextWidth = 2 * intervalX + clipX;
                Rect mLB = new Rect(nextWidth, 0, clipL, clipY);
                Paint mHClipPaint = new Paint();
                mHClipPaint.setColor(0xffdacab0);
                _ReaderWindow.drawRect(mLB, mHClipPaint);

                Paint reflectionPaint = new Paint();
                reflectionPaint.setColorFilter(dimFilter);
                Matrix matrix = new Matrix();
                matrix.preScale(-1, 1); // X轴翻转
                // Bitmap column x maps to width + nextWidth - x; with width 1080 and nextWidth
                // 480, column 1080 lands at 480 and column 780 at 780, so the strip shows the
                // right edge of _Current mirrored.
                matrix.postTranslate(_Current.getWidth() + nextWidth, 0);

                _ReaderWindow.save();
                _ReaderWindow.clipRect(mLB);
                if (!_Current.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Current, matrix, reflectionPaint);
                }
                _ReaderWindow.restore();

                if (intervalX != 0) {
                    leftShadow.setBounds(clipL - 20, 0, clipL, clipY);
                    leftShadow.draw(_ReaderWindow);
                }

                Path mPath = new Path();
                // _Next is revealed only right of the moving edge, e.g. from 780 to 1080 in the
                // example above.
                mPath.addRect(new RectF(clipL, 0, clipX, clipY), Path.Direction.CW);

                if (_Next != null && !_Next.isRecycled()) {
                    _ReaderWindow.save();
                    _ReaderWindow.clipPath(mPath, Region.Op.INTERSECT);

                    if (!_Next.isRecycled()) {
                        _ReaderWindow.drawBitmap(_Next, 0, intervalY, mPaint);
                    }
                    _ReaderWindow.restore();
                }
                if (intervalX != 0) {
                    rightShadow.setBounds(clipL, 0, clipL + 20, clipY);
                    rightShadow.draw(_ReaderWindow);
                }
            }

            // Draw bottom shadows
            if (intervalY != 0) {
                // A 15 px band directly above intervalY, spanning the full width.
                bottomShadow.setBounds(0, intervalY - 15, clipX, intervalY);
                bottomShadow.draw(_ReaderWindow);
            }
        }
    }

    /**
     * Slides one page over the other with no fold; only a 15 px edge shadow and the bottom band
     * are added.
     */
    class SideCurlRenderer implements PageCurlRenderer {

        public GradientDrawable leftShadow; // 左侧阴影层
        public GradientDrawable bottomShadow; // 底层阴影层

        public SideCurlRenderer() {
            // One edge drawable is enough: in both directions the shadow sits right of the moving
            // page's right edge, with the first stop at its left end.
            leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, GRADIENT_COLORS);
            leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
            bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        }

        @Override
        public void draw(Canvas _ReaderWindow, int intervalX, int intervalY, int clipX, int clipY, int mDirection,
                         int _BottomHeight, Bitmap _Current, Bitmap _Next) {
            // Positive direction: _Current stays still and _Next slides in from the left with its
            // right edge at intervalX; e.g. intervalX = 300, clipX = 1080 draws _Next from -780 to
            // 300.
            if (mDirection > 0) {
                _ReaderWindow.drawBitmap(_Current, 0, intervalY, null);

                if (_Next != null && !_Next.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Next, intervalX - clipX, intervalY, null);
                    if (intervalX != 0) {
                        leftShadow.setBounds(intervalX, intervalY, intervalX + 15, intervalY + clipY);
                        leftShadow.draw(_ReaderWindow);
                    }
                }
            } else {
                // Otherwise _Next is the still background and _Current moves by intervalX, drawn
                // second so it covers _Next.
                if (_Next != null && !_Next.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Next, 0, intervalY, null);
                }
                if (_Current != null && !_Current.isRecycled()) {
                    _ReaderWindow.drawBitmap(_Current, intervalX, intervalY, null);
                }
                if (intervalX != 0) {
                    // intervalX + clipX is _Current's right edge; e.g. intervalX = -200, clipX =
                    // 1080 puts the shadow at 880 to 895.
                    leftShadow.setBounds(intervalX + clipX, intervalY, intervalX + clipX + 15, intervalY + clipY);
                    leftShadow.draw(_ReaderWindow);
                }
            }

            // Draw bottom shadows
            if (intervalY != 0) {
                bottomShadow.setBounds(0, intervalY - 15, clipX, intervalY);
                bottomShadow.draw(_ReaderWindow);
            }
        }
    }
    /**
     * Moves both pages together as one strip, with no overlap and no edge shadow.
     */
    class BottomCurlRenderer implements PageCurlRenderer {

        public GradientDrawable bottomShadow; // 底层阴影层

        public BottomCurlRenderer() {
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
            bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        }

        @Override
        public void draw(Canvas _ReaderWindow, int intervalX, int intervalY, int clipX, int clipY, int mDirection, int _BottomHeight, Bitmap _Current, Bitmap _Next) {
            _ReaderWindow.drawBitmap(_Current, intervalX, intervalY, null);

            // Because of this early return, the bottom shadow is also skipped when _Next cannot be
            // drawn.
            if (_Next == null || _Next.isRecycled()) {
                return;
            }

            // _Next is laid flush against _Current: left of it for a positive direction, right of
            // it otherwise; e.g. intervalX = -200, clipX = 1080 puts _Next at 880.
            if (mDirection > 0) {
                _ReaderWindow.drawBitmap(_Next, intervalX - clipX, intervalY, null);
            } else {
                _ReaderWindow.drawBitmap(_Next, intervalX + clipX, intervalY, null);
            }

            if (intervalY != 0) {
                bottomShadow.setBounds(0, intervalY - 15, clipX, intervalY);
                bottomShadow.draw(_ReaderWindow);
            }
        }
    }
}
