/*
 * Shows a recharge history screen with two tabs, reading coins and reading vouchers, each held in
 * its own fragment inside the content container. onCreate binds the views and then runs initData.
 * initData resolves the user id from the account and picks the starting tab from the
 * "select_choice_key" extra. showTab does every switch, both at start and from the two tab icons:
 * it hides the other fragment, then shows the chosen one or creates it with the user id as its
 * argument. The two fragment fields and their tags let a fragment be reused instead of being added
 * again.
 */
package com.pelvetor.bookshop.charge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.util.ActivityNavigator;
import com.pelvetor.cloud.account.UserAccount;
import com.pelvetor.docinreaderx3.R;

import org.apache.commons.lang3.StringUtils;

public class RechargeRecordActivity extends FragmentActivity implements View.OnClickListener {

	private Context context;

	private ImageView backButton;
	private TextView titleText;

	private ImageView docinCoinIcon;
	private ImageView voucherIcon;
	
	private String userId;
	
	/**
	 * Both fragment fields start null. showTab fills them either from the fragment manager by tag
	 * or when it first creates the fragment.
	 */
	private RechargeDocinCoinFragment docinCoinFragment;//书阅币
	private RechargeVoucherFragment voucherFragment;//书阅券

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903133);
		// initViews must run before initData, because initData sets the title and showTab changes
		// the icons, and both need the views already found.
		initViews();
		initData();
	}
	
	
	private void initData(){
		context = this;
		titleText.setText("充值记录");
		titleText.setTextColor(getResources().getColor(2131361872));
		UserAccount account = new UserAccount(context);
		if(account.isLoggedIn()){
			userId = account.userId;
		}else{
			// A logged-out user gets an empty user id, which is still passed to whichever fragment
			// is created.
			userId = "";
		}
		
		String select_choice_key = "";
		// "select_voucher" opens the voucher tab. "select_docincoin", or no extra at all, opens
		// the coin tab.
		if(getIntent().getExtras() != null && getIntent().getExtras().getString("select_choice_key") != null){
			select_choice_key = getIntent().getExtras().getString("select_choice_key");
		}
		if(StringUtils.isNotEmpty(select_choice_key)){
			if(select_choice_key.equals("select_voucher")){
				showTab(false);
			}else if(select_choice_key.equals("select_docincoin")){
				showTab(true);
			}
		}else{
			showTab(true);
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btnGoBack);
		titleText = (TextView) findViewById(R.id.title_textview);
		
		docinCoinIcon = (ImageView) findViewById(R.id.img_docinCoin);
		voucherIcon = (ImageView) findViewById(R.id.img_voucher);

		backButton.setOnClickListener(this);
		
		docinCoinIcon.setOnClickListener(this);
		voucherIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnGoBack:
			ActivityNavigator.goBack(RechargeRecordActivity.this);
			break;
		case R.id.img_docinCoin:
			showTab(true);
			break;
		case R.id.img_voucher:
			showTab(false);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 点击TAB事件   切换界面
	 * @param isCurrent true 显示书阅币，false 显示书阅券
	 */
	private void showTab(boolean isCurrent) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (docinCoinFragment == null) {
			// Looking up by tag recovers a fragment the manager already holds, for example after
			// the activity is recreated, so a second copy is not stacked on top.
			docinCoinFragment = (RechargeDocinCoinFragment) manager.findFragmentByTag("tab_docin_coin");
		}
		if (voucherFragment == null) {
			voucherFragment = (RechargeVoucherFragment) manager.findFragmentByTag("tab_voucher");
		}
		
		//书阅币/书阅券切换按钮
		if(isCurrent){
			//显示背景
			docinCoinIcon.setImageResource(2130837778);
			voucherIcon.setImageResource(2130837780);
			if (voucherFragment != null) {
				transaction.hide(voucherFragment);
			}
			if (docinCoinFragment == null) {
				Bundle args = new Bundle();	
				args.putString("user_id", userId);
				docinCoinFragment = (RechargeDocinCoinFragment) Fragment.instantiate(context, RechargeDocinCoinFragment.class.getName(), args);
				transaction.add(R.id.content, docinCoinFragment, "tab_docin_coin");
			}else{
				transaction.show(docinCoinFragment);
			}
		} else {
				//显示背景
				docinCoinIcon.setImageResource(2130837779);
				voucherIcon.setImageResource(2130837777);
			if (docinCoinFragment != null) {
				transaction.hide(docinCoinFragment);
			}
			if (voucherFragment == null) {
				Bundle args = new Bundle();	
				args.putString("user_id", userId);
				voucherFragment = (RechargeVoucherFragment) Fragment.instantiate(context, RechargeVoucherFragment.class.getName(), args);
				transaction.add(R.id.content, voucherFragment, "tab_voucher");
			}else{
				transaction.show(voucherFragment);
			}
		}
		
		// commitAllowingStateLoss lets the switch go through even after state is saved.
		// executePendingTransactions then applies it at once, so the fragment is attached before
		// this method returns.
		transaction.commitAllowingStateLoss();
		manager.executePendingTransactions();

	}
}
