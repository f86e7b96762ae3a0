/*
 * Keeps fragment classes under string keys and shows one at a time in a container view of the host
 * activity. addTab registers each key; when the fragment manager already holds a fragment with
 * that tag, addTab detaches it and keeps it for reuse. changeTab posts a TAB_MSG naming the tab to
 * the host's handler, then replaces the container's content with that tab's fragment, creating the
 * fragment if needed. mLastTab tracks the last tab shown so its instance can be dropped on the
 * next switch.
 */
package com.pelvetor.bookshop;

import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TabCenterManager {
	
	public static final String TAG = "BottomTabManager";
    private FragmentActivity mActivity;
    private int mContainerId;
    private HashMap<String, TabInfo> mTabInfos = new HashMap<String, TabInfo>();
    /**
     * The what value of every message changeTab sends; the MSG_ constants that follow go into arg1
     * to name the tab.
     */
    public static final int TAB_MSG = 0;
    public static final int MSG_BRECOMMEND = 1;
    public static final int MSG_BSUBJECT = 2;
    public static final int MSG_BBOOKLIST = 3;
    public static final int MSG_DSUBSCRIBE = 4;
    public static final int MSG_DCATEGORY = 5;
    private TabInfo mLastTab;
    private Handler mHandler;

    
    //构造函数中参数分别为Activity，主界面id，Handler
    public TabCenterManager(FragmentActivity activity, int containerId, Handler handler){
        mActivity = activity;
        mContainerId = containerId;
        mHandler = handler;
    }
    
    /**
     * TabInfo fTag和fClazz都是final类型，只可赋值一次
     * 参数分别为tabkey，Fragment类，Fragment的TAG
     * 使用FragmentManager管理fragment的分离与附加
     */
    public void addTab(String tabKey, Class<?> fragmentClass, String fragmentTag) {
        TabInfo tabInfo = new TabInfo(fragmentTag, fragmentClass);
        //按TAG查找已存在的fragment
        tabInfo.fragment = mActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if(tabInfo.fragment!=null && !tabInfo.fragment.isDetached()){
        //如果这个fragment没有分离，开启一个事务，detach之后再将它提交
        	FragmentTransaction fTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        	fTransaction.detach(tabInfo.fragment);
            fTransaction.commitAllowingStateLoss();
        }
        mTabInfos.put(tabKey, tabInfo);
    }
    
    public void changeTab( String tabKey ){
        
    	Message message = new Message();
		message.what = TAB_MSG;
		// The key must be one that addTab registered; for any other key arg1 stays 0 and
		// mTabInfos.get returns null below.
		if(tabKey.equals(BookShopMainActivity.DOCUMENT_SUBSCRIBE)){
			message.arg1 = MSG_DSUBSCRIBE;
		}else if (tabKey.equals(BookShopMainActivity.DOCUMENT_CATEGORY)) {
			message.arg1 = MSG_DCATEGORY;
		}else if (tabKey.equals(BookShopMainActivity.BOOK_BOUTIQUE)) {
			message.arg1 = MSG_BRECOMMEND;
		}else if (tabKey.equals(BookShopMainActivity.BOOK_SUBJECT)) {
			message.arg1 = MSG_BSUBJECT;
		}else if(tabKey.equals(BookShopMainActivity.BOOK_LIST)){
			message.arg1 = MSG_BBOOKLIST;
		}
		// sendMessage only queues the message, so when this runs on the handler's thread the title
		// update comes after the fragment swap below.
		mHandler.sendMessage(message);
        
        TabInfo tabInfo = mTabInfos.get(tabKey);
        if(mLastTab != null){
            // The previous tab loses its instance, so returning to it builds a new fragment;
            // calling changeTab(BOOK_LIST) twice in a row also replaces the list fragment with a
            // fresh one.
            mLastTab.fragment = null;
        }        
        FragmentTransaction fTransaction = mActivity.getSupportFragmentManager().beginTransaction();
		if (tabInfo.fragment == null) {
			tabInfo.fragment = Fragment.instantiate(mActivity, tabInfo.fClazz.getName(), null);
		}
        mLastTab = tabInfo;
        
        fTransaction.replace(mContainerId, tabInfo.fragment);
        fTransaction.commitAllowingStateLoss();
        // Runs the replace at once, so the new fragment is attached by the time changeTab returns.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }
    
    private void detachAll(){
        FragmentTransaction fTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        Set<String> set = mTabInfos.keySet();
        Iterator<String> iter = set.iterator();
        while( iter.hasNext()){
            TabInfo mTabInfo = mTabInfos.get(iter.next());
            if(mTabInfo!=null && mTabInfo.fragment != null){
                fTransaction.detach(mTabInfo.fragment);
                mTabInfo.fragment = null;
            }
        }
		fTransaction.commitAllowingStateLoss();
    }
    
    private final class TabInfo {
        private final String fTag;
        private final Class<?> fClazz;
        private Fragment fragment;
        
        public TabInfo(final String fragmentTag, final Class<?> fragmentClass){
        	fTag = fragmentTag;
			fClazz = fragmentClass;
		}
    }

}
