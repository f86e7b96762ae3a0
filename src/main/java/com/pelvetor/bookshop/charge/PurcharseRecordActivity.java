/*
 * Hosts two tabs of purchase records, a chapter record list and a VIP list, as fragments inside
 * R.id.content. initData resolves the user id, which is empty when nobody is logged in, and opens
 * the chapter tab. The tab images and the back button route through onClick to switchTab or to
 * finish. switchTab creates each fragment once, with the user id in its arguments, and after that
 * only hides and shows them.
 */
package com.pelvetor.bookshop.charge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.cloud.account.UserAccount;
import com.pelvetor.docinreaderx3.R;

public class PurcharseRecordActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView backButton;
	private TextView titleView;
	private ImageView recordTab, vipTab;
	private RecordFragment recordFragment;
	private VipFragment vipFragment;
	private Context context;
	/**
	 * Passed to both fragments under "user_id". It is read once in initData, so each fragment
	 * keeps the value it had when it was created.
	 */
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buy_record);
		initView();
		initData();
	}
	private void initData() {
		context = this;
		titleView.setText("已购记录");
		titleView.setTextColor(getResources().getColor(R.color.bookshop_top_text_color));
		UserAccount account = new UserAccount(context);
		if (account.isLoggedIn()) {
			userId = account.userId;
		}else {
			userId = "";
		}
		// The chapter tab opens first, and it needs userId set above because switchTab puts that
		// value into the new fragment's arguments.
		switchTab(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_chapter:
			switchTab(true);
			break;
		case R.id.tab_vip:
			switchTab(false);
			break;
		case R.id.imageview_back:
			ActivityNavigator.finishActivity(this);
			break;
		}
	}
	// true shows the chapter record tab, false the VIP tab
	private void switchTab(boolean trueFalg) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Fragments added earlier are looked up again by their class-name tags, so a recreated
		// activity reuses them instead of adding copies.
		if (null == recordFragment) {
			recordFragment = (RecordFragment) fm.findFragmentByTag(RecordFragment.class.getName());
		}
		if (null == vipFragment) {
			vipFragment = (VipFragment) fm.findFragmentByTag(VipFragment.class.getName());
		}
		if (trueFalg) {
			recordTab.setImageResource(R.drawable.record_tab_one_press);
			vipTab.setImageResource(R.drawable.buy_vip_tab_two_default);
			// The other fragment is hidden rather than removed, so its state survives switching
			// back.
			if (null != vipFragment) {
				ft.hide(vipFragment);
			}
			// On the first visit the fragment is created with the user id and added under its
			// class-name tag; later visits only show it.
			if (null == recordFragment) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				recordFragment = (RecordFragment) Fragment.instantiate(context, RecordFragment.class.getName(), bundle);
				ft.add(R.id.content, recordFragment, RecordFragment.class.getName());
			}else {
				ft.show(recordFragment);
			}
		}else {
			recordTab.setImageResource(R.drawable.record_tab_one_default);
			vipTab.setImageResource(R.drawable.buy_vip_tab_two_press);
			if (null != recordFragment) {
				ft.hide(recordFragment);
			}
			if (null == vipFragment) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				vipFragment = (VipFragment) Fragment.instantiate(context, VipFragment.class.getName(), bundle);
				ft.add(R.id.content, vipFragment, VipFragment.class.getName());
			}else {
				ft.show(vipFragment);
			}
		}
		// commitAllowingStateLoss lets the switch go through even after the state has been saved.
		// executePendingTransactions applies it at once, so the next findFragmentByTag already
		// sees the added fragment.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}
	private void initView() {
		backButton = (ImageView) findViewById(R.id.imageview_back);
		titleView = (TextView) findViewById(R.id.textview_title);
		recordTab = (ImageView) findViewById(R.id.tab_chapter);
		vipTab = (ImageView) findViewById(R.id.tab_vip);
		backButton.setOnClickListener(this);
		recordTab.setOnClickListener(this);
		vipTab.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes through ActivityNavigator instead of the default handling; other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
