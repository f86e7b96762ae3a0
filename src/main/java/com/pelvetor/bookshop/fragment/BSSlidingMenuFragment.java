/*
 * Drives the book-shop sliding menu, one ListView whose rows are the channels, then one header
 * row, then the book types, all taken from the application-wide BSBookChannel. Row clicks and
 * onClickAllCategory both go through onItemChangeEvent, which calls refreshListView to clear every
 * checked flag and set the chosen one, tells the host activity through
 * SlidingMenuItemClickCallback, and returns to the content 500 ms later. The adapter is created on
 * the first refreshListView after each view creation. currentPosition carries the selection
 * between menu openings.
 */
package com.pelvetor.bookshop.fragment;

import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetor.bookshop.BookShopMainActivity;
import com.pelvetor.bookshop.adapter.SlidingMenuAdapter;
import com.pelvetor.bookshop.entity.BSBookCategory;
import com.pelvetor.bookshop.entity.BSBookChannel;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class BSSlidingMenuFragment extends Fragment implements BookShopMainActivity.SlidingMenuCallback, AdapterView.OnItemClickListener{

	private ListView lvSlidingMenu;
	private BSBookChannel bsBookChannel;
	private SlidingMenuAdapter adapter;
	private boolean hasAssignment;
	
	/**
	 * This is a row index in the combined layout: channels from 0, then the header at
	 * channels.size(), then book types. It starts at 0, the first channel.
	 */
	public int currentPosition = 0;	//记录当前所选择的item

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bs_fragment_sliding_menu,container, false);

		lvSlidingMenu = (ListView) view.findViewById(R.id.lv_sliding_menu);
		lvSlidingMenu.setOnItemClickListener(this);
		// The adapter is reset because a new ListView was just inflated, so the next
		// refreshListView builds an adapter for it.
		adapter = null;
		hasAssignment = false;
		
		if (!hasAssignment) {
			bsBookChannel = DocinApplication.getInstance().bsBookChannel;
			hasAssignment = true;
		}
		
		return view;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onOpenSlidingMenu() {
		// The refresh runs only when a model exists; it reapplies the checked flag for
		// currentPosition and builds the adapter on the first opening.
		if (bsBookChannel != null) {
			refreshListView(currentPosition);
		}
	}

	@Override
	public void onCloseSlidingMenu() {
	}

	@Override
	public void	onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		onItemChangeEvent(position);
	}
	
	public void onClickAllCategory(BSBookCategory booktype) {
		int position = getPositionByBookCategory(booktype);
		onItemChangeEvent(position);
	}
	
	
	public void onItemChangeEvent(int position) {
		// Tapping the row that is already selected only returns to the content, with no callback
		// and no refresh.
		if (currentPosition != position) {
			// The header row selects nothing, but currentPosition is still set to it below.
			if (position == bsBookChannel.getChannels().size()) { // 分类列表 导航栏抬头
				
			} else {
				((BookShopMainActivity)getActivity()).showMenu();
				refreshListView(position);
				// The item is read after refreshListView, so the adapter exists and this row is
				// already marked as checked.
				BSBookCategory item = (BSBookCategory)adapter.getItem(position);
				
				((SlidingMenuItemClickCallback)getActivity()).onMenuItemClicked(item);
				
				// The menu is closed after a 500 ms delay. The activity is looked up again and
				// checked for null, because by then the fragment may no longer be attached.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						BookShopMainActivity activity = (BookShopMainActivity)getActivity();
						if (activity != null) {
							activity.showContent();
						}
					}
				}, 500);
			}
			
			currentPosition = position;
		} else {
			((BookShopMainActivity)getActivity()).showContent();
		}
		
	}
	
	/**
	 * 刷新整个listview 按钮状态
	 */
	private void refreshListView(int selectPosition) {
		// Every flag in both lists is cleared first, so that only the row chosen below ends up
		// checked.
		for (int i = 0; i < bsBookChannel.getChannels().size(); i++) {
			bsBookChannel.getChannels().get(i).setChecked(false);
		}
		for (int i = 0; i < bsBookChannel.getBooktypes().size(); i++) {
			bsBookChannel.getBooktypes().get(i).setChecked(false);
		}
		if (selectPosition == bsBookChannel.getChannels().size()) { // 分类列表 导航栏抬头
			
		} else {
			//设置被选中的项目
			if (adapter == null) {
				// Example with 5 channels: position 3 checks channel 3, position 5 is the header,
				// and position 7 checks book type 7 - (5 + 1) = 1.
				if (selectPosition < bsBookChannel.getChannels().size()) {
					bsBookChannel.getChannels().get(selectPosition).setChecked(true);
				} else {
					bsBookChannel.getBooktypes().get(selectPosition - (bsBookChannel.getChannels().size() + 1)).setChecked(true);
				}
				
				adapter = new SlidingMenuAdapter(bsBookChannel, getActivity());
				lvSlidingMenu.setAdapter(adapter);
			} else {
				((BSBookCategory)adapter.getItem(selectPosition)).setChecked(true);
				adapter.notifyDataSetChanged();
			}
		}
 	}
	
	/**
	 * 根据获取的Category获取其所在位置，以便刷新ListView
	 */
	private int getPositionByBookCategory(BSBookCategory category) {
		ArrayList<BSBookCategory> booktypes = bsBookChannel.getBooktypes();
		ArrayList<BSBookCategory> channels = bsBookChannel.getChannels();
		
		for (int i = 0; i < channels.size(); i++) {
			// Channels are matched by type and book types by category id; the first match wins,
			// and if nothing matches the result is 0, the first channel.
			if (channels.get(i).getType().equals(category.getType())) {
				return i;
			} 
		}
		for (int i = 0; i < booktypes.size(); i++) {
			if (booktypes.get(i).getCategory_id().equals(category.getCategory_id())) {
				// The header row is skipped: with 4 channels, book type 2 is at row 4 + 1 + 2 = 7.
				return bsBookChannel.getChannels().size() + 1 + i;
			}
		}
		
		return 0;
	}
	
}
