/*
 * Hosts the bookshop home screen: a title bar with a search button, a tab row and a ViewPager of
 * five section fragments. Tab taps and page swipes drive each other: onTabSelected moves the pager
 * and records the statistics module and analytics events, while onPageSelected checks the matching
 * tab and refreshes the shown fragment when its last load failed or a static update flag is set.
 * The loop ends because re-checking a checked button and setting the current page again fire no
 * further callback. onCreateView must run initView before initPager, since initPager uses the
 * pager that initView looks up. The pager and several flags are static, so they are shared with
 * other code across instances.
 */
package com.pelvetor.bookshop.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pelvetor.bookshop.fragment.BSBookCategoryFragment;
import com.pelvetor.bookshop.fragment.BSBoutiqueBookFragment;
import com.pelvetor.bookshop.fragment.BSOrignalBookFragment;
import com.pelvetor.bookshop.fragment.BSPublishBookFragment;
import com.pelvetor.bookshop.fragment.BSThirdsourceBookFragment;
import com.pelvetor.bookshop.fragment.BookSearchFragment;
import com.pelvetor.bookshop.fragment.BookshopBaseFragment;
import com.pelvetor.home.FragmentNavigator;

import java.util.ArrayList;

import util.Logger2;

import app.statistics.AnalyticsEvents;
import app.statistics.StatsConfig;

public class BookshopMainFragment extends Fragment implements BookshopTopTitle.OnSearchClickListener,ViewPager.OnPageChangeListener,BookshopCheckGroup.OnTabSelectedListener {


	public BookshopCheckGroup checkGroup;
	public BookshopPagerAdapter pagerAdapter;
	public ArrayList<Class<? extends Fragment>> fragmentClasses;
    /**
     * Read by onPageSelected: when set, the boutique page (position 0) and the publish page
     * (position 1) refresh their adapter's info status on selection.
     */
    public static boolean publishNeedsUpdate;
    /**
     * When set, the boutique page (position 0) and the original page (position 2) refresh their
     * adapter's info status on selection.
     */
    public static boolean originalNeedsUpdate;
    /**
     * Static so other code can reach the current pager; onDestroyView clears it only while it
     * still refers to this fragment's pager.
     */
    public static ViewPager pager;
    /**
     * True only while page 2 is the selected page; updated on every page selection.
     */
    public static boolean originalPageSelected;
    public static boolean pendingSelection;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_main_fragment,
				container, false);
		initView(view);
		initPager();
		// Checking tab 0 fires onTabSelected(0), which points the pager at the first page and
		// records the boutique module as the current source.
		checkGroup.setChecked(0);
		return view;
	}

	@Override
	public void onDestroyView() {
		View view = getView();
		// The reference check keeps a pager set by a newer instance from being cleared when an
		// older view is destroyed.
		if (view != null && pager == view.findViewById(R.id.bookshop_main_pager)) {
			pager = null;
		}
		super.onDestroyView();
	}


	@Override
	public void onTabSelected(int  index) {
		Logger2.debug("clearbug", "onCheckedChanged: "+index);
		pager.setCurrentItem(index);
		// Tab positions follow the label order in BookshopCheckGroup. Tabs 1 to 3 log a page-load
		// event and a menu-click event, while tabs 0 and 4 log only the page-load event. Every
		// case first sets StatsConfig.module for the chosen tab.
		switch (index) {
		case 3:
			StatsConfig.module= StatsConfig.ModuleSource.CategoryP;
			if (getActivity() != null) {
				AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop",
						"分类页面载入");
				AnalyticsEvents.onEvent(getActivity(),
						"YCJ_ShuChengMenu_Click_FenLei_Module", "书城菜单-点击分类模块");
			}
			break;
		case 2:
			StatsConfig.module= StatsConfig.ModuleSource.OriginalP;
			if (getActivity() != null) {
				AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop",
						"原创页面载入");
				AnalyticsEvents.onEvent(getActivity(),
						"YCJ_ShuChengMenu_Click_YuanChuang_Module", "书城菜单-点击原创模块");
			}
			break;
		case 1:
			StatsConfig.module= StatsConfig.ModuleSource.PublishP;
			if (getActivity() != null) {
				AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop",
						"出版页面载入");
				AnalyticsEvents.onEvent(getActivity(),
						"YCJ_ShuChengMenu_Click_ChuBan_Module", "书城菜单-点击出版模块");
			}
			break;
		case 0:
			StatsConfig.module= StatsConfig.ModuleSource.BoutiqueP;
			if (getActivity() != null) {
				AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop",
						"精选页面载入");
			}
			break;
		case 4:
			StatsConfig.module= StatsConfig.ModuleSource.ThirdP;
			if (getActivity() != null) {
				AnalyticsEvents.onEvent(getActivity(), "Y_Bookshop",
						"三方小说页面载入");
			}
			break;
		}

	}

	public final void initPager() {
		// The order of this list must match the tab labels and the casts in onPageSelected; for
		// example, position 2 is cast to BSOrignalBookFragment.
		fragmentClasses = new ArrayList<Class<? extends Fragment>>();
		fragmentClasses.add(BSBoutiqueBookFragment.class);
		fragmentClasses.add(BSPublishBookFragment.class);
		fragmentClasses.add(BSOrignalBookFragment.class);
		fragmentClasses.add(BSBookCategoryFragment.class);
		fragmentClasses.add(BSThirdsourceBookFragment.class);
		pagerAdapter = new BookshopPagerAdapter(getActivity(),
				getChildFragmentManager(), fragmentClasses);
		// Uses the static pager that initView assigned, so initView must already have run.
		pager.setAdapter(pagerAdapter);
	}

	public final void initView(View view) {
		BookshopTopTitle topTitle = (BookshopTopTitle) view
				.findViewById(R.id.bookshop_top_title);
		topTitle.setOnBookshopTitleListener(this);
		checkGroup = (BookshopCheckGroup) view
				.findViewById(R.id.bookshop_main_check_group);
		checkGroup.setOnCheckedChangedLIstener(this);
		pager = (ViewPager) view.findViewById(R.id.bookshop_main_pager);
		// Page changes are reported to this fragment, which keeps the tab row in step with swipes.
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onSearchClick() {
		AnalyticsEvents.onEvent(getActivity(),
				"YCJ_ShuChengMenu_Click_SouSuo_Module", "书城菜单-点击搜索模块");
		FragmentNavigator.getInstance().openFragment(BookSearchFragment.class,
				null);
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Logger2.debug("clearbug", "onPageSelected: "+position);

		// Keeps the tab row in step with a swipe; when the tab is already checked this does
		// nothing further.
		checkGroup.setChecked(position);
		switch (position) {
		case 0:
			// getItem returns the cached fragment for the position or a newly instantiated one, so
			// the cast below depends on the class order set in initPager.
			if(pagerAdapter.getItem(position) != null){
				final BSBoutiqueBookFragment fragment = (BSBoutiqueBookFragment) pagerAdapter.getItem(position);
				BookshopBaseFragment.NetStatus status = fragment.getCurNetStatus();
				if (status != null) {
					// A page whose last network load ended in NetError reloads each time it is
					// selected.
					if (status == BookshopBaseFragment.NetStatus.NetError) {
						fragment.refreshNetData();
					}
				}
				if(publishNeedsUpdate||originalNeedsUpdate){
					if(fragment.boutiqueAdapter != null){
						fragment.boutiqueAdapter.updateInfoStatus();
					}
				}
			}
			break;
		case 1:
			if(pagerAdapter.getItem(position) != null){
				BSPublishBookFragment  fragment = (BSPublishBookFragment) pagerAdapter.getItem(position);
				BookshopBaseFragment.NetStatus status = fragment.getCurNetStatus();
				if (status != null) {
					if (status == BookshopBaseFragment.NetStatus.NetError) {
						fragment.refreshNetData();
					}
				}
				if(publishNeedsUpdate){
					if(fragment.adapter != null){
						fragment.adapter.updateInfoStatus();
					}
				}
			}
			break;
		case 2:
			if(pagerAdapter.getItem(position) != null){
				BSOrignalBookFragment fragment = (BSOrignalBookFragment) pagerAdapter.getItem(position);
				BookshopBaseFragment.NetStatus status = fragment.getCurNetStatus();
				if (status != null) {
					if (status == BookshopBaseFragment.NetStatus.NetError) {
						fragment.refreshNetData();
					}
				}
				if(originalNeedsUpdate){
					if(fragment.adapter != null){
						fragment.adapter.updateInfoStatus();
					}
				}
			}
			break;
		case 3:
			if(pagerAdapter.getItem(position) != null){
				final BSBookCategoryFragment fragment = (BSBookCategoryFragment) pagerAdapter.getItem(position);
				BookshopBaseFragment.NetStatus status = fragment.getCurNetStatus();
				if (status != null) {
					if (status == BookshopBaseFragment.NetStatus.NetError) {
						fragment.refreshNetData();
					}
				}
			}
			break;
		case 4:
			if(pagerAdapter.getItem(position) != null){
				final BSThirdsourceBookFragment fragment = (BSThirdsourceBookFragment) pagerAdapter.getItem(position);
				BookshopBaseFragment.NetStatus status = fragment.getCurNetStatus();
				if (status != null) {
					if (status == BookshopBaseFragment.NetStatus.NetError) {
						fragment.refreshNetData();
					}
				}
			}
            break;
		}
		// Only position 2 sets the flag; any other page clears it.
		if(position==2){
			originalPageSelected = true;
		}else{
			originalPageSelected = false;
		}
		pendingSelection = false;
		
	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
