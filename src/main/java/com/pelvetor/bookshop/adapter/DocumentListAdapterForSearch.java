/*
 * Binds mixed search results to rows of one layout, where each result is either a book or a
 * document. Each BookDocumentInfo carries a type string, and getView reads it to choose the
 * wrapped BookInfo or BSDocumentCollection. Books fill the shared views with author and read
 * count, and documents fill them with uploader, format, date and page count. Both branches set
 * every view, so a recycled row never keeps text from the other kind of entry.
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

import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookstore.network.bean.BSDocumentCollection;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("InflateParams")
public class DocumentListAdapterForSearch extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Kept as passed in; a null list is reported as zero rows.
	 */
	private ArrayList<BookDocumentInfo> bookDocumentListInfos;

	public DocumentListAdapterForSearch(
			ArrayList<BookDocumentInfo> bookDocumentListInfos, Context mContext) {
		this.bookDocumentListInfos = bookDocumentListInfos;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return bookDocumentListInfos != null ? bookDocumentListInfos.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list or an out-of-range position.
		return bookDocumentListInfos != null
				&& bookDocumentListInfos.size() > 0 && position >= 0
				&& position < bookDocumentListInfos.size() ? bookDocumentListInfos
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (null == convertView) {
			holder = new ViewHolder();
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.bookshop_document_item_for_search, null);
			holder.bdCover = (ImageView) convertView
					.findViewById(R.id.iv_bd_cover);
			holder.bdTitle = (TextView) convertView
					.findViewById(R.id.tv_bd_title);
			holder.bdUploader = (TextView) convertView
					.findViewById(R.id.tv_bd_uploader);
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

		// type "1" is a book, anything else a document
		if (bookDocumentListInfos.get(position).getType().equals("1")) {
			BookInfo book = bookDocumentListInfos.get(position).getBook();
			holder.bdTitle.setText(book.getTitle());
			// Cleared because a recycled row may still show a document's uploader.
			holder.bdUploader.setText("");

			if (StringUtils.isEmpty(book.getAuthor())) {
				holder.bdAuthorOrFormat.setText("暂无作者");
			} else {
				holder.bdAuthorOrFormat.setText(book.getAuthor() + " 著");
			}

			holder.bdReadCountOrDate.setText(book.getRead_count() + " 次阅读");

			holder.bdComeFrom.setText(bookDocumentListInfos.get(position)
					.getOriginal());

			// INVISIBLE keeps the view's space; the document branch turns it visible again when a
			// row is reused.
			holder.documentPages.setVisibility(View.INVISIBLE);

			ImageLoader.getInstance().displayImage(book.getCover_url(),
					holder.bdCover,
					ImageLoaderProperity.bookDocumentImageOptions);
		} else {
			BSDocumentCollection document = bookDocumentListInfos.get(position)
					.getDocument();

			holder.bdTitle.setText(document.getTitle());

			// StringUtils.isEmpty treats both null and an empty uploader as missing and falls back
			// to a fixed placeholder after the same prefix.
			if (StringUtils.isEmpty(document.getUploader())) {
				holder.bdUploader.setText("上传人：未知");
			} else {
				holder.bdUploader.setText("上传人：" + document.getUploader());
			}

			holder.bdAuthorOrFormat.setText("格式：" + document.getFormat());

			holder.bdReadCountOrDate.setText("日期：" + document.getDatetime());

			holder.bdComeFrom.setText(bookDocumentListInfos.get(position)
					.getOriginal());

			holder.documentPages.setVisibility(View.VISIBLE);

			// The page count gets a P suffix, so a 12-page document shows 12P.
			holder.documentPages.setText(bookDocumentListInfos.get(position)
					.getDocument().getPage() + "P");

			ImageLoader.getInstance().displayImage(document.getCover_url(),
					holder.bdCover,
					ImageLoaderProperity.bookDocumentImageOptions);
		}

		return convertView;
	}

	/**
	 * Holds the child views looked up once for each inflated row.
	 */
	static class ViewHolder {
		ImageView bdCover;
		TextView bdTitle;
		TextView bdUploader;
		TextView bdAuthorOrFormat;
		TextView bdReadCountOrDate;
		TextView bdComeFrom;
		TextView documentPages;
	}
}
