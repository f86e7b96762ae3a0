/*
 * Builds the app's bottom tab bar and translates between bar positions and tab types. The tab
 * list, and so every position, depends on whether the bookshop tab is shown. With it, the order is
 * document, bookshop, subscribe, bookshelf, personal (0 to 4); without it, the order is document,
 * subscribe, bookshelf, personal (0 to 3). Clicks are turned into a TabType for the registered
 * listener and recorded in the statistics config, and setChecked does the reverse mapping to move
 * the bar's selection. Show and hide slide the bar vertically over 300 ms.
 */
package com.pelvetor.home;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.reader.base.widget.bottomnavgationbar.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;

import app.layout.Region2;
import app.statistics.StatsConfig;

public class BottomTabLayout extends LinearLayout implements BottomNavigationBar.OnItemDoubleClickListener, BottomNavigationBar.OnItemClickListener{
	
	private BottomNavigationBar mBottomNavigationBar;

	public enum TabType {
		BOOKSHELF, SUBSCRIBE, DOCUMENT, PERSONAL, BOOKSHOP
	}
	
	public BottomTabLayout(Context context) {
        this(context, null);
    }


    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	/**
	 * The order of the entities here fixes the position numbers that onBnbItemClick and setChecked
	 * switch on, so adding or reordering a tab means changing both switches too.
	 */
	private void init(Context context) {
		int normalTabColor = ContextCompat.getColor(context, R.color.bnb_normal);
		int selectedTabColor = ContextCompat.getColor(context, R.color.bnb_selected);
		ContextCompat.getColor(context, R.color.bnb_normal);


		List<Region2> entities = new ArrayList<>();


		entities.add(new Region2("文档", R.drawable.radiobtn_wendang_selector,R.drawable.radiobtn_wendang_selected, normalTabColor, selectedTabColor));
		// The same flag is read again in onBnbItemClick and setChecked, and their mappings match
		// this list only while the flag keeps the value it had here.
		if (DocinApplication.getInstance().isBookShopShow()){
			entities.add(new Region2("书城", R.drawable.radiobtn_shucheng_selector,R.drawable.radiobtn_shucheng_selected, normalTabColor, selectedTabColor));
		}

		entities.add(new Region2("订阅", R.drawable.radiobtn_dingyue_selector,R.drawable.radiobtn_dingyue_selected, normalTabColor, selectedTabColor));
		entities.add(new Region2("书架", R.drawable.radiobtn_shujia_selector,R.drawable.radiobtn_shujia_selected, normalTabColor, selectedTabColor));
		entities.add(new Region2("我的", R.drawable.radiobtn_wode_selector,R.drawable.radiobtn_wode_selected, normalTabColor, selectedTabColor));

		mBottomNavigationBar = new BottomNavigationBar(getContext());
		mBottomNavigationBar.setEntities(entities);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(mBottomNavigationBar, params);
		mBottomNavigationBar.setOnBottomNavigationBarItemDoubleClickListener(this);
		mBottomNavigationBar.setOnBottomNavigationBarItemClickListener(this);
		
		// Slides in from one full own height below its resting place up to it; hideAnim does the
		// opposite, ending one height lower.
		showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
		showAnim.setDuration(300);
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        hideAnim.setDuration(300);
	}
	
	public void hideTabLayout(){
		mBottomNavigationBar.startAnimation(hideAnim);
		mBottomNavigationBar.setVisibility(View.GONE);
	}
	
	public void showTabLayout(){
		mBottomNavigationBar.startAnimation(showAnim);
		mBottomNavigationBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBnbItemDoubleClick(int position) {

	}
	
	public void setOnTabEventListener(TabEventListener listener) {
		this.listener = listener;
	}
	
	private TabEventListener listener;
	private Animation showAnim;
	private Animation hideAnim;
	
	public interface TabEventListener{
		public void onTabChecked(TabType type);
	}


	@Override
	public void onBnbItemClick(int position) {
		// With no listener the click is dropped entirely, including the statistics update.
		if (listener == null) {
			return;
		}
		// For example, with the bookshop tab shown, position 2 is SUBSCRIBE; without it, position
		// 2 is BOOKSHELF. Each choice also stores the tab in StatsConfig.service.
		if (DocinApplication.getInstance().isBookShopShow()){
			switch (position) {
				case 0:
					listener.onTabChecked(TabType.DOCUMENT);
					StatsConfig.service= StatsConfig.TabType.DOCUMENT;
					break;
				case 1:
					listener.onTabChecked(TabType.BOOKSHOP);
					StatsConfig.service= StatsConfig.TabType.BOOKSHOP;
					break;
				case 2:
					listener.onTabChecked(TabType.SUBSCRIBE);
					StatsConfig.service= StatsConfig.TabType.SUBSCRIBE;
					break;
				case 3:
					listener.onTabChecked(TabType.BOOKSHELF);
					StatsConfig.service= StatsConfig.TabType.BOOKSHELF;
					break;
				case 4:
					listener.onTabChecked(TabType.PERSONAL);
					StatsConfig.service= StatsConfig.TabType.PERSONAL;
					break;
			}
		}else {
			switch (position) {
				case 0:
					listener.onTabChecked(TabType.DOCUMENT);
					StatsConfig.service= StatsConfig.TabType.DOCUMENT;
					break;
				case 1:
					listener.onTabChecked(TabType.SUBSCRIBE);
					StatsConfig.service= StatsConfig.TabType.SUBSCRIBE;
					break;
				case 2:
					listener.onTabChecked(TabType.BOOKSHELF);
					StatsConfig.service= StatsConfig.TabType.BOOKSHELF;
					break;
				case 3:
					listener.onTabChecked(TabType.PERSONAL);
					StatsConfig.service= StatsConfig.TabType.PERSONAL;
					break;
			}
		}

	}

	/**
	 * Moves the bar's selection to the position of the given tab and then notifies the listener,
	 * which must already be set. StatsConfig.service is left untouched here.
	 */
	public void setChecked(TabType tab) {
		if (DocinApplication.getInstance().isBookShopShow()){
			switch (tab) {
				case BOOKSHELF:
					mBottomNavigationBar.setCurrentPosition(3);
					break;
				case SUBSCRIBE:
					mBottomNavigationBar.setCurrentPosition(2);
					break;
				case DOCUMENT:
					mBottomNavigationBar.setCurrentPosition(0);
					break;
				case BOOKSHOP:
					mBottomNavigationBar.setCurrentPosition(1);
					break;
				case PERSONAL:
					mBottomNavigationBar.setCurrentPosition(4);
					break;
			}
		}else {
			// With the bookshop tab hidden, BOOKSHOP matches no case, so the position stays as it
			// was while the listener is still told BOOKSHOP.
			switch (tab) {
				case BOOKSHELF:
					mBottomNavigationBar.setCurrentPosition(2);
					break;
				case SUBSCRIBE:
					mBottomNavigationBar.setCurrentPosition(1);
					break;
				case DOCUMENT:
					mBottomNavigationBar.setCurrentPosition(0);
					break;
				case PERSONAL:
					mBottomNavigationBar.setCurrentPosition(3);
					break;
			}
		}

		listener.onTabChecked(tab);
	}


	public int getCurrentPosition() {
		return mBottomNavigationBar.getCurrentPosition();
	}
	/**
	 * The position is a bar index, so the same tab has a different index depending on whether the
	 * bookshop tab is shown. The item is redrawn after its selected flag changes.
	 */
	public void setRadioButtonTag(int position,boolean isSelect){
		mBottomNavigationBar.getEntities().get(position).setSelected(isSelect);
        mBottomNavigationBar.refreshItem(position);
	}
}
