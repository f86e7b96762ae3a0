/*
 * Lays out plain-text book content into the lines of one page and draws them.
 * buildPageStructForward starts at mStartCursor, reads paragraphs ahead, splits each into lines by
 * measuring one character at a time, and stacks them until the page height is used, then leaves
 * the next unread position in mEndCursor. buildPageStructBackward starts at mEndCursor, collects
 * whole paragraphs behind it, keeps only the lines that fit from the bottom up, shifts them to the
 * top and sets mStartCursor. Cursors hold a paragraph index plus a byte offset in the book's
 * encoding, and a cursor becomes null at the end or the start of the book.
 */
package com.zenvivel.bookreader.bean.txt;

import android.graphics.Canvas;

import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.PageCursor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TXTPageStruct extends PageStruct {
	/**
	 * Stores text size and line space, which buildLines adds into each line's height, and sets up
	 * the shared paint; the typeface is applied only when mFont is non-null, and the text colour
	 * comes from the current theme.
	 */
	public TXTPageStruct(int PageW, int PageH, int PagePaddingH,
			int PagePaddingV, int LineSpace, int TextSize) {
		super(PageW, PageH, PagePaddingH, PagePaddingV);
		
		mTextSize = TextSize;
		mLineSpace = LineSpace;
		
		if(mFont != null){
			mPaint.setTypeface(mFont);
		}
		
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(mTextSize);
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
		
	}

	@Override
	public void buildPageStructForward(BookStruct bookStruct) {
		// Works on a clone so mStartCursor stays unchanged; readParagraphForward and buildLines
		// advance this copy as text is consumed.
		PageCursor currentCursor = mStartCursor.clone();
		TXTBookStruct aBookStruct = (TXTBookStruct)bookStruct;

		int currentPageHeight = 0;
		mPageLines= new ArrayList<PageLineCursor>();
		// Each pass lays out one paragraph, or the rest of one, into the height still free;
		// currentPageHeight is the total height of the lines placed so far.
		while(currentPageHeight < mPAGE_H - mPAGE_PADDING_V){
			String paraContent = readParagraphForward(aBookStruct, currentCursor);
			// Running past the last paragraph or getting no content marks the end of the book:
			// mEndCursor becomes null, while lines already placed are kept.
			if(currentCursor.paraIndex >= aBookStruct.getParagraphNum() || paraContent == null){
				mEndCursor = null;
				return;
			}
			ArrayList<PageLineCursor> lines = buildLines(paraContent,mPAGE_W - mPAGE_PADDING_H,mPAGE_H-mPAGE_PADDING_V-currentPageHeight, currentCursor,true,aBookStruct.getEncoding());
			for(PageLineCursor lineCursor:lines){
				// buildLines measures Y from the top padding as if the page were empty, so each
				// new line is pushed down by the height already used.
				lineCursor.setLinePositionY(lineCursor.getmLinePositionY()+currentPageHeight);
			}
			
			mPageLines.addAll(lines);
			// No line fitted in the remaining height, so the page is full.
			if(lines.size() <= 0){
				break;
			}
			// The last line's bottom minus the top padding is the total used height; e.g. with
			// line height 30 and padding 20, three lines end at 50, 80 and 110, giving 90.
			currentPageHeight = lines.get(lines.size()-1).getmLinePositionY()-mPAGE_PADDING_V;
		}
		// If the cursor has reached the next paragraph's start offset, move it there so
		// mEndCursor, and the next page, begin at offset 0 of that paragraph.
		if(currentCursor.paraIndex + 1< aBookStruct.getParagraphNum() && aBookStruct.getOffsetInParagraph(currentCursor.paraIndex) + currentCursor.paraOffset >= aBookStruct.getOffsetInParagraph(currentCursor.paraIndex + 1)){
			currentCursor.paraIndex++;
			currentCursor.paraOffset = 0;
		}
		
		mEndCursor = currentCursor.clone();
	}

	/**
	 * Returns the text from the cursor onward, first stepping to the next paragraph when the
	 * current one is used up; null means no bytes came back, and an unsupported encoding yields
	 * the empty string.
	 */
	private String readParagraphForward(TXTBookStruct aBookStruct,PageCursor currentCursor){
		String paraContent = "";
		
		if(currentCursor.paraIndex + 1< aBookStruct.getParagraphNum() && aBookStruct.getOffsetInParagraph(currentCursor.paraIndex) + currentCursor.paraOffset >= aBookStruct.getOffsetInParagraph(currentCursor.paraIndex + 1)){
			currentCursor.paraIndex++;
			currentCursor.paraOffset = 0;
		}

		
		byte[] paraByte = aBookStruct.getParagraphContentForward(currentCursor.paraIndex, currentCursor.paraOffset);
		
		if(paraByte == null){
			paraContent = null;
		}else{
			try {
				paraContent = new String(paraByte,aBookStruct.getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MM.sysout("......"+paraContent);
		}
		
		return paraContent;
	}
	
	@Override
	public void buildPageStructBackward(BookStruct bookStruct) {
		// Works on a clone of mEndCursor; the loop below rewinds this copy one paragraph at a
		// time.
		PageCursor currentCursor = mEndCursor.clone();
		TXTBookStruct aBookStruct = (TXTBookStruct)bookStruct;
		
		int currentPageHeight = 0;
		// Paragraphs are prepended until their total height reaches the usable page height or
		// paragraph 0 has been read; surplus lines at the top are trimmed afterwards.
		while(currentPageHeight < mPAGE_H - mPAGE_PADDING_V){
			if(currentCursor.paraIndex < 0){
				mEndCursor = null;
				return;
			}

			String paraContent = readParagraphBackward(aBookStruct,currentCursor);
			// With foward false, buildLines ignores the height limit and lays out all the text
			// read, so the top of the page can be cut later.
			ArrayList<PageLineCursor> lines = buildLines(paraContent,mPAGE_W - mPAGE_PADDING_H,mPAGE_H-currentPageHeight-mPAGE_PADDING_V, currentCursor,false,aBookStruct.getEncoding());
			
			mPageLines.addAll(0, lines);
			
			if(lines.size() != 0){
				currentPageHeight += (lines.get(lines.size()-1).getmLinePositionY()-mPAGE_PADDING_V);	
			}
			
			MM.sysout("------totalHeight:"+currentPageHeight);
			
			// Offset 0 makes readParagraphBackward step to the previous paragraph on the next
			// pass.
			currentCursor.paraOffset = 0;
			
			if(currentCursor.paraIndex == 0){
				break;
			}
		}
		
		// Reposition from the bottom up: each line's Y is its bottom, and any line whose top would
		// rise above the top padding is collected for removal.
		int currentPosionY = mPAGE_H-mPAGE_PADDING_V;
		ArrayList<PageLineCursor> rm = new ArrayList<PageLineCursor>();

		for(int i = mPageLines.size()-1;i >= 0;i--){
			mPageLines.get(i).setLinePositionY(currentPosionY);
			
			int currentLineHeight = mPageLines.get(i).getLineHeight();
			currentPosionY -= currentLineHeight;
			if(currentPosionY < mPAGE_PADDING_V ){
				rm.add(mPageLines.get(i));
			}
		}
		mPageLines.removeAll(rm);
		
		//重置行坐标
		int vGap = mPageLines.get(0).getmLinePositionY()-mPageLines.get(0).getLineHeight()-mPAGE_PADDING_V;
		// vGap is the gap between the first kept line's top and the top padding, so subtracting it
		// moves everything up; e.g. page 800, padding 20, line height 30 keeps 25 lines, the first
		// ending at 60, so vGap = 60-30-20 = 10.
		for(int i  = 0; i < mPageLines.size();i++){

			mPageLines.get(i).setLinePositionY( mPageLines.get(i).getmLinePositionY() - vGap );
		}

		// The first character of the first kept line becomes the page start; at paragraph 0 offset
		// 0 this is the book's first page, so mStartCursor is null.
		mStartCursor = mPageLines.get(0).LineWords.get(0).clone();
		if(mStartCursor.paraIndex == 0 && mStartCursor.paraOffset == 0){
			mStartCursor = null;
		}
	}
	
	/**
	 * At the start of any paragraph after the first, the cursor moves to the end of the previous
	 * paragraph, whose byte length is the gap between the two paragraphs' start offsets; any
	 * exception while decoding leaves the empty string.
	 */
	private String readParagraphBackward(TXTBookStruct aBookStruct,PageCursor currentCursor){
		String paraContent = "";
		
		if(currentCursor.paraIndex > 0 && currentCursor.paraOffset == 0){
			currentCursor.paraIndex--;
			
			currentCursor.paraOffset = aBookStruct.getOffsetInParagraph(currentCursor.paraIndex+1) - aBookStruct.getOffsetInParagraph(currentCursor.paraIndex);
		}
		
		byte[] paraByte = aBookStruct.getParagraphContentBackward(currentCursor.paraIndex, currentCursor.paraOffset);
		try {
			paraContent = new String(paraByte,aBookStruct.getEncoding());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return paraContent;
	}

	/**
	 * Colour is read from the current theme on every draw, so theme changes show without
	 * rebuilding; each line starts at its first word's X, which carries the first-line indent, and
	 * its stored Y, the line bottom, is the baseline.
	 */
	@Override
	public void drawPage(Canvas c) {
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
		int x=mPAGE_PADDING_H;
		for(PageLineCursor pageLine : mPageLines)
		{
			if (pageLine.LineWords.size()>0) {
				x=pageLine.LineWords.get(0).positionX;
			}
			int y = pageLine.getmLinePositionY();
			c.drawText(pageLine.Content,x,y, mPaint);
		}
	}

	/**
	 * 将段落拆分为行，段落首行进行首字缩进
	 * @param c 段落字符串
	 * @return 拆分出的行
	 */
	private ArrayList<PageLineCursor> buildLines(String c,int pageW,int pageH,PageCursor endCursor,boolean foward,String encoding)
	{
		int currentWordLeft;//the current x co-ordinate of word.
		int currentLineTop;//the current y co-ordinate of the line top.
		int currentLineBottom;//the current y co-ordinate of the line bottom.
		int currentLineHeight;//the current textLine height: text size plus line space.
		// Backward layout needs the whole text, so the height limit is lifted.
		if(!foward){
			pageH = Integer.MAX_VALUE;
		}
		
		ArrayList<PageLineCursor> lines = new ArrayList<PageLineCursor>();
		
		currentLineTop=mPAGE_PADDING_V;
		
		// Every line has the same height, text size plus line space; the first ends at the top
		// padding plus that height.
		currentLineHeight=mTextSize+mLineSpace;
		currentLineBottom = currentLineTop + currentLineHeight;
		
		StringBuffer paraHasRead = new StringBuffer();
		StringBuffer lineHasRead = new StringBuffer();
		
		mPaint.setTextSize(mTextSize);
		// The first line is indented by the width of one full-width space.
		int size = (int) mPaint.measureText("　");
        currentWordLeft = mPAGE_PADDING_H+size;
		
		//当前线底须小于页底.
		while((currentLineBottom <= pageH) && (c.length()>0))
		{
			// One line per outer pass while its bottom fits in pageH and text remains; the inner
			// loop moves characters onto the line while the next one's right edge stays within
			// pageW, which callers pass as page width minus one horizontal padding.
			PageLineCursor line = new PageLineCursor();
			int currentWordWidth = (int) mPaint.measureText(""+c.charAt(0));
			int currentWordRight = currentWordLeft + currentWordWidth;
			//当前字符串底部小于页面宽度.
			while((currentWordRight <= pageW) )
			{
				
				if(c.length() == 0){
					try {
						endCursor.paraOffset += paraHasRead.toString().getBytes(encoding).length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return lines;
				}


				PageCursor word = new PageCursor();
				word.paraIndex = endCursor.paraIndex;

				try {
					// Offsets are byte counts in the book's encoding: forward they add to the
					// cursor's offset within the paragraph, backward they count only from the
					// start of the text read; e.g. in UTF-8 each CJK character adds 3.
					if(foward){
						word.paraOffset = endCursor.paraOffset + paraHasRead.toString().getBytes(encoding).length;	
					}else{
						word.paraOffset = paraHasRead.toString().getBytes(encoding).length;
					}
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
					word.positionX = currentWordLeft ;
					word.width = currentWordWidth;
					
					lineHasRead.append(c.charAt(0));
					paraHasRead.append(c.charAt(0));
					
					c = c.substring(1);
					line.addWordCursor(word);
					
					//如过c的长读为0时  不在重新再循环.
					if(c.length() <= 0){
						break;
					}
					
					currentWordWidth = (int) mPaint.measureText(""+c.charAt(0));
					currentWordLeft = currentWordRight;
					currentWordRight = currentWordLeft + currentWordWidth;
				
			}
			
			line.Content = lineHasRead.toString();
			lineHasRead.setLength(0);
			
			line.setLineHeight(currentLineHeight);
			line.setLinePositionY(currentLineBottom);
			lines.add(line);

			//换行后不缩进
			currentWordLeft = mPAGE_PADDING_H;

			currentLineHeight=mTextSize+mLineSpace;
			currentLineTop=currentLineBottom;
			currentLineBottom = currentLineTop + currentLineHeight;

		}
		
		// The cursor advances by the bytes of every character placed; characters that did not fit
		// stay unread for the next page.
		try {
			endCursor.paraOffset += paraHasRead.toString().getBytes(encoding).length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return lines;		
	}

	
}
