/*
 * Shows a purchase-record screen with two tabs. Each tab is backed by a fragment that receives the
 * logged-in user's id, or an empty string, under USER_ID_KEY. onCreate wires the title-bar back
 * button and both tab images, looks up any fragments the manager already holds by tag, and then
 * prepareForData opens the book tab. setBookRecordChecker swaps the tab images, hides the other
 * tab's fragment, and either adds this tab's fragment on first use or shows the existing one. The
 * back key and the left button both close the screen through ActivityTools.
 */
package com.pelvetor.bookshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.fragment.PurcharseRecordBookFragment;
import com.pelvetor.bookshop.fragment.PurcharseRecordOtherFragment;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.zlibrary.ui.android.R;

public class PurcharseRecordActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Bundle key under which both fragments receive the user id; the value is an empty string when
	 * nobody is logged in.
	 */
	public static final String USER_ID_KEY = "user_id";
	
	private ImageView leftButton;
	private TextView title;
	private ImageView ivBookChecker,ivOtherChecker;
	
	private Context mContext;
	private String userId;
	
	private PurcharseRecordBookFragment bookFragment;
	private PurcharseRecordOtherFragment otherFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_purcharse_record);
		findViewById();
		// Looking fragments up by their class-name tag reuses ones the manager restored after the
		// activity was recreated, so a tab switch shows them instead of adding a second copy; the
		// tag must match the one passed to tran.add.
		bookFragment = (PurcharseRecordBookFragment) getSupportFragmentManager().findFragmentByTag(PurcharseRecordBookFragment.class.getName());
		otherFragment = (PurcharseRecordOtherFragment) getSupportFragmentManager().findFragmentByTag(PurcharseRecordOtherFragment.class.getName());
		// Must run after both lookups, because it opens the book tab, which adds a new fragment
		// only when bookFragment is still null.
		prepareForData();
	}

	private void prepareForData() {
		mContext = this;
		title.setText("已购记录");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		CloudUserControler  controler = new CloudUserControler(mContext);
		// userId is read once here; a fragment created later gets this value in its arguments,
		// while one that already exists keeps the arguments it was built with.
		if (controler.isLogin()){
			userId = controler.uid;
		}else {
			userId = "";
		}
		setBookRecordChecker(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_book_checker:
			setBookRecordChecker(true);
			break;
		case R.id.iv_other_checker:
			setBookRecordChecker(false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * @param isCheck:是否选中图书记录
	 * **/
	private void setBookRecordChecker(boolean isCheck){
		// One transaction per switch: hide the other tab, then either add this tab's fragment with
		// a fresh Bundle (first visit) or show the hidden one, so each fragment is created at most
		// once.
		FragmentTransaction  tran = getSupportFragmentManager().beginTransaction();
		if (isCheck){
			ivBookChecker.setImageResource(R.drawable.bs_purcharse_record_tab_book_down);
			ivOtherChecker.setImageResource(R.drawable.bs_purcharse_record_tab_other_normal);
			
			if (otherFragment != null){
				tran.hide(otherFragment);
			}
			
			if (bookFragment == null){
				Bundle bundle = new Bundle();
				bundle.putString(USER_ID_KEY, userId);
				bookFragment = (PurcharseRecordBookFragment) Fragment.instantiate(mContext, PurcharseRecordBookFragment.class.getName(), bundle);
				// Added into R.id.fragment_content with the class name as tag, the same tag
				// onCreate searches for.
				tran.add(R.id.fragment_content, bookFragment, PurcharseRecordBookFragment.class.getName());
			}else {
				tran.show(bookFragment);
			}
		}else{
			ivBookChecker.setImageResource(R.drawable.bs_purcharse_record_tab_book_normal);
			ivOtherChecker.setImageResource(R.drawable.bs_purcharse_record_tab_other_down);
			
			if (bookFragment != null){
				tran.hide(bookFragment);
			}
			
			if (otherFragment == null){
				Bundle bundle = new Bundle();
				bundle.putString(USER_ID_KEY, userId);
				otherFragment = (PurcharseRecordOtherFragment) Fragment.instantiate(mContext, PurcharseRecordOtherFragment.class.getName(), bundle);
				tran.add(R.id.fragment_content, otherFragment, PurcharseRecordOtherFragment.class.getName());
			}else {
				tran.show(otherFragment);
			}
		}
		// commitAllowingStateLoss lets the switch commit even after the state has been saved,
		// accepting that such a change may not survive recreation; executePendingTransactions then
		// applies it at once instead of on a later pass of the main loop.
		tran.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	private void findViewById() {
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		title = (TextView) findViewById(R.id.tv_title);
		ivBookChecker = (ImageView) findViewById(R.id.iv_book_checker);
		ivOtherChecker = (ImageView) findViewById(R.id.iv_other_checker);
		
		leftButton.setOnClickListener(this);
		ivBookChecker.setOnClickListener(this);
		ivOtherChecker.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {  
			// The back key is consumed here, so the default back handling never runs; every other
			// key falls through to the superclass.
			ActivityTools.finishCustomActivityWithHold(this);
			return true; 
		}
		return super.onKeyDown(keyCode, event);
	}

}
