/*
 * Backs a chapter catalogue list keyed by a chapter's numeric mode. Each row shows the title and
 * either a "免费" label, an empty label or a lock icon, depending on the mode and the login state
 * returned by syncUserInfo. Rows are recycled through a holder kept in the view tag. setDatas
 * replaces the constructor's list contents in place and addAll appends to it.
 */
package com.pelvetor.bookshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.UserAccountManager;

import app.book.ChapterInfo2;

import java.util.List;
import com.pelvetor.zlibrary.ui.android.R;

public class BookOriginalCatalogueAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ChapterInfo2> mDatas;
	private LayoutInflater mInflater;

	public BookOriginalCatalogueAdapter(Context context, List<ChapterInfo2> datas) {
		super();
		this.mContext = context;
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	
	@Override
	public int getCount() {
		if (mDatas != null) {
			return mDatas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mDatas != null && mDatas.size() > 0
				&& position >= 0 && position < mDatas.size()) {
			return mDatas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OriginalCatalogueHolder holder = null;
		// A holder with the three child views is stored as the tag of a new row and read back when
		// the row is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bs_item_book_catalogue_original, parent, false);
			holder = new OriginalCatalogueHolder();
			holder.chapterNameView = (TextView) convertView.findViewById(R.id.id_tv_original_catalogue_item);
			holder.freeLabelView = (TextView) convertView.findViewById(R.id.id_tv_original_catalogue_free);
			holder.lockIconView = (ImageView) convertView.findViewById(R.id.id_iv_original_catalogue_needtobuy);
			convertView.setTag(holder);
		} else {
			holder = (OriginalCatalogueHolder) convertView.getTag();
		}
		final ChapterInfo2 chapter = mDatas.get(position);
		holder.chapterNameView.setText(chapter.title);
		// Login state is synced once per bound row, not once per list.
		UserAccountManager accountManager = new UserAccountManager(mContext);
		boolean isLogin = accountManager.syncUserInfo();
		if (isLogin) {
			int type = chapter.mode;
			// When logged in, mode 1 shows the label with "免费", mode 2 shows the lock, and mode 3
			// shows an empty label and falls into default, which does nothing.
			switch (type) {
			// Every case sets both views so a recycled row does not keep its old state. Other
			// modes leave the views unchanged.
			case 1:
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("免费");
				holder.lockIconView.setVisibility(View.GONE);
				break;
			case 2:
				holder.freeLabelView.setVisibility(View.GONE);
				holder.lockIconView.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("");
				holder.lockIconView.setVisibility(View.GONE);
			default:
				break;
			}
		} else {
			int type = chapter.mode;
			// When logged out, modes 2 and 3 share one branch, so both show the lock.
			switch (type) {
			case 1:
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("免费");
				holder.lockIconView.setVisibility(View.GONE);
				break;
			case 2:
			case 3:
				holder.freeLabelView.setVisibility(View.GONE);
				holder.lockIconView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	
	public void setDatas(List<ChapterInfo2> datas) {
		// Needs a non-null list from the constructor. The change reaches the caller's list too.
		mDatas.clear();
		mDatas.addAll(datas);
	}

	/**
	 * Adds chapters after the current ones without clearing them.
	 */
	public void addAll(List<ChapterInfo2> datas) {
		mDatas.addAll(datas);
	}
	
	public final class OriginalCatalogueHolder {
		public TextView chapterNameView;
		public TextView freeLabelView;
		public ImageView lockIconView;
	}
	
}
