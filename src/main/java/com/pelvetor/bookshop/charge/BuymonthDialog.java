/*
 * Shows a cancelable dialog that lists monthly subscription products in a grid and routes the user
 * onward from it. Picking a product dismisses the dialog and opens the recharge-mode page with
 * that product's price and id, while tapping either underlined link below the grid opens the
 * monthly products screen instead. Analytics events are sent when the dialog loads, when a product
 * is picked and when a link is tapped. The from value only selects which event names the load and
 * pick events use.
 */
package com.pelvetor.bookshop.charge;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BSMonthProductsListAdapter;
import com.pelvetor.bookshop.charge.ui.MonthProductsActivity;
import com.pelvetor.bookshop.charge.ui.RechargeModeActivity;
import com.pelvetor.bookshop.view.NoScrollGridView;

import java.util.ArrayList;

import app.common.util.ActivityTransition;

import app.model3.MonthlyProduct;

import app.statistics.AnalyticsEvents;

public class BuymonthDialog {
	
	@SuppressLint("InflateParams")
	public static Dialog showBuymonthDialog(final Activity activity, ArrayList<MonthlyProduct> products,final BuyMonthDialogFrom from){
		
		// A finishing activity gets no dialog and the method returns null, so callers must check
		// the result before using it.
		if (activity instanceof Activity && activity.isFinishing())
		{
			return null;
		}
		if(from == BuyMonthDialogFrom.PublishBookDetailBtn){
			AnalyticsEvents.onEvent(activity, "Zhuan_CongChangDuJinRuChangDuFuFeiYeCiShu", "转_从畅读进入畅读付费页次数");
		}
		else if(from == BuyMonthDialogFrom.MMReaderWeiBuBtn){
			AnalyticsEvents.onEvent(activity, "Zhuan_ShiDuWeiBuJinRuChangDuFuFeiYe", "转_试读尾部进入畅读付费页");
		}
		
		AlertDialog.Builder builder=new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		// The dialog is shown before its layout is inflated; setContentView at the end then
		// replaces the content that show set up from the builder.
		final AlertDialog alertDialog=builder.create();
		alertDialog.show();
		View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_buymonth, null);
		TextView openServiceTvLeft = (TextView) mView.findViewById(R.id.open_service_tv_left);
		TextView openServiceTvRight = (TextView) mView.findViewById(R.id.open_service_tv_right);
		//为TextView添加下划线
		openServiceTvLeft.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		openServiceTvRight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		// Products appear in the grid in list order, and the click handler reads each item back
		// through the same adapter by position.
		NoScrollGridView  gridView = (NoScrollGridView ) mView.findViewById(R.id.buMonth_gridView);
		gridView.setAdapter(new BSMonthProductsListAdapter(products, activity));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before any analytics or navigation, so it closes
				// whichever way the click is handled.
				alertDialog.dismiss();
				MonthlyProduct product = (MonthlyProduct) parent.getAdapter().getItem(position);
				if(from == BuyMonthDialogFrom.PublishBookDetailBtn){
					AnalyticsEvents.onEvent(activity, "Zhuan_XuanZeChangDuTaoCanDianJi", "转_选择畅读套餐点击");
				}
				else if(from == BuyMonthDialogFrom.MMReaderWeiBuBtn){
					AnalyticsEvents.onEvent(activity, "Zhuan_ShiDuWeiBuXuanZeChangDuTaoCanDianji", "转_试读尾部选择畅读套餐点击");
				}
				double chargeCost =product.getPrice();
				String product_id = product.getMonth_id();
				
				// Every from value, including any not tested below, ends up with OriFastread, so
				// the origin sent to the recharge page never differs between entry points.
				ThirdPayHelper.MonthOrigin monthOrigin = ThirdPayHelper.MonthOrigin.OriFastread;
				if(from == BuyMonthDialogFrom.PublishBookDetailBtn){
					monthOrigin = ThirdPayHelper.MonthOrigin.OriFastread;
				}
				else if(from == BuyMonthDialogFrom.MMReaderWeiBuBtn){
					monthOrigin = ThirdPayHelper.MonthOrigin.OriFastread;
				}
				RechargeModeActivity.showRechargeModePage(activity, chargeCost, ThirdPayHelper.PayPurpose.BuyMonth, product_id, monthOrigin);
			}
		});
		// Both links run identical handlers: they dismiss the dialog, open the products screen and
		// log the same two events.
		openServiceTvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				Intent intent = new Intent(activity, MonthProductsActivity.class);
				ActivityTransition.startActivityAnimated(intent, activity);
				AnalyticsEvents.onEvent(activity, "Y_Open_Read", "付费页下方提示点击");
				AnalyticsEvents.onEvent(activity, "Zhuan_ChangDuFuFeiYeXiaFangTiShiDianJi", "转_畅读付费页下方提示点击");
			}
		});
		openServiceTvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
				Intent intent = new Intent(activity, MonthProductsActivity.class);
				ActivityTransition.startActivityAnimated(intent, activity);
				AnalyticsEvents.onEvent(activity, "Y_Open_Read", "付费页下方提示点击");
				AnalyticsEvents.onEvent(activity, "Zhuan_ChangDuFuFeiYeXiaFangTiShiDianJi", "转_畅读付费页下方提示点击");
			}
		});
		alertDialog.setContentView(mView);
		AnalyticsEvents.onEvent(activity, "Y_Open_Read", "畅读付费页载入");
		return alertDialog;
	}
	/**
	 * Identifies the entry point that opened the dialog; it only changes which analytics event
	 * names are logged.
	 */
	public enum BuyMonthDialogFrom {
		PublishBookDetailBtn,
		MMReaderWeiBuBtn,		
	};
	
}
