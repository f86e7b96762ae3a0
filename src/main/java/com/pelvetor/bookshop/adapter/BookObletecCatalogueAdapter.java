/*
 * Backs a chapter catalogue list in which each row shows the chapter name plus either a "免费"
 * label, an empty label or a lock icon. Which one appears depends on the chapter's type and on
 * whether syncUserInfo reports a logged-in user. Row views are inflated once and then reused
 * through a holder stored as the view's tag. setDatas and addAll change the constructor's list in
 * place.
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

import app.chapter.ChapterInfo2;

import java.util.List;
import com.pelvetor.zlibrary.ui.android.R;

public class BookObletecCatalogueAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<ChapterInfo2> mDatas;
	private LayoutInflater mInflater;

	public BookObletecCatalogueAdapter(Context context, List<ChapterInfo2> datas) {
		super();
		this.mContext = context;
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		if (mDatas != null) {
			return mDatas.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObletecCatalogueHolder holder = null;
		// A new row caches its three child views in a holder set as its tag. A recycled row reads
		// the holder back, which skips findViewById on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bs_item_book_catalogue_original, parent, false);
			holder = new ObletecCatalogueHolder();
			holder.chapterNameView = (TextView) convertView.findViewById(R.id.id_tv_original_catalogue_item);
			holder.freeLabelView = (TextView) convertView.findViewById(R.id.id_tv_original_catalogue_free);
			holder.lockIconView = (ImageView) convertView.findViewById(R.id.id_iv_original_catalogue_needtobuy);
			convertView.setTag(holder);
		} else {
			holder = (ObletecCatalogueHolder) convertView.getTag();
		}
		ChapterInfo2 chapter = mDatas.get(position);
		holder.chapterNameView.setText(chapter.getChapterName());
		// A new UserAccountManager is created and synced for every row bound. Its boolean result
		// chooses which of the two switches applies.
		UserAccountManager accountManager = new UserAccountManager(mContext);
		boolean isLogin = accountManager.syncUserInfo();
		if (isLogin) {
			int type = chapter.getType();
			// When logged in, type 0 shows the label with "免费", type 1 shows the lock, and type 2
			// shows an empty label. Case 2 runs on into default, which does nothing.
			switch (type) {
			// Each case sets both views' visibility because rows are recycled. A type outside 0 to
			// 2 leaves both views as the reused row last had them.
			case 0:
				holder.lockIconView.setVisibility(View.GONE);
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("免费");
				break;
			case 1:
				holder.freeLabelView.setVisibility(View.GONE);
				holder.lockIconView.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.lockIconView.setVisibility(View.GONE);
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("");
			default:
				break;
			}
		} else {
			int type = chapter.getType();
			// When logged out, type 2 is treated like type 1 and shows the lock instead of the
			// empty label.
			switch (type) {
			case 0:
				holder.lockIconView.setVisibility(View.GONE);
				holder.freeLabelView.setVisibility(View.VISIBLE);
				holder.freeLabelView.setText("免费");
				break;
			case 1:
				holder.freeLabelView.setVisibility(View.GONE);
				holder.lockIconView.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.freeLabelView.setVisibility(View.GONE);
				holder.lockIconView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	
	/**
	 * 将原有数据清空，添加新的数据
	 */
	public void setDatas(List<ChapterInfo2> newDatas) {
		// Needs a non-null list from the constructor. Callers must call notifyDataSetChanged for
		// the list to redraw.
		mDatas.clear();
		mDatas.addAll(newDatas);
	}
	
	/**
	 * 根据position获得ChapterInfo
	 */
	@Override
	public ChapterInfo2 getItem(int position) {
		if (mDatas != null && mDatas.size() > 0
				&& position >= 0 && position < mDatas.size()) {
			return mDatas.get(position);
		}
		return null;
	}
	
	/**
	 * 在AdapterView中添加列表
	 */
	public void addAll(List<ChapterInfo2> newDatas) {
		// Appends after the existing chapters without clearing them, for example when loading a
		// further page.
		mDatas.addAll(newDatas);
	}

	/**
	 * Holds a row's child views so a recycled row can be rebound without looking them up again.
	 */
	public final class ObletecCatalogueHolder {
		public TextView chapterNameView;
		public TextView freeLabelView;
		public ImageView lockIconView;
	}

}
