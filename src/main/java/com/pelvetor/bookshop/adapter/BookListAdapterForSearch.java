/*
 * Feeds search results of BookInfo items to a list view through the BaseAdapter contract, one row
 * per book. getCount and getItem read the list given to the constructor. getView builds or
 * recycles a row and fills it from the book at that position. The book's bookSource decides how
 * the third text line and the source label are filled.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint warning is suppressed because rows are inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class BookListAdapterForSearch extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Kept as passed in; a null list is reported as zero rows.
	 */
	private ArrayList<BookInfo> bookInfos;

	public BookListAdapterForSearch(ArrayList<BookInfo> bookInfos,
			Context mContext) {
		this.bookInfos = bookInfos;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return bookInfos != null ? bookInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside zero to size minus
		// one.
		return bookInfos != null && bookInfos.size() > 0 && position >= 0
				&& position < bookInfos.size() ? bookInfos.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are looked up once and cached in a ViewHolder stored as the tag; recycled
		// rows get the holder back from the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.bookshop_book_document_item, null);
			holder.bdCover = (ImageView) convertView
					.findViewById(R.id.iv_bd_cover);
			holder.bdTitle = (TextView) convertView
					.findViewById(R.id.tv_bd_title);
			holder.bdAuthorOrFormat = (TextView) convertView
					.findViewById(R.id.tv_bd_author_format);
			holder.bdReadCountOrDate = (TextView) convertView
					.findViewById(R.id.tv_bd_readcount_data);
			holder.bdComeFrom = (TextView) convertView
					.findViewById(R.id.tv_bd_from);
			holder.documentPages = (TextView) convertView
					.findViewById(R.id.tv_document_pages);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.bdTitle.setText(bookInfos.get(position).getTitle());
		if (StringUtils.isEmpty(bookInfos.get(position).getAuthor())) {
			holder.bdAuthorOrFormat.setText("暂无作者");
		} else {
			holder.bdAuthorOrFormat.setText(bookInfos.get(position).getAuthor()
					+ " 著");
		}
		
		// Third-source books show a read count and shop books show a price; the price is
		// multiplied by 100 before formatting, so a current price of 1.5 is shown as 150 followed
		// by the unit text.
		switch (bookInfos.get(position).bookSource) {
		case THIRDSOURCE:
			holder.bdReadCountOrDate.setText(bookInfos.get(position)
					.getRead_count() + " 次阅读");
			break;
		case BOOKSHOP:
			holder.bdReadCountOrDate.setText("价格："
					+ TextFormatUtils.formatDouble(
							bookInfos.get(position).getCurrent_price() * 100,
							0) + "豆点");
			break;
		default:
			break;
		}
		
		switch (bookInfos.get(position).bookSource) {
		case THIRDSOURCE:
			holder.bdComeFrom.setText(bookInfos.get(position).getCopyright());
			break;
		case BOOKSHOP:
			holder.bdComeFrom.setText("精品阅读");
			break;
		default:
			break;
		}
		
		// INVISIBLE hides the page count but keeps its space in the row layout.
		holder.documentPages.setVisibility(View.INVISIBLE);
		
		// The cover loads through the shared ImageLoader singleton with the common book and
		// document display options.
		ImageLoader.getInstance().displayImage(bookInfos.get(position).getCover_url(),
				holder.bdCover,
				ImageLoaderProperity.bookDocumentImageOptions);

		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip repeated findViewById lookups.
	 */
	static class ViewHolder {
		ImageView bdCover;
		TextView bdTitle;
		TextView bdAuthorOrFormat;
		TextView bdReadCountOrDate;
		TextView bdComeFrom;
		TextView documentPages;
	}

}
