/*
 * Supplies the rows of a swipe-menu list view from a list of Bookmark entries. Each row shows the
 * modification time, the content and a one-based position number. A left-swipe delete item removes
 * the mark through FlashReadInfoManager, removes it from the caller's list in place, refreshes the
 * rows and notifies the empty listener when no rows remain.
 */
package com.pelvetor.mupdf;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util.AppUtils;
import app.reader.data.Bookmark;
import menu.Menu2;
import menu.MenuCreator;
import menu.MenuItem;

public class PdfMarkAdapter extends BaseAdapter {

	private Context mContext;
	private SwipeMenuListView mSwipeLv;
	private List<Bookmark> data;
	private DateFormat df;
	/**
	 * Used only by the delete handler to remove a mark from local storage.
	 */
	private FlashReadInfoManager mFlashReadInfoManager;
	private ThumbActivity.OnDataEmptyListener mDataEmptyListener;
	
	public PdfMarkAdapter(Context context,SwipeMenuListView lv,List<Bookmark> data,FlashReadInfoManager manager) {
		this.mContext = context;
		this.mSwipeLv = lv;
		this.data = data;
		this.mFlashReadInfoManager = manager;
		this.df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		initSwipeMenuLv();
	}
	
	/**
	 * With a null list view, no delete menu is installed and rows are only displayed.
	 */
	private void initSwipeMenuLv() {
		if (mSwipeLv == null) {
			return;
		}
		mSwipeLv.setMenuCreator(new MenuCreator() {

			@Override
			public void create(Menu2 menu) {
				
				MenuItem deleteItem = new MenuItem(mContext);
				deleteItem.setActiveIcon(new ColorDrawable(Color.rgb(217,63,37)));
				deleteItem.setFlags(AppUtils.dpToPxValue(90.0F));
				deleteItem.setIconResource(R.drawable.menu_ic_del);
				menu.addItem(deleteItem);
			}

		});

		mSwipeLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, Menu2 menu, int index) {
				// Index 0 is the single delete item built by the menu creator. The mark is fetched
				// before data.remove so the position still refers to it.
				if (index == 0) {
					Bookmark mark = data.get(position);
					mFlashReadInfoManager.deleteMarkerLocal(mark);
					data.remove(position);
					notifyDataSetChanged();
					// This reaches mDataEmptyListener without a null check, so
					// setDataEmptyListener must be called first.
					if (data.size() == 0) {
						mDataEmptyListener.onDataEmpty();
					}
				}
				return false;
			}
		});
		mSwipeLv.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view to reuse.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bookmark_item, parent,false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.tv_date = (TextView) convertView.findViewById(R.id.txt_label);
			holder.tv_page = (TextView) convertView.findViewById(R.id.txt_page);
			holder.tv_content = (TextView) convertView.findViewById(R.id.txt_content);
		}
		
		Bookmark mark = data.get(position);
		holder.tv_date.setText(df.format(new Date(mark.modifyTime)));
		holder.tv_content.setText(mark.content);
		// paragraphIndexInChapter is zero-based and is shown plus one, so an index of 0 displays
		// "1".
		holder.tv_page.setText(String.valueOf(mark.location.paragraphIndexInChapter+1));
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView tv_date;
		public TextView tv_page;
		public TextView tv_content;

		private ViewHolder() {}
	}
	
	/**
	 * Must be set before the user can delete the last bookmark.
	 */
	public void setDataEmptyListener(ThumbActivity.OnDataEmptyListener listener) {
		mDataEmptyListener = listener;
	}
}
