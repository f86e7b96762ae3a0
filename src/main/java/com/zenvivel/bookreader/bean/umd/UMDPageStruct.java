/*
 * Lays out one UMD page by reading paragraph text from a UMDBookStruct, breaking it into lines
 * with character-by-character Paint measurements, and drawing those lines. Every character gets
 * its own PageCursor holding paragraph index, offset, X and width, which is how word lookups work
 * later. The forward build walks from mStartCursor, adding paragraphs until the height is used,
 * then sets mEndCursor. The backward build walks paragraphs back from mEndCursor, keeps only the
 * bottom lines that fit, re-bases their Y, then sets mStartCursor. buildLines advances the cursor
 * it is given by the count of characters placed.
 */
package com.zenvivel.bookreader.bean.umd;

import android.graphics.Canvas;

import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.PageCursor;

import java.util.ArrayList;

public class UMDPageStruct extends PageStruct {

	protected UMDPageStruct(int pageW, int pageH, int paddingHor,
			int paddingVer, int lineSpace, int textSize) {
		super(pageW, pageH, paddingHor, paddingVer);
		this.mTextSize = textSize;
		this.mLineSpace = lineSpace;
		if (mFont != null) {
			mPaint.setTypeface(mFont);
		}
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		// The colour is read from the current theme here and read again on every draw, so theme
		// changes show without rebuilding.
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
	}

	@Override
	public void buildPageStructForward(BookStruct bookStruct) {
		// Works on a copy that both the paragraph reader and buildLines advance, so mStartCursor
		// stays at the page start.
		PageCursor endCursor = mStartCursor.clone();
		UMDBookStruct ubs = (UMDBookStruct) bookStruct;
		mPageLines = new ArrayList<PageLineCursor>();
		int currentLineHeight = 0;// 已占用的高度
		while (currentLineHeight < mPAGE_H - mPAGE_PADDING_V) {
			String para = readParagraphForward(ubs, endCursor);// 更新段落索引，并返回对应内容
			// Running out of paragraphs clears mEndCursor, but the lines already added stay on the
			// page.
			if (endCursor.paraIndex >= ubs.getParagraphNum() || para == null) {
				mEndCursor = null;
				return;
			}

			// Only the height still free is offered. The returned line Y values start from the top
			// padding, so they are shifted down by the height already used.
			ArrayList<PageLineCursor> lines = buildLines(para, mPAGE_W
					- mPAGE_PADDING_H, mPAGE_H - mPAGE_PADDING_V
					- currentLineHeight, endCursor, true, ubs.getEncoding());
			for (PageLineCursor pageLineCursor : lines) {
				pageLineCursor.setLinePositionY(pageLineCursor
						.getmLinePositionY() + currentLineHeight);
			}
			mPageLines.addAll(lines);
			if (lines.size() > 0) {
				PageLineCursor lastLine = lines.get(lines.size() - 1);
				// Example: padding 20, text size 30 and line space 10 give a first line bottom of
				// 60, so 40 is used.
				currentLineHeight = lastLine.getmLinePositionY()
						- mPAGE_PADDING_V;
			} else {
				// No line fits in the remaining height, so the page is full.
				break;
			}
		}
		// When the last paragraph read was fully placed, the end cursor moves to the start of the
		// next paragraph.
		if (ubs.mParaOffsets.get(endCursor.paraIndex) <= endCursor.paraOffset) {
			endCursor.paraIndex++;
			endCursor.paraOffset = 0;
		}
		mEndCursor = endCursor.clone();
	}

	/**
	 * 读取正文
	 */
	private String readParagraphForward(UMDBookStruct ubs, PageCursor endCursor) {
		String para = null;
		// Moves to the next paragraph only when the current one is used up and another exists.
		// Otherwise reading continues from the current offset.
		if (endCursor.paraIndex + 1 < ubs.getParagraphNum()
				&& ubs.mParaOffsets.get(endCursor.paraIndex) <= endCursor.paraOffset) {
			endCursor.paraIndex++;
			endCursor.paraOffset = 0;
		}

		byte[] tmp=ubs.getParagraphContentForward(endCursor.paraIndex, endCursor.paraOffset);
		if (tmp == null) {
			return null;
		}else {
			para = new String(tmp);
		}
		return para;
	}

	@Override
	public void buildPageStructBackward(BookStruct bookStruct) {

		// Working copy moved backward through the paragraphs. mStartCursor is set only at the end,
		// from the first kept line.
		PageCursor startCursor = mEndCursor.clone();

		UMDBookStruct ubs = (UMDBookStruct) bookStruct;
		// 已占用的高度
		int currentLineHeight = 0;
		ArrayList<PageLineCursor> lines;
		while (currentLineHeight < mPAGE_H - mPAGE_PADDING_V) {
			if (startCursor.paraIndex < 0) {
				mEndCursor = null;
				return;
			}
			String para = readParagraphBackward(ubs, startCursor);// 更新段落索引，并返回对应内容
			// Backward layout ignores the height limit, so the whole chunk before the cursor is
			// laid out and trimmed afterwards.
			lines = buildLines(para, mPAGE_W - mPAGE_PADDING_H, mPAGE_H
					- currentLineHeight - mPAGE_PADDING_V, startCursor, false,
					ubs.getEncoding());

			
			// Earlier paragraphs are prepended so mPageLines stays in reading order.
			mPageLines.addAll(0, lines);
			if (lines.size() != 0) {
				PageLineCursor lastLine = lines.get(lines.size() - 1);
				currentLineHeight += lastLine.getmLinePositionY() - mPAGE_PADDING_V;
			}
			MM.sysout("---------------------------------------------------totalHeight:"+currentLineHeight);
			// Resetting the offset makes the next read step back into the previous paragraph.
			startCursor.paraOffset = 0;

			if (startCursor.paraIndex == 0) {
				break;
			}

		}
		
		// Second pass places lines from the bottom up, one line height apart, and marks any line
		// whose top would cross the top padding. Example: height 800, padding 20 and line height
		// 40 put the last line at 780 and the next at 740.
		int currentPosionY = mPAGE_H - mPAGE_PADDING_V;
		ArrayList<PageLineCursor> dummyPageLines = new ArrayList<PageLineCursor>();
		for (int i = mPageLines.size() - 1; i >= 0; i--) {
			mPageLines.get(i).setLinePositionY(currentPosionY);
			int lineHeight = mPageLines.get(i).getLineHeight();
			// 超过屏幕高度则删除这一行。
			currentPosionY -= lineHeight;
			if(currentPosionY<mPAGE_PADDING_V){
				dummyPageLines.add(mPageLines.get(i));
			}
		}
		mPageLines.removeAll(dummyPageLines);
		// Shifts every kept line up so the first one's top sits on the top padding. Example: first
		// Y 100, height 40 and padding 20 give a shift of 40, so that line lands at 60.
		int tempY=mPageLines.get(0).getmLinePositionY()-mPageLines.get(0).getLineHeight()-mPAGE_PADDING_V;
		for(int k=0;k<mPageLines.size();k++){
			mPageLines.get(k).setLinePositionY(mPageLines.get(k).getmLinePositionY()-tempY);
		}
		mStartCursor = mPageLines.get(0).LineWords.get(0).clone();
		// A page starting at the very beginning of the book reports no start cursor.
		if (mStartCursor.paraIndex == 0 && mStartCursor.paraOffset == 0)
			mStartCursor = null;

	}

	/**
	 * 读取正文
	 */
	private String readParagraphBackward(UMDBookStruct ubs,
			PageCursor startCursor) {
		String para = null;
		// At a paragraph start, the reader steps to the previous paragraph and positions itself at
		// its end.
		if (startCursor.paraIndex > 0 && startCursor.paraOffset == 0) {
			startCursor.paraIndex--;
			startCursor.paraOffset = ubs
					.getOffsetInParagraph(startCursor.paraIndex);
		}
		byte[] tmp=ubs.getParagraphContentBackward(startCursor.paraIndex,
				startCursor.paraOffset);
		para = new String(tmp);
		return para;
	}

	@Override
	public void drawPage(Canvas c) {
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
		int startY = 0;

		int realPositionX = mPAGE_PADDING_H;
		for (PageLineCursor lineCur : mPageLines) {
			if(lineCur.LineWords.size()>0){
				realPositionX=lineCur.LineWords.get(0).positionX;
			}
			startY = lineCur.getmLinePositionY();

			// The line Y is used as the text baseline, and X is the first word's position.
			c.drawText(lineCur.Content, realPositionX, startY, mPaint);
		}
	}

	private ArrayList<PageLineCursor> buildLines(String para, int bigW,
			int bigH, PageCursor startCursor, boolean isForward, String encoding) {
		if (isForward == false) {
			// Forward layout stops at the given height. Backward layout takes every line and
			// leaves trimming to the caller.
			bigH = Integer.MAX_VALUE;
		}
		ArrayList<PageLineCursor> dummyLines = new ArrayList<PageLineCursor>();// 临时变量
		
		int currentLineBottomPosition = mPAGE_PADDING_V;// 当前行底部距离屏幕顶端高度
		int currentLineHeight = mTextSize + this.mLineSpace;// 本行高度
		
		StringBuffer paraUncommitContent = new StringBuffer();
		StringBuffer lineUncommitContent = new StringBuffer();
		mPaint.setTextSize(mTextSize);
		// The first line's bottom is the top padding plus one line height, where line height is
		// text size plus line space.
		currentLineBottomPosition += currentLineHeight;
		
		while (currentLineBottomPosition <= bigH) {
			if (para.length() <= 0)
				break;
			PageLineCursor pageLineCursor = new PageLineCursor();

			// 行程初始距离屏幕左侧的距离
			int currentWordsPositionX = mPAGE_PADDING_H;
			float oneWordWidth = mPaint.measureText("" + para.charAt(0));
			int currentWordsRight = currentWordsPositionX + (int) oneWordWidth;
			// A character is placed only while its right edge stays within bigW. Widths are
			// truncated to int, so small rounding gaps can build up.
			while (currentWordsRight <= bigW) {
				if (para.length() == 0) {
					startCursor.paraOffset += paraUncommitContent.toString()
							.length();
					return dummyLines;
				}

				PageCursor aWord = new PageCursor();// 一个字的绝对位置光标
				aWord.paraIndex = startCursor.paraIndex;
				if (isForward) {
					// Forward offsets are absolute within the paragraph. Backward offsets count
					// only the characters placed so far in this call.
					aWord.paraOffset = startCursor.paraOffset
							+ paraUncommitContent.toString().length();
				} else {
					aWord.paraOffset = paraUncommitContent.toString().length();
				}
				aWord.positionX = currentWordsPositionX;

				aWord.width = (int) oneWordWidth;
				lineUncommitContent.append(para.charAt(0));
				paraUncommitContent.append(para.charAt(0));
				para = para.substring(1);
				pageLineCursor.addWordCursor(aWord);

				if (para.length() <= 0) {
					break;
				}

				oneWordWidth = mPaint.measureText("" + para.charAt(0));
				// The next character starts at the previous one's right edge.
				currentWordsPositionX = currentWordsRight;
				currentWordsRight = currentWordsPositionX
						+ (int) oneWordWidth;

			}
			pageLineCursor.Content = lineUncommitContent.toString();
			lineUncommitContent.setLength(0);
			pageLineCursor.setLineHeight(currentLineHeight);
			pageLineCursor.setLinePositionY(currentLineBottomPosition);
			dummyLines.add(pageLineCursor);
			currentLineHeight = mTextSize + this.mLineSpace;// 本行高度
			currentLineBottomPosition += currentLineHeight;// 当前行底部距离屏幕顶端高度
		}
		// The cursor ends on the first character not placed, which is where the next page or
		// paragraph read resumes.
		startCursor.paraOffset += paraUncommitContent.toString().length();
		return dummyLines;
	}
}
