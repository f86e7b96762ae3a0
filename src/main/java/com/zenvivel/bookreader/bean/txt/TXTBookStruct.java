/*
 * Indexes a plain text file by paragraph byte offsets and serves paragraph bytes, lines and
 * sentences from a read-only memory map of it. Loading runs in order: onBookStructLoadStart
 * records the length and maps the file, toLoadBookStruct fills mParaOffsets from TxtDecoder
 * callbacks, and onBookStructLoadEnd fixes paraNum from that list. Readers turn a (paragraph,
 * offset) pair into an absolute position as mParaOffsets[paragraph] + offset and copy bytes from
 * fileData, a paragraph ending where the next starts or at fileLen. Text is decoded with
 * mEncoding, which the constructor sets.
 */
package com.zenvivel.bookreader.bean.txt;

import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.bookreader.book.DocinPageRange;
import com.pelvetor.comtools.MM;
import com.zenvivel.bookreader.bean.BookFile.BookStruct;
import com.zenvivel.bookreader.bean.PageCursor;
import com.zenvivel.bookreader.bean.PageSelection;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class TXTBookStruct extends BookStruct{
	static final int MAX_RGB_VALUE = 16777215;

	private String mEncoding = "GBK";
	/**
	 * Byte offset where each paragraph starts, with 0 first once loaded.
	 */
	private ArrayList<Integer> mParaOffsets;
	/**
	 * Stays 0 until onBookStructLoadEnd, so getParagraphNum reports no paragraphs while
	 * mParaOffsets is still filling.
	 */
	private int paraNum;
	private long fileLen;
	private MappedByteBuffer fileData;

	public TXTBookStruct(String encoding) {
		super();
		this.mEncoding = encoding;
		mParaOffsets = new ArrayList<Integer>();
	}

	@Override
	public int getParagraphNum() {
		return paraNum;
	}

	@Override
	public int getOffsetInParagraph(int paraNum) {
		return mParaOffsets.get(paraNum);
	}

	/**
	 * Clears the index only; fileData and fileLen keep their values.
	 */
	@Override
	public void close() {
		paraNum = 0;
		mParaOffsets.clear();
	}

	/**
	 * Returns the bytes from paraOffset to the end of the paragraph, or null when the index is
	 * beyond the list or the start is at or past the file end. Example: offsets [0, 10, 25] and
	 * fileLen 40; (1, 3) copies bytes 13 to 24, 12 bytes, and (2, 0) copies 25 to 39.
	 */
	@Override
	public byte[] getParagraphContentForward(int paraIndex, int paraOffset) {
		byte[] chars = null;
		if (mParaOffsets.size() >= paraIndex + 1) {
			int start = mParaOffsets.get(paraIndex) + paraOffset;
			if (start < fileLen) {
				int end = paraIndex + 1 >= mParaOffsets.size() ? (int)fileLen : mParaOffsets.get(paraIndex + 1);
				chars = new byte[end - start];
				try {
					for(int i = 0; i < chars.length; i ++) {
						chars[i] = fileData.get(i + start);
					}
				}catch(Exception e) {
				}
			}
		}
		return chars;
	}

	/**
	 * Returns the paragraph's bytes from its start up to paraOffset, the text before the cursor;
	 * an offset of 0 in a later paragraph gives an empty array, while the book start (0, 0) or
	 * negative values give null.
	 */
	@Override
	public byte[] getParagraphContentBackward(int paraIndex, int paraOffset) {
		byte[] chars = null;
		if (paraIndex >= 0 && paraOffset >= 0 && !(paraIndex == 0 && paraOffset == 0)) {
			int end = mParaOffsets.get(paraIndex) + paraOffset;
			int start = mParaOffsets.get(paraIndex);
			chars = new byte[end - start];
			for(int i = 0; i < chars.length; i ++) {
				chars[i] = fileData.get(i + start);
			}
		}
		return chars;
	}


	/**
	 * Maps the whole file read-only; a mapping does not depend on the channel, so closing the
	 * RandomAccessFile leaves fileData usable. An I/O error is printed and leaves fileData unset.
	 */
	@Override
	protected void onBookStructLoadStart(File file, int part) {
		MM.sysout("txt", "---onBookStructLoadStart---");
		fileLen = file.length();
		MM.sysout("txt", "fileLen: " + fileLen);
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				fileData = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLen);
			} finally {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void toLoadBookStruct(File file, int part) {
		MM.sysout("txt", "---toLoadBookStruct---");
		MM.sysout("txt", "文件结构生产开始 : " + System.currentTimeMillis());
		// Seeds the first paragraph at 0; callback offsets of 0 or below are dropped so that
		// paragraph is recorded only once.
		mParaOffsets.add(0);
		TxtDecoder.decode(file.getAbsolutePath(), mEncoding, new TxtDecoder.TxtDecoderCallback() {
				@Override
				public void callback(int offset) {
					if (offset > 0) {
						mParaOffsets.add(offset);
					}
				}
			}
		);
		MM.sysout("txt", "文件结构生产完毕 : " + System.currentTimeMillis());
	}

	@Override
	protected boolean onBookStructLoadEnd(File file, int part) {
		MM.sysout("txt", "---onBookStructLoadEnd---");
		paraNum = mParaOffsets.size();
		MM.sysout("txt", "mParaOffsets大小: " + paraNum);
		return true;
	}

	@Override
	public String getEncoding() {
		return mEncoding;
	}

	/**
	 * Copies the absolute byte range between the selection's start and end cursors and decodes it;
	 * e.g. start (1, 2) and end (2, 4) with offsets [0, 10, 25] read bytes 12 to 28. Returns null
	 * if mEncoding is unsupported.
	 */
	@Override
	public String getContentBySelection(PageSelection currentSelection) {
		int startP = currentSelection.getStartCursor().paraIndex;
		int startO = currentSelection.getStartCursor().paraOffset;
		int endP = currentSelection.getEndCursor().paraIndex;
		int endO = currentSelection.getEndCursor().paraOffset;
		
		int start = mParaOffsets.get(startP) + startO;
		int end = mParaOffsets.get(endP) + endO;
		
		byte[] chars = new byte[end - start];
		try {
			for (int i = 0; i < chars.length; i ++) {
				chars[i] = fileData.get(i + start);
			}
		} catch(Exception e) {
		}
		
		String linkStr = null;
		try {
			linkStr = new String(chars, mEncoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return linkStr;
	}

	@Override
	public int getCurrentLoadPart() {
		return 0;
	}

	@Override
	public PageCursor getFirstCursor() {
		return new PageCursor();
	}
	
	/**
	 * Points just past the last byte: the last paragraph with its full byte length, e.g. offsets
	 * [0, 10, 25] and fileLen 40 give (2, 15). Needs a non-empty index.
	 */
	@Override
	public PageCursor getLastCursor() {
		int lastParaIndex = mParaOffsets.size() - 1;
		int lastOffset = mParaOffsets.get(lastParaIndex);
		PageCursor pc = new PageCursor(lastParaIndex, (int)(fileLen - lastOffset));
		return pc;
	}

	/**
	 * A null cursor means the book start, and a cursor at or past the next paragraph's start first
	 * moves to that paragraph's start. The rest of the paragraph is decoded and, when longer than
	 * MinLineLen characters, cut after the first LineBreak character at index MinLineLen or later,
	 * or kept whole if none; the end location adds the re-encoded byte length of the kept text.
	 * Returns null when no bytes are left.
	 */
	@Override
	public DocinPageRange getOneLine(DocinLocation cursor) {
		DocinPageRange cursorStruct = null;
		DocinLocation currentCursor = (cursor == null ? new DocinLocation() : cursor).clone();
		String fixLineContentString = "";
		if (currentCursor.chapterIndex + 1 < getParagraphNum() && getOffsetInParagraph(currentCursor.chapterIndex) + currentCursor.stringIndex >= getOffsetInParagraph(currentCursor.chapterIndex + 1)) {
			currentCursor.chapterIndex ++;
			currentCursor.stringIndex = 0;
		}

		byte[] contentData = getParagraphContentForward(currentCursor.chapterIndex, currentCursor.stringIndex);
		if (contentData != null) {
            try {
                fixLineContentString = new String(contentData, getEncoding());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

			if (fixLineContentString.length() > MinLineLen) {
				int lineStringIndex = MinLineLen;
				for(int i=MinLineLen; i < fixLineContentString.length(); i++){
					if(LineBreak.indexOf(fixLineContentString.charAt(i)) != -1){
						lineStringIndex = i;
						break;
					}
					lineStringIndex = i;
				}

				// The + 1 keeps the break character in the line; with no break found
				// lineStringIndex is the last index, so the whole text stays.
				fixLineContentString = fixLineContentString.substring(0, lineStringIndex + 1);
			}
			DocinLocation endCursor = null;
			try {
				endCursor = new DocinLocation(currentCursor.chapterIndex, currentCursor.stringIndex + fixLineContentString.getBytes(getEncoding()).length);
			} catch (UnsupportedEncodingException e) {
				endCursor = currentCursor.clone();
			}

			cursorStruct = new DocinPageRange();
			cursorStruct.mStartLocation = currentCursor.clone();
			cursorStruct.mStopLocation = endCursor.clone();
			cursorStruct.contentString = fixLineContentString;
		}
		return cursorStruct;
	}

	/**
	 * Joins the text since the last LineBreak before the cursor with the text up to and including
	 * the next one, and sets start and end cursors by their encoded byte lengths within the
	 * cursor's paragraph. If the encoding is unsupported both cursors stay null.
	 */
	@Override
	public PageSelection getOneSentence(final PageCursor cursor) {
		String forwardContent  = getForwardSentence(cursor);
		String backwardContent = getBackwardSentence(cursor);
		String ttSentence = backwardContent + forwardContent;
		PageCursor currentCursor = cursor.clone();
		String selection = getBackwardSentence(cursor) + getForwardSentence(cursor);
		PageCursor endCursor = null;
		PageCursor startCursor = null;

		try {
			endCursor = new PageCursor(currentCursor.fileIndex, currentCursor.paraIndex, currentCursor.paraOffset + forwardContent
					.getBytes(getEncoding()).length);
			startCursor = new PageCursor(currentCursor.fileIndex, currentCursor.paraIndex, currentCursor.paraOffset - backwardContent
					.getBytes(getEncoding()).length);
		} catch (UnsupportedEncodingException e) {
		}
		PageSelection cs =  new PageSelection(null, startCursor, endCursor, 0);
		cs.mSelectionText = selection;
		return  cs;
	}
	
	/**
	 * Same move to the next paragraph's start as getOneLine, then keeps the text up to and
	 * including the first LineBreak character, or the whole rest of the paragraph.
	 */
	private String getForwardSentence(final PageCursor cursor) {
		PageCursor currentCursor = (cursor == null ? new PageCursor() : cursor).clone();
		String fixLineContentString = "";
		if (currentCursor.paraIndex + 1 < getParagraphNum() && getOffsetInParagraph(currentCursor.paraIndex) + currentCursor.paraOffset >= getOffsetInParagraph(currentCursor.paraIndex + 1)) {
			currentCursor.paraIndex ++;
			currentCursor.paraOffset = 0;
		}

		byte[] contentData = getParagraphContentForward(currentCursor.paraIndex, currentCursor.paraOffset);
		if (contentData != null) {
			try {
				fixLineContentString = new String(contentData, getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int index = 0;
			for(int i=0; i < fixLineContentString.length(); i++){
				if(LineBreak.indexOf(fixLineContentString.charAt(i)) != -1){
					index = i;
					break;
				}
				index = i;
			}
			fixLineContentString = fixLineContentString.substring(0, index + 1);
		} else {
			fixLineContentString = "";
		}
		return fixLineContentString;
	}
	
	/**
	 * Scans the text before the cursor from its end; on a LineBreak character at i it keeps only
	 * what follows it, and with none index ends at -1 so all of it is kept. E.g. "ab.cd" with '.'
	 * in LineBreak gives "cd".
	 */
	private String getBackwardSentence(final PageCursor cursor) {
		PageCursor currentCursor = (cursor == null ? new PageCursor() : cursor).clone();
		String fixLineContentString = "";
		byte[] contentData = getParagraphContentBackward(currentCursor.paraIndex, currentCursor.paraOffset);
		if (contentData != null) {
			try {
				fixLineContentString = new String(contentData, getEncoding());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			int index = 0;
			for(int i = fixLineContentString.length() - 1; i >= 0; i --){
				if(LineBreak.indexOf(fixLineContentString.charAt(i)) != -1){
					index = i;
					break;
				}
				index = i - 1;
			}
			if (fixLineContentString.length() > 0) {
				fixLineContentString = fixLineContentString.substring(index + 1, fixLineContentString.length());
			}
		} else {
			fixLineContentString = "";
		}
		return fixLineContentString;
	}
}
