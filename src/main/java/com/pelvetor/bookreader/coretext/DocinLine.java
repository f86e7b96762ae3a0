/*
 * Represents one laid-out line of text: an ordered list of BaseString runs, the location range
 * they cover, a top position y plus top margin MTop, and a line height. draw does one of two
 * things. On a trial-read end page it paints a fixed "to be continued" notice and a buy button,
 * and records the button's hit areas in buyRect and rect. Otherwise it first recomputes run x
 * positions for centered or right-aligned text, then draws each run at y+MTop. getRect,
 * setLocationXYStart and setLocationXYEnd turn document locations into screen coordinates by
 * finding the run whose own range contains them.
 */
package com.pelvetor.bookreader.coretext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.css.ColorParser;
import com.pelvetor.bookreader.book.css.TextAlign;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;

public class DocinLine {
	/** 每行所对应的位置区间 */
	public DocinPageRange mDocinPageRange=new DocinPageRange();
	/** 每行的坐标属性字符串 */
	public AttributeString mAttributeString=new AttributeString();
	/** 每行的行高*/
	public float lineHeight=0.0f;
	
	/**
	 * y+MTop 为baseline在屏幕上的位置
	 */
	
	public float h;
	public float w;
	/** 每行的左坐标 */
	public float x;
	/** 每行的顶部坐标 */
	public float y;
	public DocinLayoutConfig config;
	/** 每行行顶垂直边距 */
	public float MTop = 0.0f;
	/** 每行行底垂直边距 */
	public float MBottom = 0.0f;
	/** 每行是否是段尾 */
	public boolean isParagraphEnd = false;
	
	/**
	 * 试读结束页，绘制购买提示
	 */
	public boolean isTestRead = false;
	/**
	 * Only assigned inside draw when isTestRead is true, so it stays null until such a page has
	 * been drawn once.
	 */
	public Rect buyRect = null;
	
	/**
	 * Touch target: buyRect grown by TOUCH_RECT pixels on every side, so taps slightly outside the
	 * drawn button still land.
	 */
	public Rect rect = null;
	private int TOUCH_RECT = 20;
	
	public void draw(Canvas c, Paint mPaint) {
		if(isTestRead) {
			Paint paint24 = new Paint();
			paint24.setFakeBoldText(true);
			paint24.setTextSize(48.0f);
			paint24.setAntiAlias(true);
			paint24.setColor(ReaderProfile.getInstance().getCurrentTextColor());
			String  del= "未完待续";
			float titleWidth = paint24.measureText(del, 0, del.length());
			// x centers the title between 0 and the draw rect's right edge, e.g. right=1080 and
			// titleWidth=192 give x=444; the baseline sits 50 px above half the bottom.
			c.drawText(del, (config.getDrawRect().right-titleWidth)/2, config.getDrawRect().bottom/2-50, paint24);
			
			paint24 = new Paint();
			paint24.setTextSize(32.0f);
			paint24.setAntiAlias(true);
			paint24.setColor(ReaderProfile.getInstance().getCurrentTextColor());
			del = "购买完整版，后面的内容更精彩……";
			float width = paint24.measureText(del, 0, del.length()-2);
			c.drawText(del, (config.getDrawRect().right-width)/2, config.getDrawRect().bottom/2, paint24);
			
			// 购买按钮的位置以标题宽度为准
			buyRect = new Rect(((int)(config.getDrawRect().right-titleWidth)/2)-20, (config.getDrawRect().bottom/2)+60-5, ((int)(config.getDrawRect().right+titleWidth)/2)+20, (config.getDrawRect().bottom/2)+110+5);
			rect = new Rect(buyRect.left-TOUCH_RECT, buyRect.top-TOUCH_RECT, buyRect.right+TOUCH_RECT, buyRect.bottom+TOUCH_RECT);
			Paint mPaint2 = new Paint();
			mPaint2.setColor(ColorParser.parseColor("lightskyblue"));
			RectF rectF = new RectF(buyRect);
			c.drawRoundRect(rectF, 4, 4, mPaint2);
			
			del = "购买";
			paint24 = new Paint();
			paint24.setTextSize(32.0f);
			paint24.setAntiAlias(true);
			paint24.setColor(Color.WHITE);
			width = paint24.measureText(del, 0, del.length());
			// The baseline at bottom/2+98 falls inside the button's +55..+115 band, so the label
			// is drawn over the rounded rectangle painted just before.
			c.drawText(del, (config.getDrawRect().right-width)/2, config.getDrawRect().bottom/2+98, paint24);
			
		} else {
            // Must run before the loop, because it rewrites mStartX on centered or right-aligned
            // runs; left-aligned runs keep the mStartX they already had.
            processBaseStringX();
        	for(BaseString baseString:mAttributeString.baseStrings) {
        		baseString.draw(c,y+MTop, mPaint);
        	}
		}
	}
	
	public int length() {
		int length=0;
		for(BaseString baseString:mAttributeString.baseStrings) {
			length+=baseString.length();
		}
		return length;
	}
	
	/** 计算每个basestring的正确水平坐标 */
	private void processBaseStringX() {
        // An empty line has no runs, so nothing is repositioned.
        if (mAttributeString.baseStrings.size() != 0) {
            MM.debugAsset(config);
        	float width=0;
        	for(BaseString baseString:mAttributeString.baseStrings) {
        		width+=baseString.width;
        	}
        	// The alignment of the whole line is taken from the first run's paragraph style only.
        	if (mAttributeString.baseStrings.get(0).mCssHtmlElement.mParagraphStyle.mTextAlign==TextAlign.CENTER) {
        		/*
        		 * 得到左边空出来的空间
        		 */
        		float space=(config.getDrawRect().width()-width-mAttributeString.baseStrings.get(0).mCssHtmlElement.mMarginAndPadding.getWidth())/2;
        		float nowLeft=config.getDrawRect().left+space+mAttributeString.baseStrings.get(0).mCssHtmlElement.mMarginAndPadding.getLeft();
        		float nowlStranslate=0;
        		// Each run starts where the previous one ended, so mStartX advances by the
        		// previous run's width (first run gets nowLeft+0).
        		for(BaseString baseString:mAttributeString.baseStrings) {
                	baseString.mStartX=nowLeft+nowlStranslate;
                	nowLeft=baseString.mStartX;
                	nowlStranslate=baseString.width;
                }
        	}else if (mAttributeString.baseStrings.get(0).mCssHtmlElement.mParagraphStyle.mTextAlign==TextAlign.RIGHT) {
        		/*
        		 * 得到左边空出来的空间
        		 */
        		float space=config.getDrawRect().width()-width-mAttributeString.baseStrings.get(0).mCssHtmlElement.mMarginAndPadding.getWidth();
        		float nowLeft=config.getDrawRect().left+space+mAttributeString.baseStrings.get(0).mCssHtmlElement.mMarginAndPadding.getLeft();
        		float nowlStranslate=0;
        		for(BaseString baseString:mAttributeString.baseStrings) {
                	baseString.mStartX=nowLeft+nowlStranslate;
                	nowLeft=baseString.mStartX;
                	nowlStranslate=baseString.width;
                }
			}
		}
	}

	@Override
	public DocinLine clone() {
		DocinLine newDocinLine=new DocinLine();
		newDocinLine.lineHeight=lineHeight;
		newDocinLine.mAttributeString=mAttributeString.clone();
		newDocinLine.h=h;
		newDocinLine.w=w;
		newDocinLine.x=x;
		newDocinLine.y=y;
		newDocinLine.config=config;
		newDocinLine.MTop=MTop;
		newDocinLine.MBottom=MBottom;
		newDocinLine.isParagraphEnd = isParagraphEnd;
		
		newDocinLine.mDocinPageRange=mDocinPageRange.clone();
		return newDocinLine;
	}
	
	/**
	 * Coordinates, margins and config are left as they are; only content, range and height are
	 * reset.
	 */
	public void clear() {
		mAttributeString.clear();
		mDocinPageRange.clear();
		lineHeight=0.f;
	}
	
	@Override
	public String toString() {
		return mAttributeString.toString();
	}

	public void release() {
		mAttributeString.release();
	}
	
	/**
	 * 得到行的Top位置
	 * @return
	 */
	public float getTop() {
		return y+MTop;
	}
	/**
	 * 得到行的Bottom位置
	 * @return
	 */
	public float getBottom() {
		// MBottom is not added, so the bottom is the top plus the line height.
		return y+MTop+lineHeight;
	}
	
	/**
	 * 得到所给位置区间的位置框
	 * @param pageRange
	 * @return 该行的位置框，不相交或该行为空时为null
	 */
	public Rect getRect(DocinPageRange pageRange) {
		float left=0,right=0;
		float top=getTop();
		float bottom=getBottom();
		
		// Returns null when the requested range does not overlap this line's range or the line has
		// no runs.
		if(pageRange.hasSame(mDocinPageRange) && mAttributeString.baseStrings.size()!=0) {
			//计算left
			/*
			 * 如果传进参数的pagerange的起始location早于mDocinPageRange的起始location
			 * 则起始框为该行的起始框
			 * 否则计算传进参数的起始框
			 */
			if(pageRange.mStartLocation.isBefore(mDocinPageRange.mStartLocation)) {
				// The selection began before this line, so it starts at the first run's left edge.
				left=mAttributeString.baseStrings.get(0).mStartX;
			}else {
				// If no run contains the start location, left stays 0.
				for(BaseString baseString:mAttributeString.baseStrings) {
					if (baseString.mDocinPageRange.isLocationInPageRange(pageRange.mStartLocation)) {
						left=baseString.getXFromLocationStart(pageRange.mStartLocation);
						break;
					}
				}
			}
			//计算right
			/*
			 * 与起始框同理
			 */
			if(pageRange.mStopLocation.isBefore(mDocinPageRange.mStopLocation)) {
				for(BaseString baseString:mAttributeString.baseStrings) {
					if (baseString.mDocinPageRange.isLocationInPageRange(pageRange.mStopLocation)) {
						right=baseString.getXFromLocationStart(pageRange.mStopLocation);
						break;
					}
				}
			}else {
				right=mAttributeString.baseStrings.get(mAttributeString.baseStrings.size()-1).getRight();
			}
		}
		else {
			return null;
		}
		// The float edges are truncated toward zero by the int casts.
		Rect rect=new Rect((int)left,(int)top,(int)right,(int)bottom);
		return rect;
	}
	
	/**
	 * 在此行中设置DocinLocation的X和Y
	 */
	public void setLocationXYStart(DocinLocation location) {
		// Y is always this line's bottom; X falls back to the draw rect's left edge and is
		// replaced by the last run whose range contains the location, because the loop does not
		// break.
		if(mDocinPageRange.isLocationInPageRange(location)) {
			location.positionY=getBottom();
			location.positionX=config.getDrawRect().left;
			if(mAttributeString.baseStrings.size()!=0) {
				for(BaseString baseString:mAttributeString.baseStrings) {
					if (baseString.mDocinPageRange.isLocationInPageRange(location)) {
						location.positionX=baseString.getXFromLocationStart(location);
					}
				}
			}
		}
	}
	
	/**
	 * 在此行中设置DocinLocation的X和Y
	 */
	public void setLocationXYEnd(DocinLocation location) {
		// Same lookup as setLocationXYStart, but the x comes from getXFromLocationEnd, the end
		// side of the character.
		if(mDocinPageRange.isLocationInPageRange(location)) {
			location.positionY=getBottom();
			location.positionX=config.getDrawRect().left;
			if(mAttributeString.baseStrings.size()!=0) {
				for(BaseString baseString:mAttributeString.baseStrings) {
					if (baseString.mDocinPageRange.isLocationInPageRange(location)) {
						location.positionX=baseString.getXFromLocationEnd(location);
					}
				}
			}
		}
	}
}
