/*
 * Fills a list with discount coupon rows, picking one of two row layouts by the display mode and
 * coloring every row by one coupon category fixed at construction. getView inflates a row only
 * when no recycled view is given, caches its child views in a CouponViewHolder stored as the view
 * tag, then rebinds text, colors, backgrounds and visibility from the coupon at that position.
 * Rows in the fragment layout also carry a locate control that sets a shared VIP status code and
 * posts a bus event.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetor.network.entity.PlusDocCouponDTO;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;

import net.wujingchao.android.view.SimpleTagImageView;

import util.AppContext;
import util.DateTimeHelper;
import util.DiscountTextFormatter;

import app.vip.VipConstants;

public class DiscountCouponListAdapter extends BaseAdapter {
	/**
	 * Held by reference and not copied; getCount treats null as an empty list.
	 */
	private ArrayList<PlusDocCouponDTO> mCoupons;
	/**
	 * Compared in getView against "VALID", "UNISSUE" and "EXPIRED"; the same category styles every
	 * row.
	 */
	private String mCouponType;
	/**
	 * Either TYPE_DIALOG or TYPE_FRAGMENT; it decides the row layout and whether the fragment-only
	 * views are looked up and styled.
	 */
	private String mType;
	public static final String TYPE_DIALOG = "TYPE_DIALOG";
	public static final String TYPE_FRAGMENT = "TYPE_FRAGMENT";

	public DiscountCouponListAdapter(ArrayList<PlusDocCouponDTO> mCoupons, String mCouponType, String mType) {
		super();
		this.mCoupons = mCoupons;
		this.mCouponType = mCouponType;
		this.mType = mType;
	}

	/**
	 * Defaults the mode to TYPE_FRAGMENT.
	 */
	public DiscountCouponListAdapter(ArrayList<PlusDocCouponDTO> mCoupons, String mCouponType) {
		super();
		this.mCoupons = mCoupons;
		this.mCouponType = mCouponType;
		this.mType = TYPE_FRAGMENT;
	}

	@Override
	public int getCount() {
		return mCoupons != null ? mCoupons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions, and a null or empty list, return null instead of throwing.
		if (mCoupons != null && mCoupons.size() > 0 && position >= 0 && position < mCoupons.size()) {
			return mCoupons.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CouponViewHolder holder = null;
		if (convertView == null) {
			holder = new CouponViewHolder();
			if (TYPE_FRAGMENT.equals(mType)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_listview_item_fragmentui_layout, parent, false);
				// These four views exist only in the fragment layout; in dialog mode they stay
				// null, so every later use of them sits behind a TYPE_FRAGMENT check.
				holder.fragmentLayout = convertView.findViewById(R.id.coupon_ui_fragment_layout);
				holder.fragmentDivider = convertView.findViewById(R.id.wavy_right);
				holder.locateText = convertView.findViewById(R.id.locate_icon1);
				holder.fragmentIcon = convertView.findViewById(R.id.placeholder);
			} else if (TYPE_DIALOG.equals(mType)) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_listview_item_dialogui_layout, parent, false);
			}
			holder.couponLayout = convertView.findViewById(R.id.coupon_ui_layout);
			holder.tagView = convertView.findViewById(R.id.left_tag);
			holder.discountText = convertView.findViewById(R.id.discount);
			holder.statusText = convertView.findViewById(R.id.coupon_status);
			holder.dateText = convertView.findViewById(R.id.tv_date);

			// Storing the holder lets the else branch reuse these lookups when the list recycles
			// this row.
			convertView.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
		}
		final PlusDocCouponDTO item = mCoupons.get(position);
		holder.tagView.setTagText(item.getCoupon_num() + "张");
		String discount = item.getDiscount() + "折";
		// The span runs from index 0 to the position of 折, so only the number part is resized; for
		// a discount of 8.5 the text is "8.5折" and the span covers characters 0 to 3.
		holder.discountText.setText(DiscountTextFormatter.spanTextSize(discount, 0, discount.indexOf("折"), 40));
		holder.dateText.setText(item.getStart_date() + "-" + item.getEnd_date());
		// Each branch sets every color, background and visibility itself because a recycled row
		// still carries the look of the coupon it showed last.
		if ("VALID".equals(mCouponType)) {
			holder.couponLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_yellow_magic);
			holder.tagView.setTagBackgroundColor(Color.parseColor("#dfb053"));
			holder.discountText.setTextColor(Color.parseColor("#de9f31"));
			holder.statusText.setTextColor(AppContext.getColor(R.color.conten_plus));
			holder.dateText.setTextColor(AppContext.getColor(R.color.conten_plus));
			// Hidden first and shown only when the end date is near, so a recycled row never keeps
			// an earlier "expiring soon" label.
			holder.statusText.setVisibility(View.GONE);
			if (DateTimeHelper.isExpiringSoon(item.getOriginalEnd_date())) {
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("即将过期");
			}

			if (TYPE_FRAGMENT.equals(mType)) {
				holder.fragmentLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_yellow_magic);
				holder.fragmentDivider.setBackgroundResource(R.drawable.wavy_yellow);
				holder.locateText.setVisibility(View.VISIBLE);
				holder.fragmentIcon.setVisibility(View.GONE);
			}
		} else if ("UNISSUE".equals(mCouponType)) {
			holder.couponLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_golden_magic);
			holder.tagView.setTagBackgroundColor(Color.parseColor("#e4c985"));
			holder.discountText.setTextColor(Color.parseColor("#e8c37b"));
			holder.statusText.setTextColor(Color.parseColor("#acacac"));
			holder.dateText.setTextColor(Color.parseColor("#c5c5c5"));
			holder.statusText.setVisibility(View.VISIBLE);
			holder.statusText.setText("待生效");
			if (TYPE_FRAGMENT.equals(mType)) {
				holder.fragmentLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_golden_magic);
				holder.fragmentDivider.setBackgroundResource(R.drawable.wavy_golden);
				holder.locateText.setVisibility(View.GONE);
				holder.fragmentIcon.setVisibility(View.VISIBLE);
				holder.fragmentIcon.setImageResource(R.drawable.not_effecive);
			}
		} else if ("EXPIRED".equals(mCouponType)) {
			holder.couponLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_gray_magic);
			holder.tagView.setTagBackgroundColor(Color.parseColor("#dcdcdc"));
			holder.discountText.setTextColor(Color.parseColor("#c5c5c5"));
			holder.statusText.setTextColor(Color.parseColor("#c5c5c5"));
			holder.dateText.setTextColor(Color.parseColor("#c5c5c5"));
			holder.statusText.setVisibility(View.VISIBLE);
			// Within the expired category the coupon's own type picks the label, expired or used.
			final String itemType = item.getType();
			if ("EXPIRED".equals(itemType)) {
				holder.statusText.setText("已过期");
			} else if ("USED".equals(itemType)) {
				holder.statusText.setText("已使用");
			}
			if (TYPE_FRAGMENT.equals(mType)) {
				holder.fragmentLayout.setBackgroundResource(R.drawable.coupon_listview_item_selector_gray_magic);
				holder.fragmentDivider.setBackgroundResource(R.drawable.wavy_gray);
				holder.locateText.setVisibility(View.GONE);
				holder.fragmentIcon.setVisibility(View.VISIBLE);
				holder.fragmentIcon.setImageResource(R.drawable.expired_or_used);
			}
		}

		// Set on every bind in fragment mode; replacing the listener on a recycled row leaves one
		// listener per view.
		if (TYPE_FRAGMENT.equals(mType)) {
			holder.locateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The status code is set before the event is posted, so it already holds 1
					// when the event goes out.
					VipConstants.statusCode = 1;
					RxBus.get().post("PLUS_VIP_LOCATE_HOME_AREA", 0);
				}
			});
		}
		return convertView;
	}

	public static class CouponViewHolder {
		public RelativeLayout couponLayout;
		public SimpleTagImageView tagView;
		public TextView discountText;
		public TextView statusText;
		public TextView dateText;
		/**
		 * The last four fields are filled only for TYPE_FRAGMENT rows.
		 */
		public RelativeLayout fragmentLayout;
		public View fragmentDivider;
		public TextView locateText;
		public ImageView fragmentIcon;
	}
}
