/*
 * Breaks an AttributeString's styled runs into DocinLines that fit the draw rect of its layout
 * config, measuring text with Android Paint. A DocinLocation cursor is advanced by the number of
 * characters placed, and images advance it by their length(). Each placed run and each line is
 * stamped with a start and stop location. breakText and measuredText decide how much text fits,
 * and punctuation and Latin-word rules then adjust the break point. The first line receives the
 * top margin and the last line the bottom spacing.
 */
package com.pelvetor.bookreader.coretext;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.pelvetor.bookreader.CBook.CBookLib;
import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.MM;

import java.util.ArrayList;

public class TypeSettingEngine {
	byte[] buffer;
	/**
	 * Characters that should not start a line; when the next line would begin with one of them,
	 * the break point is moved back.
	 */
	String stopString="\r\n()…、，,。.；;！!？?:：\"”．";
	CBookLib.ByteArrayGetterCallback mByteArrayGetterCallback = new CBookLib.ByteArrayGetterCallback() {
		
		@Override
		public void callback(byte[] inputStream) {
			buffer = inputStream;
		}

	};
	public boolean isInterpunction(char c) {
		return stopString.indexOf(c)>=0;
	}

	/**
	 * Fills each line from left to right and closes it whenever a run does not fit. The same line
	 * object is reused, so each finished line is added as a clone before it is cleared.
	 */
	public ArrayList<DocinLine> createLinesFromAttributeString(
			AttributeString attributeString) {
		ArrayList<DocinLine> lines = new ArrayList<DocinLine>();
		if(attributeString.baseStrings.size()==0)
		{
			MM.sysout("albo", "lines 空");
			return lines;
		}
		new BaseString();
		DocinLine line = new DocinLine();
		DocinLocation nowDocinLocation = attributeString.mDocinPageRange.mStartLocation
				.clone();
		line.mDocinPageRange.mStartLocation = nowDocinLocation;
		DocinLayoutConfig config = attributeString.mConfig;
		MM.debugAsset(config);
		line.config = config;
		float indent=0f;
		int i;
		// The indent comes from the first non-empty run and is scaled by its point size plus the
		// configured font size minus 27; e.g. indent 2, point size 18 and font size 27 give 36.
		for ( i = 0; i < attributeString.baseStrings.size(); i++) {
			
			if(attributeString.baseStrings.get(i).string.length()>0)
			{
				indent = config.getTextIndent()*(attributeString.baseStrings.get(i).mCssHtmlElement.mFontDescriptor.pointSize + config.getFontSize()-27f);
				break;
			}
			indent = config.getTextIndent()*(attributeString.baseStrings.get(0).mCssHtmlElement.mFontDescriptor.pointSize + config.getFontSize()-27f);
		}
		
		// If every run is empty, the loop ends with i equal to size, so i is clamped to the last
		// run.
		i=Math.min(i, attributeString.baseStrings.size()-1);
		
		float left = attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getLeft();
		float right = attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getRight();
		float MTop= attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getTop();
		float MBottom= attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getBottom();
		
		// Bottom spacing is at least the paragraph height.
		if(MBottom<config.getParagraghHeight())
		{
			MBottom=config.getParagraghHeight();;
		}
		float Mheight = attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getHeight();
		float Mwidth = attributeString.baseStrings.get(i).mCssHtmlElement.mMarginAndPadding
				.getWidth();
	
		float nowX = config.getDrawRect().left + left+indent;
		// Limits for images: the draw rect minus the run's margin and padding size.
		int width=(int) (config.getDrawRect().width()-Mwidth);
		int height=(int) (config.getDrawRect().height()-Mheight);
		float LINE_X = config.getDrawRect().right - right;
		float LINE_X_START = config.getDrawRect().left + left;
		// The loop works on a clone, so trimming off the placed part of a run leaves the
		// AttributeString itself unchanged.
		a: for (BaseString baseString : attributeString.baseStrings) {
			BaseString copyBaseString = baseString.clone();
			copyBaseString.mDocinPageRange.mStartLocation = nowDocinLocation
					.clone();
			// Each pass places a whole run or part of one, or closes the line and retries the run
			// from LINE_X_START.
			while (nowX <= LINE_X) {

				float[] measuredWidth = new float[1];
				// 如果是图片

				if (baseString instanceof BaseImage) {
					BaseImage baseImage = (BaseImage) baseString;

					try {
						Bitmap bitmap = baseImage.getBitmap();
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						// Images shrink while keeping their aspect ratio, first to the width and
						// then to the height; e.g. 1200x800 into a width of 600 gives 600x400. A
						// URL containing cover is stretched to fill the whole area.
						if(w>width)
						{
							h=h*width/w;
							w=width;
						}
						if(h>height)
						{
							w=w*height/h;
							h=height;
						}
						if(baseImage.mImgUrl.contains("cover"))
						{
							w=width;
							h=height;
						}				
						measuredWidth[0] = w;
						baseImage.length();
						// The image is wider than the space left, so the line is closed and the
						// image is retried on a fresh line, where getBitmap is called again.
						if (LINE_X - nowX < w) {
							line.mDocinPageRange.mStopLocation = nowDocinLocation;
							lines.add(line.clone());
							line.release();
							line.clear();
							line.mDocinPageRange.mStartLocation = nowDocinLocation;
							nowX = LINE_X_START;
							bitmap.recycle();
							continue;
						}

						baseImage.mStartX = nowX;
						baseImage.width = w;
						nowDocinLocation = new DocinLocation(
								nowDocinLocation.chapterIndex,
								nowDocinLocation.paragraphIndexInChapter,
								nowDocinLocation.stringIndexInParagraph
										+ baseImage.length());

						nowX += measuredWidth[0];
						baseImage.mDocinPageRange.mStopLocation = nowDocinLocation
								.clone();
						line.mAttributeString.baseStrings.add(baseImage);
						line.lineHeight = Math.max(line.lineHeight, h);
						buffer = null;
						break;
					} catch (Exception e) {
						continue a;
					}
					

				}
				// breakNumber is the number of leading characters that fit in the remaining width;
				// their width is returned in measuredWidth[0].
				int breakNumber = breakText(copyBaseString, LINE_X - nowX,
						measuredWidth);
				String string = copyBaseString.string;
				// A line-break run ends the line without advancing the location.
				if (string.equals("\r\n")) {// 回车
					nowDocinLocation = new DocinLocation(
							nowDocinLocation.chapterIndex,
							nowDocinLocation.paragraphIndexInChapter,
							nowDocinLocation.stringIndexInParagraph);
					line.mDocinPageRange.mStopLocation = nowDocinLocation;
					lines.add(line.clone());
					line.release();
					line.clear();
					line.mDocinPageRange.mStartLocation = nowDocinLocation;
					nowX = LINE_X_START;
					continue a;
				}
				if (breakNumber == string.length()) {// 刚好一行能放下就放
					baseString = copyBaseString;
					baseString.mStartX = nowX;
					baseString.width = measuredWidth[0];
					nowDocinLocation = new DocinLocation(
							nowDocinLocation.chapterIndex,
							nowDocinLocation.paragraphIndexInChapter,
							nowDocinLocation.stringIndexInParagraph
									+ string.length());
					nowX += measuredWidth[0];
					baseString.mDocinPageRange.mStopLocation = nowDocinLocation
							.clone();
					baseString.mAlignType = 1;
					line.mAttributeString.baseStrings.add(baseString);
					if (!(baseString.string == null || baseString.string.length() == 0))
						line.lineHeight = Math.max(line.lineHeight,
								baseString.height);
					continue a;
				} else if (breakNumber == 0) {// 一个字都放不下
					line.mDocinPageRange.mStopLocation = nowDocinLocation;
					lines.add(line.clone());
					line.release();
					line.clear();
					line.mDocinPageRange.mStartLocation = nowDocinLocation;
					nowX = LINE_X_START;

				} else {
					// Moves the break back while the character that would open the next line is
					// punctuation; e.g. 你好，世界 breaking at 2 becomes 1, so 好， moves down together.
					// If the break reaches 0, the first break is kept.
					int orginNumber = breakNumber;// 判断第一个字符去去走之前的breakNumber
					while (breakNumber > 0
							&& isInterpunction(copyBaseString.string
									.charAt(breakNumber))) {
						breakNumber--;
					}

					if (breakNumber <= 0) {
						breakNumber = orginNumber;
					} else {
						//判断之后的breakNumber
						measuredText(copyBaseString, breakNumber, measuredWidth);
					}
					boolean needbreakline=false;
					// Inside a Latin word the break moves back one letter, and a hyphen is added
					// when the new last character is also a letter; e.g. hello broken at 3 leaves
					// he- on this line and carries llo to the next.
					if(breakNumber>2){
						char c1 = copyBaseString.string.charAt(breakNumber-1);
						char c2 = copyBaseString.string.charAt(breakNumber);
						char c3 = copyBaseString.string.charAt(breakNumber-2);
						if(('a'<=c1&&c1<='z'||('A'<=c1&&c1<='Z'))&&('a'<=c2&&c2<='z'||('A'<=c2&&c2<='Z'))){
							breakNumber--;
							if(('a'<=c3&&c3<='z'||('A'<=c3&&c3<='Z'))){
								needbreakline=true;
							}
						}
					}
			
					// The line takes the first breakNumber characters, and the rest stays in
					// copyBaseString for the next pass.
					BaseString lineBaseString = copyBaseString.subString(breakNumber);
					if(needbreakline)
					{
						lineBaseString.string+="-";
					}				
					nowDocinLocation = new DocinLocation(
							nowDocinLocation.chapterIndex,
							nowDocinLocation.paragraphIndexInChapter,
							nowDocinLocation.stringIndexInParagraph
									+ breakNumber);
					lineBaseString.mStartX = nowX;
					lineBaseString.mDocinPageRange.mStopLocation = nowDocinLocation
							.clone();
					copyBaseString.string = string.substring(breakNumber);
					copyBaseString.mDocinPageRange.mStartLocation = nowDocinLocation
							.clone();
					lineBaseString.width = measuredWidth[0];
					lineBaseString.mAlignType = 0;
					line.lineHeight = Math.max(line.lineHeight,
							lineBaseString.height);
					line.mAttributeString.baseStrings.add(lineBaseString);
					line.mDocinPageRange.mStopLocation = nowDocinLocation;
					lines.add(line.clone());
					line.release();
					line.clear();
					line.mDocinPageRange.mStartLocation = nowDocinLocation;
					nowX = LINE_X_START;
				}

			}

		}

		// The last, possibly partial, line is always added, so lines is non-empty here and its
		// first and last entries can take the top and bottom spacing.
		line.mDocinPageRange.mStopLocation = nowDocinLocation;
		lines.add(line.clone());
		
		lines.get(0).lineHeight +=MTop;
		lines.get(0).MTop=MTop;
		lines.get(lines.size()-1).lineHeight += MBottom;	
		
		return lines;
	}

	/**
	 * Only the first 50 characters are measured, so at most 50 can fit per call.
	 */
	public static int breakText(BaseString baseString, float width,
			float[] measuredWidth) {
		Paint paint = new Paint();
		baseString.setPaint(paint);
		if (baseString.string.length() == 0)
			measuredWidth[0] = 0;

		int measureText = Math.min(50, baseString.string.length());// 只拿前50个字符判断
		String string = baseString.string.substring(0, measureText);
		int breakIndex = paint.breakText(string, true, width, measuredWidth);
		breakIndex = Math.min(breakIndex, baseString.string.length());
		// 有些字体是缺字的

		if (breakIndex == 0 && paint.measureText(baseString.string) == 0
				&& baseString.string.length() != 0) {
			String aString = "";
			for (int i = 0; i < baseString.string.length(); i++) {
				aString += "不";
			}
			breakIndex = paint.breakText(aString, true, width, measuredWidth);

		}
		
		return breakIndex;
	}
	/**
	 * Width of the first breakNumber characters, measured with the run's paint.
	 */
	public static void measuredText(BaseString baseString,int breakNumber, float[] measuredWidth) {
		Paint paint = new Paint();
		baseString.setPaint(paint);
		measuredWidth[0] = paint.measureText(baseString.string, 0, breakNumber);
	}
}
