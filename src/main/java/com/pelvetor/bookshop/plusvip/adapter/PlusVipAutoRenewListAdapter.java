/*
 * Shows each auto-renew subscription as a setting row with its switch on, and turns switching one
 * off into a confirmation dialog. getView inflates or reuses a row through a holder tag, sets the
 * title and checked state, then attaches a listener that logs an analytics event, builds a message
 * from the product type and, on confirm, hands that subscription to the registered
 * CancelAutoRenewListener.
 */
package com.pelvetor.bookshop.plusvip.adapter;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.pelvetor.network.entity.PlusAutoRenewInfoDTO;
import com.pelvetor.reader.base.widget.SettingItemView;

import app.util.VerifyDialogs;

import java.util.List;

import app.statistics.AnalyticsEvents;

public class PlusVipAutoRenewListAdapter extends BaseAdapter{

	private List<PlusAutoRenewInfoDTO> mList;
	private LayoutInflater inflater;
	private CancelAutoRenewListener mListener;
	/**
	 * Used for analytics and as the dialog's host, so it must be an Activity; the cast in getView
	 * fails otherwise.
	 */
	private Context mContext;

	public interface CancelAutoRenewListener {
		void onAutoRenewCancel(PlusAutoRenewInfoDTO autoRenewInfo);
	}

	public void setOnCanelAutoRenewListener(CancelAutoRenewListener mListener){
		this.mListener = mListener;
	}

	public PlusVipAutoRenewListAdapter(List<PlusAutoRenewInfoDTO> mList, Context context){

		this.mList = mList;
		this.mContext = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from their own list rather than through this
		// method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AutoRenewViewHolder viewHolder = null;

		if (null == convertView){
			viewHolder = new AutoRenewViewHolder();
			convertView = inflater.inflate(R.layout.plus_vip_auto_renew_list_item, parent, false);
			viewHolder.settingItem = convertView.findViewById(R.id.plus_vip_setting_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (AutoRenewViewHolder) convertView.getTag();
		}

		final PlusAutoRenewInfoDTO info = mList.get(position);
		viewHolder.settingItem.setTitleText(info.getName());
		// Each row starts switched on regardless of the entry; this is set before the new listener
		// is attached to the reused row.
		viewHolder.settingItem.setChecked(true);


		viewHolder.settingItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching on does nothing; only switching off starts the cancel flow.
				if (isChecked) {
					return;
				}

				AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CancelAutoRenew_Ready", "我的-关闭自动续费");

				// Product types other than 4, 5 and 6 leave the dialog message empty.
				String message = "";

				int period = info.getPlus_product_type();
				switch (period){
					case 4:
						message = "关闭后Plus会员不再连续包月，您将失去特权，确定吗？";
						break;

					case 5:
						message = "关闭后Plus会员不再连续包季，您将失去特权，确定吗？";
						break;

					case 6:
						message = "关闭后Plus会员不再连续包年，您将失去特权，确定吗？";
						break;
				}

				VerifyDialogs.showOkCancelDialog(new VerifyDialogs.DialogButtonListener() {
					@Override
					public void onOKBtn(Dialog dialog) {

						dialog.dismiss();

						// With no listener registered the dialog still closes, but nothing is
						// cancelled and the confirm event is not logged.
						if (mListener != null){
							mListener.onAutoRenewCancel(info);
							AnalyticsEvents.onEvent(mContext, "Y_PlusVip_CancelAutoRenew_Confirm", "我的-确认关闭自动续费");
						}
					}

					@Override
					public void onCancelBtn(Dialog dialog) {

						dialog.dismiss();
					}

				}, (Activity) mContext, "温馨提示", message, "确定", "取消");
			}
		});

		return convertView;
	}

	public class AutoRenewViewHolder{
		public SettingItemView settingItem;
	}
}
