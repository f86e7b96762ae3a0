/*
 * Bottom bar fragment with two document tabs, subscribe (index 0) and category (index 1), and it
 * must be hosted by BookShopMainActivity. A click on an unselected tab asks that activity's
 * TabCenterManager to show the matching tab, then moves the highlight and logs analytics events.
 * currentTabId records the highlighted index, and setDocumentsTabSelect keeps the text colours and
 * icons in step with it.
 */
package com.pelvetor.bookshop;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BottomTabView extends Fragment implements View.OnClickListener{
	private LinearLayout llDocumentSubscribe;
	private LinearLayout llDocumentCategory;
	private TextView tvDocumentSubscribe;
	private TextView tvDocumentCategory;
	private ImageView ivDocumentSubscribe;
	private ImageView ivDocumentCategory;
	private List<TextView> tabTvList;
	
	/**
	 * Index of the highlighted tab; a click on this index is ignored, so the shown tab is not
	 * reloaded.
	 */
	private int currentTabId;
	
	public static final String TAG = "BottomTabView";
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.bookshop_bottom_tabs, container,false);
		initComponent(view);
		initContent();
		return view;
		}
	
	private void initComponent(View view){
		llDocumentSubscribe = (LinearLayout)view.findViewById(R.id.ll_documents_subscribe);
		llDocumentCategory = (LinearLayout)view.findViewById(R.id.ll_documents_category);
		
		tvDocumentSubscribe = (TextView)view.findViewById(R.id.tv_documents_subscribe);
		tvDocumentCategory = (TextView)view.findViewById(R.id.tv_documents_category);
		
		ivDocumentSubscribe = (ImageView)view.findViewById(R.id.iv_documents_subscribe);
		ivDocumentCategory = (ImageView)view.findViewById(R.id.iv_documents_category);
			
		llDocumentSubscribe.setOnClickListener(this);
		llDocumentCategory.setOnClickListener(this);
	}
	
	private void initContent(){
		
		// The list index must equal the tab id, because setDocumentsTabSelect uses the position to
		// choose the highlighted text.
		tabTvList = new ArrayList<TextView>();
		tabTvList.add(tvDocumentSubscribe);
		tabTvList.add(tvDocumentCategory);
		
		// Runs on each view creation, so a recreated view starts on the subscribe tab whatever was
		// selected before.
		setDocumentsTabSelect(0);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ll_documents_subscribe:
			if(currentTabId !=0 ){
				((BookShopMainActivity)getActivity()).mTabManager.changeTab(BookShopMainActivity.DOCUMENT_SUBSCRIBE);
				setDocumentsTabSelect(0);
				MobclickAgent.onEvent(getActivity(), "BS_Document", "\"订阅\"载入");
				MobclickAgent.onEvent(getActivity(),"BS_Subscribe","\"订阅\"载入");
				
			}
			break;
		case R.id.ll_documents_category:
			if(currentTabId != 1){
				((BookShopMainActivity)getActivity()).mTabManager.changeTab(BookShopMainActivity.DOCUMENT_CATEGORY);
				setDocumentsTabSelect(1);		
				MobclickAgent.onEvent(getActivity(), "BS_Document", "\"分类\"载入");
				MobclickAgent.onEvent(getActivity(),"BS_Subscribe","\"分类\"载入");
			}
			break;
		}
		
	}
	
	/**
	 * Package-private so other bookshop classes can move the highlight without switching content;
	 * an id other than 0 or 1 greys both texts and leaves the icons unchanged.
	 */
	void setDocumentsTabSelect(int tabId){
		
		currentTabId = tabId;
		
		for (int i=0; i<tabTvList.size(); i++) {
			if(i == tabId){
				tabTvList.get(i).setTextColor(getResources().getColor(R.color.bookshop_tab_down));
			}else{
				tabTvList.get(i).setTextColor(getResources().getColor(R.color.bookshop_tab_normal));
			}
		}
		
		
		
		switch (tabId) {
		case 0:
			ivDocumentSubscribe.setImageResource(R.drawable.bookshop_subscribe_down);
			ivDocumentCategory.setImageResource(R.drawable.bookshop_category);
			break;
		case 1:
			ivDocumentSubscribe.setImageResource(R.drawable.bookshop_subscribe);
			ivDocumentCategory.setImageResource(R.drawable.bookshop_category_down);
			break;
		}
		
	}
	
	
}
