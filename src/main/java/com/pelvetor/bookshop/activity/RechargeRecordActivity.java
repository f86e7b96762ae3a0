/*
 * Recharge record screen that switches between two fragments, one for 豆点 records and one for
 * voucher records, using two checker images as tabs. prepareForData takes the logged-in user's
 * uid, or an empty string, then picks the starting tab from the SELECT_CHOICE_KEY extra,
 * defaulting to the 豆点 tab when the extra is absent or empty. setDocincoinChecker performs each
 * switch: it swaps the checker images, hides the other fragment, and adds the wanted fragment on
 * first use with the user id in its arguments, or shows it when already added.
 */
package com.pelvetor.bookshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.fragment.RechargeRecordDoudianFragment;
import com.pelvetor.bookshop.fragment.RechargeRecordVoucherFragment;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.zlibrary.ui.android.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 充值记录界面
 * 
 * */
public class RechargeRecordActivity extends FragmentActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key for the starting tab; SELECT_DOCINCOIN and SELECT_VOUCHER are the two
	 * values it recognises.
	 */
	public static final String SELECT_CHOICE_KEY = "select_choice_key";
	public static final String SELECT_DOCINCOIN = "select_docincoin";
	public static final String SELECT_VOUCHER = "select_voucher";
	/**
	 * Argument key under which each record fragment receives the user id.
	 */
	public static final String USER_ID_KEY = "user_id";
	
	private Context mContext;

	// 控件视图
	private ImageView leftButton;
	private TextView title;
	private ImageView ivDocincoinChecker;
	private ImageView ivVoucherChecker;

	// 其他元素
	private RechargeRecordVoucherFragment voucherFragment;
	/**
	 * Created lazily on the first switch to their tab, or recovered from the FragmentManager by
	 * tag.
	 */
	private RechargeRecordDoudianFragment doudianFragment;

	// 引用对象
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_recharge_record);

		findViewById();
		prepareForData();
	}

	private void prepareForData() {
		mContext = this;
		title.setText("充值记录");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		//获取用户id
		CloudUserControler controler = new CloudUserControler(mContext);
		if(controler.isLogin()){
			userId = controler.uid;
		}else{
			// When logged out, the fragments receive an empty user id.
			userId = "";
		}
		//获取传过来选择了哪个种类，以便trigger
		String select_choice = "";
		// getExtras() can be null when the intent carries no extras, so it is checked before
		// reading the key.
		if(getIntent().getExtras()!= null && getIntent().getExtras().getString(SELECT_CHOICE_KEY)!=null){
			select_choice = getIntent().getExtras().getString(SELECT_CHOICE_KEY);
		}
		//根据选择trigger
		if(StringUtils.isNotEmpty(select_choice)){
			// A non-empty value matching neither constant selects no tab and adds no fragment.
			if(select_choice.equals(SELECT_VOUCHER)){
				setDocincoinChecker(false);
			}else if(select_choice.equals(SELECT_DOCINCOIN)){
				setDocincoinChecker(true);
			}
		}else{
			setDocincoinChecker(true);//默认选择了第一个
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(RechargeRecordActivity.this);
			break;
		case R.id.iv_docincoin_checker:
			setDocincoinChecker(true);
			break;
		case R.id.iv_voucher_checker:
			setDocincoinChecker(false);
			break;
		default:
			break;
		}
	}

	// 设置checker显示并切换记录页面
	private void setDocincoinChecker(boolean isDocincoin) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Looking up by tag recovers fragments the FragmentManager already holds, for example
		// after the activity is recreated, so they are not added a second time.
		if(doudianFragment==null)doudianFragment = (RechargeRecordDoudianFragment) fm.findFragmentByTag(RechargeRecordDoudianFragment.class.getName());
		if(voucherFragment==null)voucherFragment = (RechargeRecordVoucherFragment) fm.findFragmentByTag(RechargeRecordVoucherFragment.class.getName());
		if (isDocincoin == true) {// 设置豆币给记录页面
			ivDocincoinChecker.setImageResource(R.drawable.bs_rechrase_record_docincoin_down);
			ivVoucherChecker.setImageResource(R.drawable.bs_rechrase_record_voucher_normal);
			
			if(voucherFragment !=null)transaction.hide(voucherFragment);
			
			if(doudianFragment==null){// 第一次启动，需要add
				Bundle  bundle = new Bundle();
				bundle.putString( USER_ID_KEY, userId);
				// Fragment.instantiate attaches the bundle as the fragment's arguments, carrying
				// the user id.
				doudianFragment = (RechargeRecordDoudianFragment) Fragment.instantiate(mContext, RechargeRecordDoudianFragment.class.getName(),bundle);
				// The class name serves as the tag, matching the lookup at the top of this method.
				transaction.add(R.id.fragment_content, doudianFragment,RechargeRecordDoudianFragment.class.getName());
			}else{
				transaction.show(doudianFragment);
			}

		} else {// 设置代金券给记录页面
			ivDocincoinChecker.setImageResource(R.drawable.bs_rechrase_record_docincoin_normal);
			ivVoucherChecker.setImageResource(R.drawable.bs_recharse_record_voucher_down);
			if(doudianFragment !=null)transaction.hide(doudianFragment);
			
			if(voucherFragment==null){
				Bundle  bundle = new Bundle();
				bundle.putString( USER_ID_KEY, userId);
				voucherFragment = (RechargeRecordVoucherFragment) Fragment.instantiate(mContext, RechargeRecordVoucherFragment.class.getName(),bundle);
				transaction.add(R.id.fragment_content, voucherFragment,RechargeRecordVoucherFragment.class.getName());
			}else{
				transaction.show(voucherFragment);
			}
		}
		// commitAllowingStateLoss lets the switch go through even after state has been saved, and
		// executePendingTransactions applies it immediately so the next switch sees the fragment
		// as added.
		transaction.commitAllowingStateLoss();//避免state loss
		getSupportFragmentManager().executePendingTransactions();
	}

	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		ivDocincoinChecker = (ImageView) findViewById(R.id.iv_docincoin_checker);
		ivVoucherChecker = (ImageView) findViewById(R.id.iv_voucher_checker);

		leftButton.setOnClickListener(this);
		// Both checker images act as tabs: each click calls setDocincoinChecker with the matching
		// flag.
		ivDocincoinChecker.setOnClickListener(this);
		ivVoucherChecker.setOnClickListener(this);
	}

}
