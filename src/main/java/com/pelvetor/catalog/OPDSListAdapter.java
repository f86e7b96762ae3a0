/*
 * Feeds CatalogBean rows to a ListView: the adapter keeps its own list reference, adds or drops
 * entries and notifies the view, and getView fills a recycled or newly inflated row from the bean
 * at that position. Each row carries a ViewCache tag so that its child views are looked up once
 * per row view. The row's image view is tagged with the thumbnail address, so an AsyncImageLoader
 * callback that arrives later can find the matching row through the ListView.
 */
package com.pelvetor.catalog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.List;

public class OPDSListAdapter extends ArrayAdapter<CatalogBean> {

	private List<CatalogBean> catalogBeans;

	private AsyncImageLoader asyncImageLoader;

	private ListView listView;

	/**
	 * Holds one row's child views; each is found by id on first request and reused on later calls
	 * for the same row view.
	 */
	public class ViewCache {

		private View baseView;
		private TextView titleView;
		private TextView subTitleView;
		private ImageView imageView;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getTitle() {
			if (titleView == null) {
				titleView = (TextView) baseView
						.findViewById(R.id.opds_item_name);
			}
			return titleView;
		}

		public TextView getSubTitle() {
			if (subTitleView == null) {
				subTitleView = (TextView) baseView
						.findViewById(R.id.opds_item_subname);
			}
			return subTitleView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView
						.findViewById(R.id.opds_item_img);
			}
			return imageView;
		}

	}

	public OPDSListAdapter(Activity activity, List<CatalogBean> catalogBeans,
			ListView listView) {
		// Resource 0 and no list are handed to ArrayAdapter, so the count and items come only from
		// the overridden getCount and getItem over catalogBeans.
		super(activity, 0);
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		this.catalogBeans = catalogBeans;
	}

	public void setCatalogBeans(List<CatalogBean> catalogBeans) {
		this.catalogBeans = catalogBeans;
		this.notifyDataSetChanged();
	}

	public void addCatalogBean(CatalogBean catlogBean) {
		this.catalogBeans.add(catlogBean);
		this.notifyDataSetChanged();
	}

	// 至少保留一项
	public void removeLastCatalogBean() {
		if (this.catalogBeans.size() > 1) {
			this.catalogBeans.remove(catalogBeans.size() - 1);
		}
		// Notifies even when the single remaining item was kept.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.catalogBeans.size();
	}

	@Override
	public CatalogBean getItem(int position) {
		// A position past the end yields an empty CatalogBean rather than an exception.
		if (position < this.catalogBeans.size()) {
			return this.catalogBeans.get(position);
		} else {
			return new CatalogBean();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity activity = (Activity) this.getContext();
		View rowView = convertView;
		
		// Cache views for faster scrolling
		ViewCache viewCache;
		// 从缓存获得数据
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.opds_list_item, null);
			rowView.setBackgroundResource(R.drawable.catalog_nostyle_click_up);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}

		CatalogBean bean = getItem(position);

		// 加载网络图片
		final String imageUrl = bean.getThumbnail();
		ImageView imageView = viewCache.getImageView();
		// If this recycled row is reused for another URL before the load finishes, its tag changes
		// and the old URL's callback no longer finds it.
		imageView.setTag(imageUrl);
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						if (imageDrawable != null) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}
				});
		// With nothing cached yet, a placeholder shows until the callback fires: the single-book
		// icon when the bean has a file link, otherwise the multi-book icon.
		if (cacheImage == null) {
			if (bean.getFileHref() != null) {
				imageView.setImageResource(R.drawable.ic_list_library_book);
			} else {
				imageView.setImageResource(R.drawable.ic_list_library_books);
			}
		} else {
			imageView.setImageDrawable(cacheImage);
		}

		TextView titleView = viewCache.getTitle();
		titleView.setText(bean.getTitle());

		// 图书下面的介绍文本
		TextView subTitleView = viewCache.getSubTitle();
		// Author takes precedence over content. Visibility is set back to VISIBLE because a
		// recycled row may have been GONE.
		if (bean.getAuthor() != null) {
			subTitleView.setText(bean.getAuthor());
			subTitleView.setVisibility(View.VISIBLE);
		} else if (bean.getContent() != null) {
			subTitleView.setText(bean.getContent());
			subTitleView.setVisibility(View.VISIBLE);
		} else {
			subTitleView.setVisibility(View.GONE);
		}

		return rowView;
	}

}
