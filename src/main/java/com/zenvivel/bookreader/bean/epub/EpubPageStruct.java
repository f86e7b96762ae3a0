/*
 * Lays out one EPUB page as lines of per-character word cursors and draws them on a Canvas.
 * Forward builds read paragraphs from the start cursor and stack lines downward until the usable
 * height is filled. Backward builds read paragraphs before the end cursor, restack the lines
 * upward from the page bottom, drop those that overflow the top and then shift the rest up to the
 * top padding. buildLines turns one paragraph into lines whose y values are line bottoms and
 * advances the passed cursor's paraOffset as a side effect. An image paragraph holds a zip entry
 * path: layout reads only the image bounds, and drawPage decodes and scales the bitmap; buildLines
 * and drawPage both set mPaint's text size.
 */
package com.zenvivel.bookreader.bean.epub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.android.ReaderProfile;
import com.zenvivel.bookreader.bean.BookDrawType;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.BookPage.PageLineCursor;
import com.zenvivel.bookreader.bean.BookPage.PageStruct;
import com.zenvivel.bookreader.bean.PageCursor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.tools.zip.ZipFile;

import app.util.IoUtils;

public class EpubPageStruct extends PageStruct{
	ZipFile zipFile;
	/**
	 * Fraction of the full page height an image needs left over to be placed; with mPAGE_H 1000,
	 * an image is laid out only if at least 300 pixels remain, otherwise it moves to the next
	 * page.
	 */
	public static final float DRAWABLE_HEIGHT = 0.3f;
	/** constructor
	 * @param pageW 頁面寬度
	 * @param pageH 頁面高度
	 * @param paddingHor 水平邊距
	 * @param paddingVer 垂直邊距
	 * @param textSize 文本大小
	 * @param lineSpace 行間距
	 * */
	protected EpubPageStruct(int pageW,int pageH,int paddingHor,
			int paddingVer,int textSize,int lineSpace,ZipFile zipFile){
		super(pageW,pageH,paddingHor,paddingVer);
		this.mTextSize=textSize;
		this.mLineSpace=lineSpace;
		this.zipFile = zipFile;
		if(null!=mFont){
			mPaint.setTypeface(mFont);
		}	
		
		mPaint.setAntiAlias(true);
		// drawPage reads the theme colour again, so a theme change takes effect at the next draw.
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
	}

	/**
	 * Decodes the whole entry, closes the stream, then returns a filtered copy stretched to
	 * exactly w by h; drawPage catches any exception thrown here.
	 */
	private Bitmap scaleBitmap(String imgpath, int w, int h) {
		InputStream is = null;
		try {
			// get image from file
			is = zipFile.getInputStream(zipFile.getEntry(imgpath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		IoUtils.closeQuietly(is);
		MM.sysout("image:++++++++++" + imgpath);
		Bitmap scaleBm = Bitmap.createScaledBitmap(bm, w, h, true);
		return scaleBm;
	}

	private ArrayList<PageLineCursor> buildLines(String paraContent,
			BookDrawType type, int pageW, int pageH, PageCursor endCursor,boolean foward) {
		// Backward text paragraphs get unlimited height so the whole text read becomes lines;
		// overflow is trimmed later in buildPageStructBackward, while images keep the real limit.
		if(!foward && type!=BookDrawType.image){
			pageH=Integer.MAX_VALUE;
		}
		ArrayList<PageLineCursor> lines = new ArrayList<PageLineCursor>();
		// Line positions are computed as if the page began here; callers shift them by the height
		// already used.
		int currentLineTop = this.mPAGE_PADDING_V;
		int charTextSize;
		if(type==BookDrawType.image){
			// For images the line spacing is taken off the available height because drawPage draws
			// the image one spacing below the line top.
			charTextSize = getCurrentTextHeight(type, paraContent, pageW, pageH-currentLineTop-mLineSpace);
		}else{
			charTextSize = getCurrentTextHeight(type, paraContent, pageW, pageH-currentLineTop);
		}
		int currentLineHeight = charTextSize + getCurrentLineSpace(type);
		StringBuffer paraHasRead = new StringBuffer();
		StringBuffer lineHasRead = new StringBuffer();
		mPaint.setTextSize(charTextSize);
		int currentLineBottom = currentLineTop + currentLineHeight;
		if(type==BookDrawType.image){
			// An image that fits is clamped to the remaining height; if under 30% of the page
			// remains, the bottom is pushed past pageH so the loop never runs and no line is
			// returned.
			if(pageH>=this.mPAGE_H*DRAWABLE_HEIGHT){ 
				currentLineBottom = Math.min(currentLineBottom, pageH);
			}else{
				currentLineBottom = pageH+1;
			}
		}
		while (currentLineBottom <= pageH ) {
			if (paraContent.length() > 0) {
				PageLineCursor line = new PageLineCursor();
				if(type!=BookDrawType.image){
					int currentWordLeft = this.mPAGE_PADDING_H;
					int currentWordWidth = (int) mPaint.measureText(""
							+ paraContent.charAt(0));
					int currentWordRight = currentWordLeft + currentWordWidth;
					// Characters are added one per word cursor while the next right edge stays
					// within pageW; the remaining characters start a new line.
					while (currentWordRight <= pageW) {
						if (paraContent.length() == 0) {
							endCursor.paraOffset += paraHasRead.length();
							return lines;
						}
						PageCursor word = new PageCursor();
						word.fileIndex = endCursor.fileIndex;
						word.paraIndex = endCursor.paraIndex;
						// Forward offsets are absolute (cursor offset plus characters consumed);
						// backward offsets count from zero within the content just read.
						if(foward){
							word.paraOffset = endCursor.paraOffset
									+ paraHasRead.length();
						}else{
							word.paraOffset=paraHasRead.length();
						}
						word.positionX = currentWordLeft;
						word.width = currentWordWidth;
						lineHasRead.append(paraContent.charAt(0));
						paraHasRead.append(paraContent.charAt(0));
						paraContent = paraContent.substring(1);
						line.addWordCursor(word);
						if (paraContent.length() > 0) {
							currentWordWidth = (int) mPaint.measureText(""
									+ paraContent.charAt(0));
						} else {
							break;
						}
						currentWordLeft = currentWordRight;
						currentWordRight = currentWordLeft + currentWordWidth;
					}
				}else{
					PageCursor word = new PageCursor();
					// Uses the same available size as the height computation, so width and height
					// come from one scale factor.
					int imgH=getImageWidth(paraContent, pageW, pageH-currentLineTop-mLineSpace);
					MM.sysout("WWHH : "+charTextSize+", "+imgH);
					word.fileIndex = endCursor.fileIndex;
					word.paraIndex = endCursor.paraIndex;
					word.mDrableType=BookDrawType.image;
					if(foward){
						word.paraOffset = endCursor.paraOffset
								+ paraHasRead.length();
					}else{
						word.paraOffset=paraHasRead.length();
					}
					// Centres the image: with pageW 600 and width 400 it starts at x 100.
					word.positionX = (pageW-imgH)>>1;
					word.width = imgH;
					lineHasRead.append(paraContent);
					paraHasRead.append(paraContent);
					line.addWordCursor(word);
					// Emptying the content ends the loop after the single image line.
					paraContent="";
					
				}
				line.Content = lineHasRead.toString();
				lineHasRead.setLength(0);
				line.setLineHeight(currentLineHeight);
				// A line's stored y is its bottom edge, which drawPage also uses as the text
				// baseline.
				line.setLinePositionY(currentLineBottom);
				line.setLineStyle(type);
				lines.add(line);
			} else {
				break;
			}
			// The next line's size uses the height left below the current bottom; for text types
			// it depends only on the type.
			charTextSize = getCurrentTextHeight(type, paraContent, pageW,
					pageH-currentLineBottom);
			currentLineHeight = charTextSize + getCurrentLineSpace(type);
			currentLineTop = currentLineBottom;
			currentLineBottom = currentLineTop + currentLineHeight;
		}
		// Moves the caller's cursor past every character placed on these lines.
		endCursor.paraOffset += paraHasRead.length();
		return lines;
	}

	/**
	 * Header spacing is scaled from h1 at 1.6 down to h6 at 1.1; with mLineSpace 10, h2 gives 15
	 * and image or body text gives 10.
	 */
	private int getCurrentLineSpace(BookDrawType textType) {
		int lineH = this.mLineSpace;
		if (BookDrawType.h1 == textType) {
			lineH = (int) (1.6 * this.mLineSpace);
		} else if (BookDrawType.h2 == textType) {
			lineH = (int) (1.5 * this.mLineSpace);
		} else if (BookDrawType.h3 == textType) {
			lineH = (int) (1.4 * this.mLineSpace);
		} else if (BookDrawType.h4 == textType) {
			lineH = (int) (1.3 * this.mLineSpace);
		} else if (BookDrawType.h5 == textType) {
			lineH = (int) (1.2 * this.mLineSpace);
		} else if (BookDrawType.h6 == textType) {
			lineH = (int) (1.1 * this.mLineSpace);
		}else if(BookDrawType.image==textType){
			lineH=this.mLineSpace;
		}
		return lineH;
	}

	/**
	 * Text returns the scaled text size; an image with a non-empty path returns its height scaled
	 * by min(h/height, w/width) capped at 1, so images shrink but never grow: 800x600 with w 400
	 * and h 1000 gives scale 0.5 and height 300.
	 */
	private int getCurrentTextHeight(BookDrawType textType, String path, float w,
			float h) {
		int lineH = this.mTextSize;
		if (BookDrawType.h1 == textType) {
			lineH = (int) (1.6 * this.mTextSize);
		} else if (BookDrawType.h2 == textType) {
			lineH = (int) (1.5 * this.mTextSize);
		} else if (BookDrawType.h3 == textType) {
			lineH = (int) (1.4 * this.mTextSize);
		} else if (BookDrawType.h4 == textType) {
			lineH = (int) (1.3 * this.mTextSize);
		} else if (BookDrawType.h5 == textType) {
			lineH = (int) (1.2 * this.mTextSize);
		} else if (BookDrawType.h6 == textType) {
			lineH = (int) (1.1 * this.mTextSize);
		}else if(BookDrawType.image==textType && null!=path && !"".equals(path)){
			InputStream is =null;
			try {
				// get image from file
				is = zipFile.getInputStream(zipFile.getEntry(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(is,null,options);
			IoUtils.closeQuietly(is);
			int bmw=options.outWidth;
			int bmh=options.outHeight;
			float realScale=1f;
			realScale = Math.min(h/bmh, w/bmw);
			realScale = Math.min(realScale, 1f);
			lineH=(int) (bmh*realScale);
		}
		return lineH;
	}
	
	/**
	 * Repeats the bounds-only decode and scale of getCurrentTextHeight and returns the scaled
	 * width: the 800x600 example at scale 0.5 gives 400.
	 */
	private int getImageWidth(String path, float w,
			float h) {
		InputStream is = null;
		try {
			// get image from file
			is = zipFile.getInputStream(zipFile.getEntry(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		IoUtils.closeQuietly(is);
		int bmw = options.outWidth;
		int bmh = options.outHeight;
		float realScale = 1f;
		realScale = Math.min(h / bmh, w / bmw);
		realScale = Math.min(realScale, 1f);
		return (int) (bmw * realScale);
	}

	/**
	 * Gives both multipliers together for drawing; a null or non-header type falls through to the
	 * base size and spacing.
	 */
	public LineHeight getTextSize(BookDrawType textType){
		LineHeight aLineHeight=new LineHeight();
		
		if(BookDrawType.h1.equals(textType)){
			aLineHeight.textSize=(int) (1.6*this.mTextSize);
			aLineHeight.lineSpace=(int) (1.6*this.mLineSpace);
		}else if(BookDrawType.h2.equals(textType)){
			aLineHeight.textSize=(int) (this.mTextSize*1.5);
			aLineHeight.lineSpace=(int) (this.mLineSpace*1.5);
		}else if(BookDrawType.h3.equals(textType)){
			aLineHeight.textSize=(int) (this.mTextSize*1.4);
			aLineHeight.lineSpace=(int) (this.mLineSpace*1.4);
		}else if(BookDrawType.h4.equals(textType)){
			aLineHeight.textSize=(int) (this.mTextSize*1.3);
			aLineHeight.lineSpace=(int) (this.mLineSpace*1.3);
		}else if(BookDrawType.h5.equals(textType)){
			aLineHeight.textSize=(int) (this.mTextSize*1.2);
			aLineHeight.lineSpace=(int) (this.mLineSpace*1.2);
		}else if(BookDrawType.h6.equals(textType)){
			aLineHeight.textSize=(int) (this.mTextSize*1.1);
			aLineHeight.lineSpace=(int) (this.mLineSpace*1.1);
		}else{
			aLineHeight.textSize=this.mTextSize;
			aLineHeight.lineSpace=this.mLineSpace;
		}
		return aLineHeight;
	}
	
	public final class LineHeight{
		public int textSize;
		public int lineSpace;
	}
	@Override
	public void buildPageStructForward(BookStruct bookStruct){
		// Works on a clone so mStartCursor keeps the page start while the copy advances.
		PageCursor currentCursor = this.mStartCursor.clone();
		EpubBookStruct aEpubBookStruct=(EpubBookStruct)bookStruct;
		this.mPageLines=new ArrayList<PageLineCursor>();
		int totalHeight=0;
		while (totalHeight < this.mPAGE_H-this.mPAGE_PADDING_V) {
			String paraContent = readParagraphForward(aEpubBookStruct, currentCursor);
			// Reading past the last paragraph ends the book: mEndCursor becomes null and the page
			// keeps the lines built so far.
			if(currentCursor.paraIndex>=aEpubBookStruct.mParaStyle.size()){
				mEndCursor=null;
				return;
			}
			BookDrawType paraType=aEpubBookStruct.mParaStyle.get(currentCursor.paraIndex);
			ArrayList<PageLineCursor> lines = buildLines(paraContent, paraType, this.mPAGE_W-this.mPAGE_PADDING_H, this.mPAGE_H-this.mPAGE_PADDING_V-totalHeight, currentCursor,true);
			for(PageLineCursor pageLineCursor:lines){
				// buildLines measures from the top padding, so each line is moved down by the
				// height already filled.
				pageLineCursor.setLinePositionY(pageLineCursor.getmLinePositionY()+totalHeight);
			}
			this.mPageLines.addAll(lines);
			// An empty result, meaning no room is left or the paragraph is empty, ends the page.
			if(lines.size()<=0){
				break;
			}
			// The height used so far is the last line's bottom minus the top padding.
			totalHeight=(lines.get(lines.size()-1).getmLinePositionY()-this.mPAGE_PADDING_V);
		}
		// If the cursor has reached the paragraph's mParaOffsets value, the end cursor points at
		// the start of the next paragraph.
		if(aEpubBookStruct.mParaOffsets.get(currentCursor.paraIndex)<=currentCursor.paraOffset){
			currentCursor.paraIndex++;
			currentCursor.paraOffset=0;
		}
		mEndCursor = currentCursor.clone();
	}

	@Override
	public void buildPageStructBackward(BookStruct bookStruct){
		PageCursor currentCursor = this.mEndCursor.clone();
		EpubBookStruct aEpubBookStruct=(EpubBookStruct)bookStruct;
		int totalHeight=0;
		while (totalHeight < this.mPAGE_H-this.mPAGE_PADDING_V) {
			// Stepping before the first paragraph returns with mEndCursor null and mStartCursor
			// not set.
			if(currentCursor.paraIndex<0){
				mEndCursor=null;
				return;
			}
			String paraContent = readParagraphBackward(aEpubBookStruct, currentCursor);
			MM.sysout(paraContent);
			BookDrawType paraType=aEpubBookStruct.mParaStyle.get(currentCursor.paraIndex);
			ArrayList<PageLineCursor> lines = buildLines(paraContent, paraType, this.mPAGE_W-this.mPAGE_PADDING_H, this.mPAGE_H-totalHeight-this.mPAGE_PADDING_V, currentCursor,false);
			// Earlier paragraphs are prepended so the lines stay in reading order.
			this.mPageLines.addAll(0,lines);
			if(lines.size()!=0){
				totalHeight+=(lines.get(lines.size()-1).getmLinePositionY()-this.mPAGE_PADDING_V);
			}
			MM.sysout("---------------------------------------------------totalHeight:"+totalHeight);
			// A zero offset makes the next readParagraphBackward step to the previous paragraph.
			currentCursor.paraOffset=0;
			if(currentCursor.paraIndex==0){
				break;//file start
			}
		}
		// Restacks the lines from the page bottom upward; with mPAGE_H 1000, padding 20 and
		// 50-pixel lines the bottoms become 980, 930 and so on, and any line whose top would fall
		// above 20 is dropped.
		int currentPosionY=this.mPAGE_H-this.mPAGE_PADDING_V;
		ArrayList<PageLineCursor> rm=new ArrayList<PageLineCursor>();
		for(int i=mPageLines.size()-1;i>=0;--i){
			this.mPageLines.get(i).setLinePositionY(currentPosionY);
			int currentLineHeight=this.mPageLines.get(i).getLineHeight();
			currentPosionY-=currentLineHeight;
			if(currentPosionY<this.mPAGE_PADDING_V){
				rm.add(this.mPageLines.get(i));
			}
		}
		this.mPageLines.removeAll(rm);
		// Needs at least one kept line; the gap between the first line's top and the top padding
		// is removed so the page is top-aligned.
		int vGap=this.mPageLines.get(0).getmLinePositionY()-this.mPageLines.get(0).getLineHeight()-this.mPAGE_PADDING_V;
		for(int i=0;i<this.mPageLines.size();++i){
			this.mPageLines.get(i).setLinePositionY(this.mPageLines.get(i).getmLinePositionY()-vGap);
		}
		this.mStartCursor=this.mPageLines.get(0).LineWords.get(0).clone();
		// A page that starts at the first offset of the first paragraph has no start cursor.
		if(this.mStartCursor.paraIndex==0 &&this.mStartCursor.paraOffset==0){
			this.mStartCursor=null;
		}
	}

	@Override
	public void drawPage(Canvas c) {
		mPaint.setColor(ReaderProfile.getInstance().getCurrentTheme().TextColor);
		int mPAGE_PADDING_H = this.mPAGE_PADDING_H;
		for(PageLineCursor pageLine:mPageLines){
			if(pageLine.LineWords.size()>0){
				// An image line is drawn from its top plus one line spacing, with the spacing
				// taken off its height, and centred on the full page width.
				if(BookDrawType.image.equals(pageLine.getLineStyle())){
					int width = pageLine.LineWords.get(0).width;
					MM.sysout("w ,h : " + width + ", " + (pageLine.getLineHeight() - mLineSpace));
					int top = pageLine.getmLinePositionY() - pageLine.getLineHeight()+ mLineSpace;
					Bitmap bitmap = null;
					try {
						bitmap = scaleBitmap(pageLine.Content, width, pageLine.getLineHeight()- mLineSpace);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					float left =( this.mPAGE_W - width) >> 1;
					if (null != bitmap) {
						c.drawBitmap(bitmap, left, top, mPaint);
						// The scaled bitmap is recycled right after drawing, so each draw decodes
						// it again.
						bitmap.recycle();
					}
					
				}else{
					// The text size is reset per line because each line type has its own size and
					// the paint keeps the last one set.
					LineHeight aLineHeight=getTextSize(pageLine.getLineStyle());
					int aTextSize=aLineHeight.textSize;
					mPaint.setTextSize(aTextSize);
					int x = pageLine.LineWords.get(0).positionX;
					int y = pageLine.getmLinePositionY();
					
					// The whole line is drawn as one string from the first word's x, at the line
					// bottom as baseline.
					c.drawText(pageLine.Content, x, y, mPaint);
				}
			}
		}
	}

	private String readParagraphForward(EpubBookStruct aEpubBookStruct,PageCursor currentCursor) {
		String paraContent = "";
		// Returns null when the cursor is past the last paragraph.
		if(currentCursor.paraIndex>aEpubBookStruct.mParaOffsets.size()-1){
			paraContent=null;
		}else{
			// A cursor at the paragraph's mParaOffsets value is moved to the start of the next
			// paragraph before reading; the caller sees this change.
			if(aEpubBookStruct.mParaOffsets.get(currentCursor.paraIndex)<=currentCursor.paraOffset){
				currentCursor.paraIndex++;
				currentCursor.paraOffset=0;
			}
			byte[] read=aEpubBookStruct.getParagraphContentForward(currentCursor.paraIndex, currentCursor.paraOffset);
			if(read==null){
				paraContent=null;
			}else{
				try {
					// If the book's encoding is unsupported, the exception is printed and the
					// empty string is returned.
					paraContent=new String(read,aEpubBookStruct.getEncoding());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return paraContent;
	}
	
	private String readParagraphBackward(EpubBookStruct aEpubBookStruct,PageCursor currentCursor) {
		String paraContent = "";
		// At offset zero the cursor moves to the previous paragraph, set at its mParaOffsets
		// value.
		if(currentCursor.paraOffset==0){
			currentCursor.paraIndex--;
			currentCursor.paraOffset=aEpubBookStruct.mParaOffsets.get(currentCursor.paraIndex);
		}
		byte[] read=aEpubBookStruct.getParagraphContentBackward(currentCursor.paraIndex, currentCursor.paraOffset);
		if(read==null){
			paraContent=null;
		}else{
			try {
				paraContent=new String(read,aEpubBookStruct.getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return paraContent;
	}
	
}
