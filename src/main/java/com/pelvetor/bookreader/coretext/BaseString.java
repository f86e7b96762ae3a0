/*
 * A styled text run plus its location range in the book. Layout code sets string, CSS, config and
 * mStartX. draw applies the CSS to the paint, turns \r, \n and \t into zero-width spaces, draws
 * one character at a time and stores each character's right edge in mPosXs; it then underlines
 * links and outlines table cells. Hit testing, caret positions and selection lines all read
 * mPosXs, so they give meaningful results only after draw has run for the current string.
 */
package com.pelvetor.bookreader.coretext;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.pelvetor.bookreader.CBook.CEpub;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.bookreader.book.css.CSSHtmlElement;
import com.pelvetor.bookreader.book.css.ColorParser;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;

import java.util.HashMap;

public class BaseString implements AlignType {
	public CEpub cEpubLib;
	public DocinLink link;
	public String string = "";
	public String basePathString = "";
	public String tagName = "";
	public CSSHtmlElement mCssHtmlElement = new CSSHtmlElement();

	public DocinPageRange mDocinPageRange = new DocinPageRange();

	public String getString() {
		return string;
	}

	public void setString(String string) {
		// Sized to the new string and zero-filled until draw writes real positions.
		this.mPosXs = new float[string.length()];
		this.string = string;
	}

	public void setCssData(HashMap<String, String> cssData) {
		parseCss(cssData);
	}

	public DocinLayoutConfig mConfig;

	public int length() {
		return string.length();
	}

	/**
	 * The CSS element and link are shared rather than copied; the page range is cloned. mPosXs and
	 * cEpubLib are not copied.
	 */
	public BaseString clone() {
		BaseString reString = new BaseString();
		reString.mCssHtmlElement = this.mCssHtmlElement;
		reString.string = string;
		reString.height = this.height;
		reString.tagName = this.tagName;
		reString.link = this.link;
		reString.mStartX = mStartX;
		reString.mConfig = this.mConfig;
		reString.width = this.width;
		reString.basePathString = basePathString;
		reString.mDocinPageRange = this.mDocinPageRange.clone();
		reString.mAlignType = this.mAlignType;
		return reString;
	}

	public void clear() {
		string = "";
	}

	/**
	 * Keeps the first end characters with the same style, link and start position; the page range
	 * is cloned unchanged.
	 */
	public BaseString subString(int end) {
		BaseString reBaseString = new BaseString();
		reBaseString.string = this.string.substring(0, end);
		reBaseString.height = this.height;
		reBaseString.mCssHtmlElement = mCssHtmlElement;
		reBaseString.mStartX = this.mStartX;
		reBaseString.link = this.link;
		reBaseString.tagName = this.tagName;
		reBaseString.mConfig = this.mConfig;
		reBaseString.basePathString = this.basePathString;
		reBaseString.mDocinPageRange = this.mDocinPageRange.clone();
		reBaseString.width = this.width;
		return reBaseString;
	}

	public String toString() {
		return this.string;
	}

	/**
	 * height comes from the paint after CSS is applied; draw uses it to place the baseline.
	 */
	public void setPaint(Paint paint) {
		paint.setAntiAlias(true);
		mCssHtmlElement.processPaint(paint, mConfig);
		height = getFontHeight(paint);
	}

	public void parseCss(HashMap<String, String> cssData) {
		mCssHtmlElement.applyStyleDictionary(cssData,link);
	}

	public float height = 0;
	public float width;
	public float[] mPosXs;// place right pos
	public float mStartX;
	public int mAlignType = LEFT;
	public void draw(Canvas c, float start, Paint mPaint2) {
		// Positions are reallocated on every draw. delSpace swaps each matched character for one
		// zero-width space, so the length and the mPosXs indexes stay aligned.
		mPosXs = new float[string.length()];
		mCssHtmlElement.processPaint(mPaint2, mConfig);
		string = delSpace(string);
		if (tagName.equals("strong")) {
			mPaint2.setFakeBoldText(true);
		}
		if (mAlignType == JUSTIFY) {
			drawJustify(c, start, mPaint2);
		} else {
			drawLeft(c, start, mPaint2);
		}
		if (link != null) {
			Paint paintLinkLine = new Paint();
			// Link underlines are blue when night mode is 0 and yellow otherwise.
			if (ReaderProfile.getInstance().getNightMode() == 0) {
				paintLinkLine.setColor(ColorParser.parseColor("blue"));
			} else {
				paintLinkLine.setColor(ColorParser.parseColor("yellow"));
			}
			drawLinkLine(c, start, paintLinkLine);
		}

		// A non-empty td run gets a stroked box from mStartX to its last right edge, height tall.
		if (tagName.equalsIgnoreCase("td") && !string.equals("")) {
			Paint paintTable = new Paint();
			paintTable.setStyle(Paint.Style.STROKE);
			c.drawRect(mStartX, start, getRight(), start + height, paintTable);
		}
	}

	private void drawLinkLine(Canvas c, float start, Paint paintLinkLine) {
		c.drawLine(mStartX, start + height, getRight(), (start + height), paintLinkLine);
	}

	private String spaceString = "\r\n\t";
	private String replaceString = "\u200B";

	/**
	 * Example: "a\tb" becomes "a", zero-width space, "b", still three characters long.
	 */
	protected String delSpace(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (spaceString.indexOf(str.charAt(i)) >= 0) {
				str = str.substring(0, i) + replaceString + str.substring(i + 1, str.length());
			}
		}
		return str;
	}

	public void drawJustify(Canvas c, float start, Paint mPaint2) {
		float startX = this.mStartX;
		float width = mPaint2.measureText(string);
		float dis = 0;
		// dis spreads the leftover width evenly over the characters. Example: rect right 1000,
		// right margin 40, mStartX 100, text width 800 and 10 characters give dis = 6. When the
		// measured width is 0 and the string is not empty, dis stays 0.
		if (width != 0 || (string.length() == 0)) {
			dis = (mConfig.getDrawRect().right - mCssHtmlElement.mMarginAndPadding.getRight() - mStartX - width) / string.length();
		}

		for (int i = 0; i < string.length(); i++) {
			String paintString = string.substring(i, i + 1);
			// Baseline sits at start + height minus the font's bottom, so the bottom of the font
			// box lands at start + height.
			c.drawText(paintString, startX, height + start - getFontOffsetY(mPaint2), mPaint2);

			startX += mPaint2.measureText(paintString) + dis;
			// mPosXs[i] is the right edge of character i, including its share of the justification
			// gap.
			mPosXs[i] = startX;
		}

	}

	public void drawLeft(Canvas c, float start, Paint mPaint2) {
		float startX = this.mStartX;
		// No gap is added, so positions are plain advance widths.
		float dis = 0;
		for (int i = 0; i < string.length(); i++) {
			String paintString = string.substring(i, i + 1);
			c.drawText(paintString, startX, height + start - getFontOffsetY(mPaint2), mPaint2);
			startX += mPaint2.measureText(paintString) + dis;
			mPosXs[i] = startX;
		}
	}

	 public static int getFontHeight(Paint paint) {
	    	Paint.FontMetrics fm = paint.getFontMetrics();
	    	// Full font box height rounded up. Example: top -30.2 and bottom 7.5 give 38.
	    	return (int)Math.ceil(fm.bottom-fm.top);
	    }
	 
	public static int getFontOffsetY(Paint paint){
		Paint.FontMetrics fm = paint.getFontMetrics();
    	float offsetY = fm.bottom;
		return (int)Math.ceil(offsetY);
	}
	
	/**
	 * Underlines each selected character at start + height, from the previous character's right
	 * edge (or mStartX for the first) to its own, shifted by the scroll offsets.
	 */
	public void drawSelectionLine(Canvas c, float startPos, DocinPageRange selectionPageRange, Paint selectionPaint, int mViewGroupScrollX, int mViewGroupScrollY) {
		float start = startPos;
		float startX;
		start += height;
		for (int i = 0; i < string.length(); i++) {
			DocinLocation location = new DocinLocation(this.mDocinPageRange.mStartLocation.chapterIndex, 
					this.mDocinPageRange.mStartLocation.paragraphIndexInChapter, this.mDocinPageRange.mStartLocation.stringIndexInParagraph + i);
			if (selectionPageRange.isLocationInPageRange(location)) {
				if ( mPosXs==null ) {
					return;
				}
				if (i == 0) {
					startX = this.mStartX;
				}else{
					startX = mPosXs[i-1];
				}
				c.drawLine(startX+mViewGroupScrollX, start+mViewGroupScrollY, mViewGroupScrollX+mPosXs[i], start+mViewGroupScrollY, selectionPaint);
			}
		}
	}
	
	/**
	 * Clamps the selection to this run's range and cuts by string index offsets. Example: a run
	 * starting at index 20 with a selection from 25 to 30 gives substring(5, 10); a selection
	 * outside the run gives "".
	 */
	public String getSubStringFromLocation(DocinLocation startCursor, DocinLocation endCursor){
		DocinLocation tempstartDocinLocation = null;
		DocinLocation tempendDocinLocation = null;
		if (startCursor.isBefore(mDocinPageRange.mStartLocation)) {
			tempstartDocinLocation = mDocinPageRange.mStartLocation;
		}else {
			tempstartDocinLocation = startCursor;
		}
		if (endCursor.isBefore(mDocinPageRange.mStopLocation)) {
			tempendDocinLocation = endCursor;
		}else {
			tempendDocinLocation = mDocinPageRange.mStopLocation;
		}
		
		if (tempendDocinLocation.isBefore(tempstartDocinLocation)) {// 意味着选择的字段不包含该字段
			return "";
		}
		
		return string.substring(tempstartDocinLocation.stringIndex - mDocinPageRange.mStartLocation.stringIndex, tempendDocinLocation.stringIndex - mDocinPageRange.mStartLocation.stringIndex);
	}

	//自己实现方法
	public void release() {
	}
	
	/**
	 * Returns the first character whose right edge exceeds X. Example: mStartX 100, mPosXs [112,
	 * 124], X 118 give offset 1. An X left of mStartX or past the last edge gives null.
	 */
	public DocinLocation getLocationFromX(float X) {
		if (length()==0||X<mStartX) {
			return null;
		}
		for (int i = 0; i < length(); i++) {
			if (X<mPosXs[i]) {
				DocinLocation location = mDocinPageRange.mStartLocation;
				return new DocinLocation(location.chapterIndex, location.paragraphIndexInChapter, location.stringIndexInParagraph + i);
			}
		}
		return null;
	}
	/**
	 * Start of a character is the previous character's right edge, or mStartX for the first.
	 */
	public float getXFromLocationStart(DocinLocation location) {
		int index = location.stringIndexInParagraph - mDocinPageRange.mStartLocation.stringIndexInParagraph;
		if (index==0) {
			return mStartX;
		}
		return mPosXs[index-1];
	}
	public float getXFromLocationEnd(DocinLocation location) {
		int index = location.stringIndexInParagraph - mDocinPageRange.mStartLocation.stringIndexInParagraph;
		// End of a character is its own right edge.
		return mPosXs[index];
	}
	/**
	 * Right edge of the last character, or mStartX for an empty run.
	 */
	public float getRight() {
		if (length()>0) {
			if (mPosXs==null) {
				MM.debugAsset(false);
			}
			return mPosXs[length()-1];
		}else{
			return mStartX;
		}
	}
}
