/*
 * Turns a list of paragraph start offsets into paragraph objects on demand and keeps a small cache
 * of them around the last index built. The offset list, buffer stream, layout config and optional
 * TOC list must be set before any lookup, because each new paragraph copies those references when
 * it is created. Cursor lookups scan the offsets and then go through the same index lookup. Cache
 * access and trimming are synchronized on the manager.
 */
package com.pelvetor.bookreader.book.txt;

import com.pelvetor.bookreader.book.DocinLayoutConfig;
import com.pelvetor.bookreader.book.DocinLocation;
import com.pelvetor.comtools.MM;
import com.pelvetor.database.entity.TOCEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class DocinTxtParagraphManager {
	/**
	 * Paragraph start offsets by paragraph index; the cursor scan takes the first offset at or
	 * after the cursor, so it treats this list as ascending.
	 */
	private ArrayList<Integer> lineBreakerList;

	private DocinTxtBufferStream txtBufferStream;
	/**
	 * Cache keyed by paragraph index, trimmed by minilized each time a new paragraph is built.
	 */
	private HashMap<Integer, DocinTxtParagraph> map = new HashMap<Integer, DocinTxtParagraph>();
	// 目录数据存储
	private ArrayList<TOCEntity> txtTocArray = null;
	
	public ArrayList<TOCEntity> getTxtTocArray() {
		return txtTocArray;
	}

	public void setTxtTocArray(ArrayList<TOCEntity> txtTocArray) {
		this.txtTocArray = txtTocArray;
	}

	private DocinLayoutConfig mConfig;
	public DocinLayoutConfig getConfig() {
		return mConfig;
	}

	public void setConfig(DocinLayoutConfig mConfig) {
		this.mConfig = mConfig;
	}

	public DocinTxtBufferStream getTxtBufferStream() {
		return txtBufferStream;
	}

	public void setTxtBufferStream(DocinTxtBufferStream txtBufferStream) {
		this.txtBufferStream = txtBufferStream;
	}

	public void setLineBreakerList(ArrayList<Integer> mParaOffsets) {
		this.lineBreakerList = mParaOffsets;
	}

	public ArrayList<Integer> getLineBreakerList() {
		return lineBreakerList;
	}

	/**
	 * Scans for the first offset at or after Cursor. Forward returns that paragraph and backward
	 * returns the one before it. Backward at i == 0 asks for index -1, which gives null. A cursor
	 * past every offset gives null forward and the last paragraph backward.
	 */
	public DocinTxtParagraph getParagraphAtCursor(int Cursor, boolean isForward) {
		for (int i = 0; i < lineBreakerList.size(); i++) {
			if (isForward) {
				if (lineBreakerList.get(i) >= Cursor) {
					return getParagraphAtIndex(i);
				}
			} else {
				if (lineBreakerList.get(i) >= Cursor) {
					return getParagraphAtIndex(i - 1);
				}
			}
		}
		return isForward ? null : getLastParagraph();
	}

	// 清理段落缓存，只保留与当前段落相距不超过5的段落
	public synchronized void minilized(int progress) {
		// Keys are collected first and removed afterwards, because removing from the key set while
		// iterating it would throw ConcurrentModificationException. Example: progress 10 keeps
		// keys 5 to 15 and drops 4 and 16.
		ArrayList<Integer> removeKeyList = new ArrayList<Integer>(3);
		for (int key : map.keySet()) {
			if (Math.abs(key - progress) > 5) {
				removeKeyList.add(key);
			}
		}
		for (int key : removeKeyList) {
			map.remove(key);
		}
	}

	public synchronized DocinTxtParagraph getParagraphAtIndex(int progress) {
		MM.debugAsset(lineBreakerList);
		MM.debugAsset(txtBufferStream);
		DocinTxtParagraph txtParagraph = null;
		// An index outside the list, including the -1 a backward cursor lookup can pass, returns
		// null and caches nothing.
		if (progress >= 0 && progress < lineBreakerList.size()) {
			txtParagraph = map.get(progress);
			if (txtParagraph == null && progress < lineBreakerList.size())// 这里必须要检查p参数的有效性，不然很容易出现数组越界的bug
			{
				txtParagraph = new DocinTxtParagraph();
				// The last paragraph has no following offset, so its end is open. Example: offsets
				// [0, 120, 300] give index 1 the range 120 to 300 and index 2 the range 300 to
				// Integer.MAX_VALUE.
				if (progress == lineBreakerList.size() - 1) {
					txtParagraph.cursorRange.startCursor = lineBreakerList.get(progress);
					txtParagraph.cursorRange.endCursor = Integer.MAX_VALUE;
				} else {
					txtParagraph.cursorRange.startCursor = lineBreakerList.get(progress);
					txtParagraph.cursorRange.endCursor = lineBreakerList.get(progress + 1);
				}

				txtParagraph.paraIndex = progress;
				txtParagraph.txtBufferStream =  txtBufferStream;
				txtParagraph.mConfig = mConfig;
				txtParagraph.mDocinPageRange.mStartLocation = new DocinLocation(0, progress, 0);
				// length() is called only after the range, stream and config have been set above.
				txtParagraph.mDocinPageRange.mStopLocation = new DocinLocation(0, progress, txtParagraph.length());
				if(isMenu(progress)){
					txtParagraph.isMenu = true;
				}
				// Trimming happens before the insert, so the new entry survives and at most 11
				// keys remain: progress-5 through progress+5.
				minilized(progress);
				map.put(progress, txtParagraph);

			}
		}
		return txtParagraph;
	}
	
	// 判断指定的章节段落是否为目录
	private boolean isMenu(int index){
		if (txtTocArray != null) {
			for (int i = 0; i < txtTocArray.size(); i++) {
				if(txtTocArray.get(i).getContentParagraphIndexInChapter() == index){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}

	/**
	 * With an empty offset list this asks for index -1 and so returns null.
	 */
	public DocinTxtParagraph getLastParagraph() {
		return getParagraphAtIndex(lineBreakerList.size() - 1);
	}

	/**
	 * Cached paragraphs keep the stream and config references they were built with; after
	 * clearing, the next lookups rebuild paragraphs from the current fields.
	 */
	public synchronized void clearCache() {
		map.clear();
	}

}
