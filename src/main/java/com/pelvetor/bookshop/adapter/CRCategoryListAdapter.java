/*
 * Shows rows of a category name and a book title for one of two reader groups, chosen by the
 * constructor's category value, and both texts respond to taps. Tapping the category logs an event
 * to both analytics services and opens BooksCategoryListActivity with the category's name and id.
 * Tapping the title logs an event and opens BookDetailActivity with the book id and a come_from
 * marker. Category values other than 0 and 1 log nothing and add no marker, but the activity still
 * starts.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BookDetailActivity;
import com.pelvetor.bookshop.activity.BooksCategoryListActivity;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CRCategoryListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Shared by both click handlers and replaced on every click, so it only ever holds the most
	 * recently built intent.
	 */
	private Intent intent;
	// 0: boys' favourites, 1: girls' favourites
	private int category;
	
	private ArrayList<BookInfo> booksList;

	public CRCategoryListAdapter(ArrayList<BookInfo> booksList, Context mContext, int fromCategory) {
		this.booksList = booksList;
		this.mContext = mContext;
		this.category = fromCategory;
	}

	@Override
	public int getCount() {
		return booksList != null ? booksList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return booksList != null && booksList.size() > 0 && position >= 0
				&& position < booksList.size() ? booksList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.bookshop_hotmain_channel_recommend_item, null);
			holder.tvBookCategroy = (TextView) convertView.findViewById(R.id.tv_book_category);
			holder.tvBookName = (TextView) convertView.findViewById(R.id.tv_book_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvBookCategroy.setText(booksList.get(position).getCategory_name());
		holder.tvBookName.setText(booksList.get(position).getTitle());
		

		// Listeners are set on every bind, not only at inflation, so a recycled row replaces its
		// old listener and the captured position always matches the book now shown.
		holder.tvBookCategroy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (category) {
				case 0:
					MobclickAgent.onEvent(mContext,
							"Bookshop_Boy_Love_NotRemember", booksList.get(
									position).getCategory_name());
					StatService.onEvent(mContext, "BS_Boy_Love_NotRemember", booksList.get(
									position).getCategory_name());
					break;
				case 1:
					MobclickAgent.onEvent(mContext,
							"Bookshop_Girl_Love_NotRemember", booksList.get(
									position).getCategory_name());
					StatService.onEvent(mContext, "BS_Girl_Love_NotRemember", booksList.get(
									position).getCategory_name());
					break;
				default:
					break;
				}
				intent=new Intent(mContext, BooksCategoryListActivity.class);
				// NEW_TASK lets the activity start even when mContext is not an Activity, since a
				// non-Activity context requires this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("category_name", booksList.get(position).getCategory_name());
				intent.putExtra("category_id", booksList.get(position).getCategory_id());
				mContext.startActivity(intent);
			}
		});
		
		holder.tvBookName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(mContext, BookDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// The come_from extra is added only for categories 0 and 1.
				switch (category) {
				case 0:
					MobclickAgent.onEvent(mContext,
							"Bookshop_Boy_Love", "男生最爱书籍点击");
					StatService.onEvent(mContext, "BS_Boy_Love","男生最爱书籍点击");
					intent.putExtra("come_from", "from_boy_love");
					break;
				case 1:
					MobclickAgent.onEvent(mContext,
							"Bookshop_Girl_Love", "女生最爱书籍点击");
					StatService.onEvent(mContext, "BS_Girl_Love","女生最爱书籍点击");	
					intent.putExtra("come_from", "from_girl_love");
					break;
				default:
					break;
				}			
				
				// The book id is added after the switch, so every category passes it.
				intent.putExtra("book_id", booksList.get(position).getBook_id());
				mContext.startActivity(intent);
			}
		});
		

		return convertView;
	}

	static class ViewHolder {
		TextView tvBookCategroy;
		TextView tvBookName;
	}

}
