/*
 * While Logger is enabled, each resume schedules a launch of MMBookReader one second later. The
 * launch opens the next book from the application's current-open list and wraps back to the first
 * book after the last one. onCreate captures that list and a reusable intent once. lastOpenIndex
 * lives on across resumes, so each return to this screen opens the following book.
 */
package com.zenvivel.mmbookreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinActivity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.zlibrary.ui.android.R;

import java.io.File;
import java.util.ArrayList;

public class FakeShlef extends DocinActivity{
	ArrayList<BookMetaInfo>list;
	Intent intent;
	long bookId;
	String bookPath;
	int lastOpenIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fakeshelf);

		// bookPath is null only on a fresh instance, so this block runs once per instance.
		// getData() must be non-null here.
		if (bookPath == null) {
			bookId = getIntent().getLongExtra("BookId", -1);
			bookPath = getIntent().getData().getPath();

			intent = new Intent(this, MMBookReader.class);
			list = DocinApplication.getInstance().mCurrentOpenBookData;
		}
	}

	public void testOpenBook() {
		if (Logger.enabled) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					// With 3 books the index runs 0, 1, 2 and then wraps to 0 on the fourth
					// resume. An empty list leaves it at 0 and launches nothing.
					if(list.size()==lastOpenIndex){
						lastOpenIndex = 0;
					}
					if(list.size()>0){
						BookMetaInfo info = list.get(lastOpenIndex);
						// The same Intent is reused, so each launch overwrites its data URI and
						// BookId extra with the current entry's values.
						intent.setData(
								Uri.fromFile(new File(
										info.getBookPath())))
										.setAction(
												Intent.ACTION_VIEW)
												.putExtra(
														"BookId",
														info.getBookId());
						startActivity(intent);
						lastOpenIndex+=1;
					}
				}
			}, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		testOpenBook();
	}
}
