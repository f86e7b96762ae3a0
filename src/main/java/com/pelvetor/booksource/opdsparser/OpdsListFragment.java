/*
 * Shows one OPDS feed's entries in a ListView and hands taps to the hosting activity through
 * OpdsCallback. mPage keeps the last feed so onCreateView can rebind it whenever the view is
 * rebuilt. Entries with a file link open book info, and entries with only an XML link open another
 * list. The first visible row is written to the page through setTotalCount on pause and before
 * opening a book.
 */
package com.pelvetor.booksource.opdsparser;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetor.reader.base.base.BetterLifecycleFragment;
import com.umeng.analytics.MobclickAgent;

import opds.feed.Feed;
import opds.feed.FeedEntry;

import util.ToastUtil;

public class OpdsListFragment extends BetterLifecycleFragment
        implements AdapterView.OnItemClickListener{

	public OpdsCallback callback = null;
	
	/**
	 * Implemented by the hosting activity; onAttach casts the activity to it, so a host without it
	 * fails there with ClassCastException.
	 */
	public interface OpdsCallback	{
		void openNewList(String url, String title);
		void openNewBookInfo(FeedEntry feedEntry);
	}
	
	public ListView mPullRefreshListView;
	public OpdsAdapter adapter = null;
	
	public Feed mPage = null;
	
	/**
	 * Needs onCreateView to have run first, because the adapter is created there; it replaces the
	 * adapter's rows with the page's entries and remembers the page.
	 */
	public void loadOpdsPage(final Feed page)	{
		if(page.url != null && !"".equals(page.url)){
		}
		
			//重置
			mPage = page;
			adapter.setDatas(page.getEntries());
			adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (OpdsCallback)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.opds_list, null);
		mPullRefreshListView = (ListView)view.findViewById(R.id.lv_opds);
		adapter = new OpdsAdapter(getActivity());
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnItemClickListener(this);
		
		// Rebinds the page kept from an earlier view, so a recreated view shows the same entries.
		if(mPage != null)
			loadOpdsPage(mPage);
		
		return view;
	}

	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—第三方书籍列表");

		if (mPage != null) {
			mPage.setTotalCount(this.getFirstItemPosition());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
		// Removes header rows so position indexes the adapter data; with one header, tapped row 3
		// maps to entry 2.
		position-=((ListView)adapterView).getHeaderViewsCount();
		final FeedEntry feedEntry = adapter.getItem(position);
		
		// A non-empty file link wins over an XML link; an entry with neither only shows a toast.
		if (feedEntry.getFileHref() != null && !"".equals(feedEntry.getFileHref())) {
			mPage.setTotalCount(this.getFirstItemPosition());
			callback.openNewBookInfo(feedEntry);
		} else if (feedEntry.getXmlHref() != null && !"".equals(feedEntry.getXmlHref())) {
			callback.openNewList(feedEntry.getXmlHref(), feedEntry.getTitle());
		} else {
			ToastUtil.show("无法打开");
		}
	}

	public int getFirstItemPosition() {
		return mPullRefreshListView.getFirstVisiblePosition();
	}


	@Override
	public void onFragmentResume(boolean isFirstVisible, boolean isFirstInvisible) {
		MobclickAgent.onPageStart("书城—第三方书籍列表");
	}
}
