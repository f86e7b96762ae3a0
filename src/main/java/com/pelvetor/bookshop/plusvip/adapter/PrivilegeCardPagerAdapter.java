/*
 * Supplies ViewPager pages of privilege cards and exposes each page's CardView and a base
 * elevation through CardViewProvider. instantiateItem inflates a page, binds its image, title and
 * summary, and records its CardView in cardViews at the same index, while destroyItem clears that
 * slot, so cardViews mirrors the pages currently alive.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import card.CardViewProvider;

import com.pelvetor.network.entity.PrivilegeCardItem;
import com.pelvetor.reader.base.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeCardPagerAdapter extends PagerAdapter implements CardViewProvider {

	public List<PrivilegeCardItem> items = new ArrayList<>();

	/**
	 * set is used rather than add, so this list must already hold one slot per item before paging
	 * starts, or instantiateItem throws IndexOutOfBoundsException.
	 */
	public List<CardView> cardViews = new ArrayList<>();

	public float cardElevation;

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		cardViews.set(position, null);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View itemView= LayoutInflater.from(container.getContext()).inflate(R.layout.layout_plus_vip_card_pager_item, container, false);

		container.addView(itemView);

		bindCardContent(items.get(position), itemView);

		CardView cardView = itemView.findViewById(R.id.plus_vip_card_view);

		// The first inflated card's own elevation becomes the shared base, unless a nonzero value
		// was set beforehand.
		if (cardElevation == 0) {
			cardElevation = cardView.getCardElevation();
		}

		// Leaves room for eight times the base, so a base of 2 allows up to 16.
		cardView.setMaxCardElevation(cardElevation * 8);

		cardViews.set(position, cardView);

		return itemView;
	}

	public final void bindCardContent(PrivilegeCardItem cardItem, View itemView) {

		RatioImageView icon = itemView.findViewById(R.id.plus_vip_item_pic);
		TextView title = itemView.findViewById(R.id.plus_vip_item_title);
		TextView detail = itemView.findViewById(R.id.plus_vip_item_summary);

		icon.setImageResource(cardItem.getImgResource());
		title.setText(cardItem.getTitleResource());
		detail.setText(cardItem.getDetailResource());
	}

	@Override
	public CardView getCardViewAt(int position) {
		// Returns null for a page whose view was destroyed, because destroyItem clears its slot.
		return cardViews.get(position);
	}

	@Override
	public float getBaseElevation() {
		return cardElevation;
	}
}
