/*
 * Feeds a list view with document search results, drawing each DocumentDetail row with one of two
 * layouts chosen by its type. Single documents show a cover, title, page count, uploader, format
 * and date, while document kits show a cover, title and document count. getItemViewType maps the
 * item's type to a layout index. getView inflates that layout only when no recycled row is given,
 * caches the child views in a holder stored as the view's tag, and then fills them from the item.
 * Covers load through the shared ImageLoader with common cover options.
 */
package com.pelvetor.bookshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageOptions;
import app.model3.DocumentDetail;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DocumentSearchResultListAdapter extends BaseAdapter {

	/**
	 * Must match the number of distinct values getItemViewType can return (0 and 1), so the list
	 * keeps a separate recycling pool for each layout.
	 */
	private final int viewTypeCount = 2;
	
	private final int TYPE_DOCUMENT = 0; ///< 文档类型布局
	
	private final int TYPE_DOCUMENTKIT = 1; ///< 文档套件类型布局

	private ArrayList<DocumentDetail> dataInfos;
	private Context mContext;
	private LayoutInflater inflater;

	public DocumentSearchResultListAdapter(ArrayList<DocumentDetail> list, Context context) {
		this.dataInfos = list;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so no rows are shown.
		return dataInfos != null ? dataInfos.size() : 0;
	}

	@Override
	public DocumentDetail getItem(int position) {

		// Returns null instead of throwing for a null list or an out-of-range position; for
		// example, position 5 with 3 items gives null.
		return dataInfos != null && dataInfos.size() > 0 && position >= 0 && position < dataInfos.size() ? dataInfos.get(position) : null;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// Type 1 selects the document layout and type 2 the kit layout; any other value falls back
		// to the document layout, so type 3 gives 0.
		switch (dataInfos.get(position).getType()) {
		case 1:
			return TYPE_DOCUMENT;
		case 2:
			return TYPE_DOCUMENTKIT;
		default:
			break;
		}
		return TYPE_DOCUMENT;
	}
	
	@Override
	public int getViewTypeCount() {
		
		return viewTypeCount;
	}

	@Override
	public long getItemId(int position) {

		// The row position serves as the id.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DocumentViewHolder documentHolder = null; ///< 文档ViewHolder
		DocumentKitViewHolder documentKitHolder = null; ///< 文档套件ViewHolder
		
		// A row is inflated only when there is no view to recycle, and setting the holder as the
		// tag lets later calls skip findViewById.
		if (null == convertView) {
			switch (getItemViewType(position)) {
			case TYPE_DOCUMENT:
				documentHolder = new DocumentViewHolder();
				// The view is inflated without a parent, which is why the InflateParams lint
				// warning is suppressed above.
				convertView = inflater.inflate(R.layout.dt_item_documentinfo_search, null);
				documentHolder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				documentHolder.pages = (TextView) convertView.findViewById(R.id.tv_pages);
				documentHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				documentHolder.uploader = (TextView) convertView.findViewById(R.id.tv_uploader);
				documentHolder.format = (TextView) convertView.findViewById(R.id.tv_format);
				documentHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(documentHolder);
				break;
			case TYPE_DOCUMENTKIT:
				documentKitHolder = new DocumentKitViewHolder();
				convertView = inflater.inflate(R.layout.dt_item_documentinfo_search_kit, null);
				documentKitHolder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
				documentKitHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				documentKitHolder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
				
				convertView.setTag(documentKitHolder);
				break;
			default:
				break;
			}
		} else {
			// Recycled views come from the pool for the same view type, so the tag cast matches
			// the holder saved when the row was created.
			switch (getItemViewType(position)) {
			case TYPE_DOCUMENT:
				documentHolder = (DocumentViewHolder) convertView.getTag();
				break;
			case TYPE_DOCUMENTKIT:
				documentKitHolder = (DocumentKitViewHolder)convertView.getTag();
				break;
			default:
				break;
			}
		}

		DocumentDetail document = getItem(position);
		switch (getItemViewType(position)) {
		case TYPE_DOCUMENT:
			// For boutique documents a leading space is prepended and then covered by the icon
			// span over characters 0 to 1, so the icon appears before the title, aligned to its
			// baseline.
			if (document.isBoutique()) {
				SpannableString spannableString = new SpannableString(" " + document.title);
				Drawable d = mContext.getResources().getDrawable(R.drawable.bs_icon_document_boutique);
				// ImageSpan draws with the drawable's bounds, so they are set to its intrinsic
				// size here.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				documentHolder.title.setText(spannableString);
			} else {
				documentHolder.title.setText(document.title);
			}
			
			// A null or empty uploader is shown as unknown.
			if (TextUtils.isEmpty(document.getUploader())) {
				documentHolder.uploader.setText("上传：未知");
			} else {
				documentHolder.uploader.setText("上传：" + document.getUploader());
			}
			documentHolder.format.setText("格式：" + document.getFormat());
			documentHolder.date.setText("日期：" + document.getDatetime());
			
			documentHolder.pages.setVisibility(View.VISIBLE);
			// The page count gets a trailing P, so 12 becomes 12P.
			documentHolder.pages.setText(document.getPage() + "P");
			ImageLoader.getInstance().displayImage(document.getCover_url(), documentHolder.cover, ImageOptions.coverOptions);
			break;
		case TYPE_DOCUMENTKIT:
			documentKitHolder.title.setText(document.getTitle());
			// The count is wrapped in a label, so 5 gives 包含文档:5篇.
			documentKitHolder.amount.setText("包含文档:"+document.getDocument_amount()+"篇");
			ImageLoader.getInstance().displayImage(document.getCover_url(), documentKitHolder.cover, ImageOptions.coverOptions);
			break;
		}

		return convertView;
	}

	/**
	 * Holds the single-document row's child views so they are looked up once per inflated row.
	 */
	class DocumentViewHolder {
		ImageView cover;
		TextView pages;
		TextView title;
		TextView uploader;
		TextView format;
		TextView date;
	}
	
	/**
	 * Holds the kit row's child views, filled once at inflation and reused through the view tag.
	 */
	class DocumentKitViewHolder{
		ImageView cover;
		TextView title;
		TextView amount;
	}
}
