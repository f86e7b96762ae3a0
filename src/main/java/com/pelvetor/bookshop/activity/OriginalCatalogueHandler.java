/*
 * Turns the results that OriginalCataloguePageCallback posts into views of
 * BookOriginalCatalogueActivity. On PAGE_LOADED it shows the chapter list, and on PAGE_FAILED the
 * error panel. It reads the chapters and totalCount that the callback stored on the activity
 * before sending, and the page count carried in arg1. Choosing a spinner entry calls the
 * activity's loadPage with the matching page number.
 */
package com.pelvetor.bookshop.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.pelvetor.docinreaderx3.R;

import java.util.Arrays;

import util.ToastUtil;

/**
 * Shows a loaded catalogue page, or the error panel, on the main thread. The page spinner is
 * built once, from the first page's totals: 100 chapters an entry, the last capped at the total.
 */
class OriginalCatalogueHandler extends Handler {
	private final BookOriginalCatalogueActivity activity;

	OriginalCatalogueHandler(BookOriginalCatalogueActivity activity) {
		// Bound to the main looper, so handleMessage may touch views whichever thread sent the
		// message.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		final BookOriginalCatalogueActivity a = activity;
		// contentLayout is hidden for every message, loaded or failed.
		a.contentLayout.setVisibility(View.GONE);
		switch (msg.what) {
		case OriginalCataloguePageCallback.PAGE_LOADED:
			// A null or empty page is treated like a failure and shows the error panel instead of
			// the list.
			if (a.chapters != null && a.chapters.size() > 0) {
				a.errorLayout.setVisibility(View.GONE);
				a.loadingLayout.setVisibility(View.VISIBLE);
				a.chapterAdapter.setDatas(a.chapters);
				a.chapterAdapter.notifyDataSetChanged();
			} else {
				a.errorLayout.setVisibility(View.VISIBLE);
			}
			// spinnerAdapter doubles as a built-once flag: later pages leave the entries and the
			// listener as they are, even if the totals change.
			if (a.spinnerAdapter == null) {
				a.tipView.setText("共" + a.totalCount + "章");
				a.promptItems = new CharSequence[msg.arg1];
				for (int i = 0; i < msg.arg1; i++) {
					// For example, totalCount 250 with arg1 3 gives the entries 1-100章, 101-200章
					// and 201-250章.
					int end = Math.min(100 * (i + 1), a.totalCount);
					a.promptItems[i] = (100 * i + 1) + "-" + end + "章";
				}
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(a,
						android.R.layout.simple_spinner_item, Arrays.asList(a.promptItems));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				a.spinnerAdapter = adapter;
				a.chapterSpinner.setAdapter(adapter);
				a.chapterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Spinner positions start at 0 and pages at 1.
						a.selectedIndex = position;
						// pageNumber is set before loadPage receives it, and the list scrolls back
						// to its top first.
						a.pageNumber = position + 1;
						a.chapterList.setSelection(0);
						a.loadPage(a.pageNumber);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
			break;
		case OriginalCataloguePageCallback.PAGE_FAILED:
			a.errorLayout.setVisibility(View.VISIBLE);
			// obj holds the Boolean network-error flag: true shows the day_login string resource,
			// and false shows the generic chapter failure text.
			if ((Boolean) msg.obj) {
				ToastUtil.showToast(a.getString(R.string.day_login));
			} else {
				ToastUtil.showToast("获取章节信息失败");
			}
			break;
		}
	}
}
