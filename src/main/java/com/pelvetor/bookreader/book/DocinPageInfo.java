/*
 * Renders one page of laid-out lines into a bitmap when the object is built, and later maps a
 * point on that page to an attachment. The constructor stores the lines, layout engine, page index
 * and book, then calls createBitmap. createBitmap takes a bitmap from BitmapPool, paints the
 * reader background colour, adds the title, progress, clock and battery strip through
 * drawBackGround in paged mode, and draws the lines. getAttachmentAtPoint walks the same
 * linesArray to return a buy, image or hyperlink attachment, or null.
 */
package com.pelvetor.bookreader.book;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelvetor.bookreader.book.book.DocinBook;
import com.pelvetor.bookreader.coretext.BaseImage;
import com.pelvetor.bookreader.coretext.BaseString;
import com.pelvetor.bookreader.coretext.CoreText;
import com.pelvetor.bookreader.coretext.DocinLine;
import com.pelvetor.bookreader.coretext.attachment.DocinAttachment;
import com.pelvetor.bookreader.coretext.attachment.DocinBuyAttachment;
import com.pelvetor.bookreader.coretext.attachment.DocinHyperLink;
import com.pelvetor.bookreader.coretext.attachment.DocinImageAttachment;
import com.pelvetor.bookreader.readview.BitmapPool;
import com.pelvetor.comtools.AndroidTools;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.zenvivel.bookreader.android.ReaderProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DocinPageInfo {

	private DocinBook docinBook;
	public Bitmap bitmap;
	public int pageIndex;
	public ArrayList<DocinLine> linesArray;
	public CoreText coreText;

	public DocinPageInfo(ArrayList<DocinLine> linesArray, CoreText coretext,
			int pageIndex, DocinBook docinBook) {
		this.pageIndex = pageIndex;
		this.linesArray = linesArray;
		this.coreText = coretext;
		this.docinBook = docinBook;
		// docinBook is assigned on the line before because createBitmap reaches drawBackGround,
		// which returns without drawing when the book is null.
		this.bitmap = createBitmap(linesArray, coretext, pageIndex);
	}

	/**
	 * Returns null when lineArray is null or empty, so callers must cope with a page that has no
	 * bitmap.
	 */
	private Bitmap createBitmap(ArrayList<DocinLine> lineArray,
			CoreText coreText, int pageIndex) {
		Bitmap bitmap = null;
		if (lineArray != null && lineArray.size() != 0) {
			if (coreText == null) {
				coreText = new CoreText();
			}
			// In vertical scroll mode the bitmap is as tall as the lines need, from
			// getHeightFromLines; in paged mode it is a full-screen bitmap.
			if (ReaderProfile.getInstance().isVerticalScroll()) {
				bitmap = BitmapPool.getInstance().obtainBitmap(
						coreText.getHeightFromLines(lineArray));
			} else {
				bitmap = BitmapPool.getInstance().obtainScreenBitmap();
			}
			Canvas canvas = new Canvas(bitmap);
			// draw bg color

			final int mBgColor = ReaderProfile.getInstance()
					.getReadBackGroundColor();
			// When the colour is exactly Color.WHITE nothing is painted here, and the pooled
			// bitmap keeps whatever pixels it already holds.
			if (mBgColor != Color.WHITE) {
				canvas.drawColor(mBgColor);
			}
			// The header and footer only belong to paged mode, so a continuous vertical strip has
			// no repeated title or clock.
			if (!ReaderProfile.getInstance().isVerticalScroll()) {
				drawBackGround(canvas, pageIndex);
			}
			if (coreText == null) {
				coreText = new CoreText();
			}
			coreText.mCoreTextDraw.drawLines(lineArray, canvas);
		}

		return bitmap;
	}

	/**
	 * Draws the chapter title at the top left, the reading progress at the bottom right, the time
	 * at the bottom left and a battery icon next to it. Positions are fixed pixel offsets from the
	 * screen size of the last activity.
	 */
	public void drawBackGround(Canvas canvas, int pageIndex) {
		MM.debugAsset(docinBook);
		if (docinBook == null) {
			return;
		}
		int pageInfoViewWidth = AndroidTools.getmScreenW(DocinApplication
				.getInstance().getLastActivity());
		int pageInfoViewHeight = AndroidTools.getmScreenH(DocinApplication
				.getInstance().getLastActivity());

		String title = docinBook.getTitleByPageIndex(pageIndex);
		String progress = docinBook.getReadingProgressByPageIndex(pageIndex);
		// The "hh" pattern gives a 12-hour clock with no AM/PM marker.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm");
		String mDate = sDateFormat.format(new java.util.Date());

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(24);
		// A night-mode value of 0 selects the brown text colour, and any other value selects the
		// grey one.
		final int textColor = ReaderProfile.getInstance().getNightMode();
		if (textColor == 0) {
			mPaint.setColor(Color.rgb(173, 135, 99));
		} else {
			mPaint.setColor(Color.rgb(82, 89, 94));
		}

		if (MM.DebugMode) {
			canvas.drawText("" + pageIndex, pageInfoViewWidth - 80, 30, mPaint);
		}

		float rectRight = DocinLayoutConfig.Instance().getDrawRect().right;
		float totalLength = title.length();
		float noteWidth = mPaint.measureText(title);
		// Shortens the title by assuming its characters have roughly equal width: with rectRight
		// 600 and a 40-character title measuring 800 px, 600 * 40 / 800 = 30 characters are kept
		// and "..." is appended.
		if (noteWidth > rectRight) {
			int remianLength = (int) (rectRight * totalLength / noteWidth);
			title = title.substring(0, remianLength) + "...";
		}
		canvas.drawText(title, 20, 30, mPaint);
		// Right-aligns the progress text with a 20 px margin: x = screen width - text width - 20.
		float w = mPaint.measureText(progress);
		canvas.drawText(progress, pageInfoViewWidth - w - 20,
				pageInfoViewHeight - 20, mPaint);
		canvas.drawText(mDate, 20, pageInfoViewHeight - 20, mPaint);

		// battery icon: outline, tip and charge level
		int i = 3;
		// j raises every battery rectangle by 2 px, and i (3) insets the charge fill vertically
		// inside the 35 px-wide outline at x 100 to 135. The fill's right edge is 97 + energy * 35
		// / 100, so an energy of 100 ends at 132, 3 px inside the outline.
		int j = 2;
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(100, pageInfoViewHeight - 35 - j, 135,
				pageInfoViewHeight - 18 - j, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(135, pageInfoViewHeight - 30 - j, 139,
				pageInfoViewHeight - 23 - j, mPaint);
		canvas.drawRect(103, pageInfoViewHeight - 35 + i - j, 97
				+ DocinApplication.getInstance().energy * 35 / 100, pageInfoViewHeight - 18 - i
				- j, mPaint);
	}

	/**
	 * Takes coordinates in the current page's space. A test-read line is matched against its whole
	 * rect and yields a buy attachment. Any other line is checked only if it strictly contains y,
	 * and then its runs are tested in order. The first run hit decides the result, even when that
	 * result is null, so later lines are not tested.
	 */
	public DocinAttachment getAttachmentAtPoint(float screenXInCurPage,
			float screenYInCurPage) {

		for (DocinLine docinLine : linesArray) {
			if (docinLine.isTestRead) {
				MM.debugAsset(docinLine.buyRect);
				if (docinLine.rect.contains((int)screenXInCurPage, (int)screenYInCurPage)) {
					return new DocinBuyAttachment();
				}
				continue;
			}
			// Strict comparisons mean a point exactly on a line's top or bottom edge matches no
			// line.
			if (!(docinLine.getTop() < screenYInCurPage && docinLine
					.getBottom() > screenYInCurPage)) {
				continue;
			}
			for (int i = 0; i < docinLine.mAttributeString.baseStrings.size(); i++) {
				BaseString baseString = docinLine.mAttributeString.baseStrings
						.get(i);
				if (baseString instanceof BaseImage) {
					if (((BaseImage) baseString).rect.contains(
							(int) screenXInCurPage, (int) screenYInCurPage)) {
						// A hit on an image that cannot be enlarged returns null at once instead
						// of going on to other runs.
						if (((BaseImage) baseString).canAmplify())
							return new DocinImageAttachment(
									((BaseImage) baseString).mImgUrl);
						return null;
					}
				} else if (baseString.getLocationFromX(screenXInCurPage) != null) {
					// Reached when getLocationFromX finds x inside this text run; a run without a
					// link ends the search with null.
					if (baseString.link != null) {
						DocinHyperLink hyperLink = new DocinHyperLink(
								baseString.link);
						return hyperLink;
					}
					return null;
				}
			}
		}
		return null;
	}
}
