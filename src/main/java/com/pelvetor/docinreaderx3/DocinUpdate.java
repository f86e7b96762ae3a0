/*
 * Handles a version change by walking the application's loaded book list and calling getBookPath
 * on each entry; a null or empty list does nothing.
 */
package com.pelvetor.docinreaderx3;

import android.content.Context;

import com.pelvetor.comtools.MM;
import com.pelvetor.newshelf.data.BookMetaInfo;

import java.util.ArrayList;

public class DocinUpdate {
	
	public void update(Context context) {
		updatePluginTo2_4_7();
	}

	private void updatePluginTo2_4_7(){
		MM.sysout("bug", "updatePluginTo2_4_7");
		ArrayList<BookMetaInfo> mAllBookData = DocinApplication.getInstance().mAllBookData;
		if (mAllBookData != null && mAllBookData.size() > 0) {
			for (BookMetaInfo book : mAllBookData) {
				book.getBookPath();
			}
		}
		
	}

}
