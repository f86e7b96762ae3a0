/*
 * Lays out the root catalog list as groups of CatalogBean rows broken by blank separator rows,
 * whose adapter positions are listed in spaceIndex. getCount adds those positions to the bean
 * count. getViewBgType picks a top, middle, bottom or separator background from a position's
 * distance to the separators. getRealIndex converts a position back to a bean index before getItem
 * reads the list. The first two beans always get fixed icons and are kept out of asynchronous
 * thumbnail updates.
 */
package com.pelvetor.catalog;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetor.catalog.network.CatalogBean;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

class OPDSRootListAdapter extends BaseAdapter {

	private ListView listView = null;

	private ArrayList<CatalogBean> catalogBeans = new ArrayList<CatalogBean>();

	/**
	 * Holds adapter positions, not bean indexes, of separator rows; getRealPosition needs them in
	 * ascending order.
	 */
	private int spaceIndex[] = null;

	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public OPDSRootListAdapter(ArrayList<CatalogBean> catalogBeans,
			int spaceIndex[], ListView listView) {
		this.catalogBeans = catalogBeans;
		this.spaceIndex = spaceIndex;
		this.listView = listView;
	}

	public void setCatalogBeans(ArrayList<CatalogBean> catalogBeans) {
		this.catalogBeans = catalogBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return catalogBeans.size() + spaceIndex.length;
	}

	/**
	 * Subtracts the separators strictly before the position: with spaceIndex {2, 5}, position 4
	 * becomes bean 3 and position 6 becomes bean 4.
	 */
	private int getRealIndex(int index) {
		int temp = 0;
		for (int i = 0; i < spaceIndex.length; i++) {
			if (index > spaceIndex[i]) {
				temp++;
			}
		}
		return index - temp;
	}

	/**
	 * The inverse mapping: each separator at or below the running index pushes it one further,
	 * e.g. with {2, 5}, bean 4 goes to 5 and then to 6.
	 */
	private int getRealPosition(int index) {
		for (int i = 0; i < spaceIndex.length; i++) {
			if (index >= spaceIndex[i]) {
				index++;
			}
		}
		return index;
	}

	@Override
	public CatalogBean getItem(int position) {
		return catalogBeans.get(getRealIndex(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// In each listed case convertView is replaced by a fresh inflation, so every row gets the
		// background for its own position.
		switch (getViewBgType(position)) {
		case TOP: {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.opds_list_item, parent, false);
			view.setBackgroundResource(R.drawable.catalog_top_click_up);
		}
			break;
		case MIDDLE: {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.opds_list_item, parent, false);
			view.setBackgroundResource(R.drawable.catalog_middle_click_up);
		}
			break;
		case BOTTOM: {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.opds_list_item, parent, false);
			view.setBackgroundResource(R.drawable.catalog_bottom_click_up);
		}
			break;
		case NOSTYLE: {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.opds_list_item, parent, false);
			((ImageView) view.findViewById(R.id.opds_item_img))
					.setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.opds_arrow_img))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.opds_item_name))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.opds_item_subname))
					.setVisibility(View.GONE);
			// Separator rows return before getItem, which would otherwise map them onto a
			// neighbouring bean.
			return view;
		}
		default:
			break;
		}

		CatalogBean bean = getItem(position);

		// 加载网络图片
		final String imageUrl = bean.getThumbnail();
		ImageView imageView = (ImageView) view.findViewById(R.id.opds_item_img);
		// A null tag for the first two beans means the load callback cannot find their image
		// views, so the fixed icons set below stay.
		imageView.setTag(getRealIndex(position) < 2 ? null : imageUrl);
		Drawable cacheImage = asyncImageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		if (cacheImage == null) {
			if (bean.getFileHref() != null) {
				imageView.setImageResource(R.drawable.ic_list_library_book);
			} else {
				imageView.setImageResource(R.drawable.ic_list_library_books);
			}
		} else {
			imageView.setImageDrawable(cacheImage);
		}

		// Runs after the cached or placeholder image is set, so the first two beans end up with
		// these icons regardless of their thumbnails.
		switch (getRealIndex(position)) {
		case 0:
			imageView.setImageResource(R.drawable.netlib_sdcard);
			break;
		case 1:
			imageView.setImageResource(R.drawable.netlib_docin);
			break;
		default:
			break;
		}

		TextView title = (TextView) view.findViewById(R.id.opds_item_name);
		title.setText(getItem(position).getTitle());

		TextView subtitle = (TextView) view
				.findViewById(R.id.opds_item_subname);
		// Content takes precedence over author here.
		if (getItem(position).getContent() != null) {
			subtitle.setText(getItem(position).getContent());
		} else if (getItem(position).getAuthor() != null) {
			subtitle.setText(getItem(position).getAuthor());
		} else {
			subtitle.setVisibility(View.GONE);
		}

		((ImageView) view.findViewById(R.id.opds_arrow_img))
				.setImageResource(R.drawable.arrow);

		return view;
	}

	/**
	 * The first separator in array order lying within one position decides; otherwise the result
	 * is MIDDLE. With {2, 4}, position 3 is TOP because 2 is checked before 4; with {2, 5},
	 * positions 1 and 4 are both BOTTOM.
	 */
	private ViewBackGround getViewBgType(int position) {

		ViewBackGround resoult = ViewBackGround.MIDDLE;
		for (int i = 0; i < spaceIndex.length; i++) {
			if (spaceIndex[i] == position) {
				resoult = ViewBackGround.NOSTYLE;
				break;
			} else if (spaceIndex[i] + 1 == position) {
				resoult = ViewBackGround.TOP;
				break;
			} else if (spaceIndex[i] - 1 == position) {
				resoult = ViewBackGround.BOTTOM;
				break;
			}
		}
		return resoult;
	}

}
