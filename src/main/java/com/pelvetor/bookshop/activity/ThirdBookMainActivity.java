/*
 * Shows two book-shop pages in one frame and switches between them with a radio group. The left
 * button shows the sort-list fragment and the right button shows the category fragment. Each
 * fragment is created the first time its button is checked. After that it is only hidden or shown,
 * so its state survives switching. The toolbar's left image closes the screen with a slide-out and
 * the right image opens quick search, while onResume and onPause report page start and end to
 * Umeng analytics.
 */
package com.pelvetor.bookshop.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvetor.bookshop.fragment.SourceBookCategoryFragment;
import com.pelvetor.bookshop.fragment.SourceBookSortlistFragment;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.docinreaderx3.DocinSwipeBackFragmentAcitvity;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public class ThirdBookMainActivity extends DocinSwipeBackFragmentAcitvity
		implements
			View.OnClickListener,
			RadioGroup.OnCheckedChangeListener {
	private RadioGroup switchChecker;
	private ImageView ivLeftButton;
	private ImageView ivRightButton;
	private FrameLayout mainContent;

	private SourceBookCategoryFragment categoryFragment;// 分类
	private SourceBookSortlistFragment sortlistFragment;// 榜单

	public final static String TAG = "sourcebook";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_sourcebook_main);
		// prepareForUI must run before the first radio button is checked at the end of onCreate,
		// because that check reaches onCheckedChanged only through the listener set there, and
		// that call is what puts the first fragment on screen.
		prepareForUI();
		// When the activity is recreated, the fragment manager already holds the earlier
		// fragments. If they were not re-bound here, the null checks in onCheckedChanged would add
		// a second copy of each on top of the restored one.
		if (savedInstanceState != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof SourceBookCategoryFragment) {
					categoryFragment = (SourceBookCategoryFragment) f;
				} else if (f instanceof SourceBookSortlistFragment) {
					sortlistFragment = (SourceBookSortlistFragment) f;
				}
			}
		}
		((RadioButton) switchChecker.getChildAt(0)).setChecked(true);
	}
	private void prepareForUI() {
		ivLeftButton = (ImageView) findViewById(R.id.iv_leftButton);
		ivRightButton = (ImageView) findViewById(R.id.iv_rightButton);
		switchChecker = (RadioGroup) findViewById(R.id.rg_switch_checker);
		mainContent = (FrameLayout) findViewById(R.id.main_content);

		ivLeftButton.setOnClickListener(this);
		ivRightButton.setOnClickListener(this);
		switchChecker.setOnCheckedChangeListener(this);

	}

	@Override
	@Instrumented
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		VdsAgent.onCheckedChanged(this, group, checkedId);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (group.getCheckedRadioButtonId()) {
			case R.id.rb_checker_left :
				// The other page is hidden before the selected one is added or shown, so
				// main_content never displays both at once.
				if (categoryFragment != null) {
					transaction.hide(categoryFragment);
				}
				if (sortlistFragment == null) {
					sortlistFragment = (SourceBookSortlistFragment) SourceBookSortlistFragment
							.instantiate(this,
									SourceBookSortlistFragment.class.getName(),
									null);
					transaction.add(mainContent.getId(), sortlistFragment);
				} else {
					transaction.show(sortlistFragment);
				}
				break;

			case R.id.rb_checker_right :
				if (sortlistFragment != null) {
					transaction.hide(sortlistFragment);
				}
				if (categoryFragment == null) {
					categoryFragment = (SourceBookCategoryFragment) SourceBookCategoryFragment
							.instantiate(this,
									SourceBookCategoryFragment.class.getName(),
									null);
					transaction.add(mainContent.getId(), categoryFragment);
				} else {
					transaction.show(categoryFragment);
				}
				break;
			default :
				break;
		}
		// commitAllowingStateLoss lets the switch go through even after instance state is saved.
		// executePendingTransactions then applies it at once rather than on a later main-loop
		// pass.
		transaction.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_leftButton :
				ActivityTransition.finishSlideOut(this);
				break;

			case R.id.iv_rightButton :
				Intent intent = new Intent(this, ThirdQuickSearchActivity.class);
				startActivity(intent);
				break;
			default :
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ThirdBookMainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThirdBookMainActivity");
		MobclickAgent.onPause(this);
	}

}
