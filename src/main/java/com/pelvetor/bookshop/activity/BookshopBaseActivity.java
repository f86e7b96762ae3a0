/*
 * Base for the bookshop screens. It defines shared intent keys and integer mode codes and creates
 * one loading dialog in onCreate, which showDialog shows again with a new hint. Each subclass's
 * page start and end is reported to MobclickAgent under its runtime simple class name. The
 * ImageLoader memory cache is cleared on every pause, and the back key is sent to
 * ActivityTransition.closeActivity.
 */
package com.pelvetor.bookshop.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pelvetor.reader.base.base.BaseSwipeBackActivity;
import com.pelvetor.reader.base.base.dialog.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import app.common.util.ActivityTransition;

public abstract class BookshopBaseActivity extends BaseSwipeBackActivity {
	public static final String S_BOOK_SUBJECTID = "S_BOOK_SUBJECTID";
	public static final String S_BOOK_SUBJECTTYPE = "S_BOOK_SUBJECTTYPE";
	public static final String S_BOOK_SHUDANID = "S_BOOK_SHUDANID";

	// 书城模式
	public static final int S_BOOK_SUBJECT = 1; // 专题模式数值
	public static final int S_BOOK_EDITOR = 2; // 编辑推荐数值
	public static final int S_SELL_WELL = 3; // 阅读榜畅销
	public static final int S_EVERYONE_LOOK = 4; // 榜单-大家都在看
	public static final int S_ORIGINAL_RECOM = 5; // 榜单-原创推荐
	public static final int S_NEW_PUTAWAY = 6; // 榜单-新上架
	public static final int S_FINISH_WORK = 7; // 榜单-完结作品
	public static final int S_BOY_LOVE = 8; // 分类-男生喜欢
	public static final int S_GIRL_LOVE = 9; // 分类-女生喜欢
	public static final int S_LOWER_PRICE = 10; // 首页-免费精选
	public static final int S_TRY_RECOM = 11; // 首页-试读抢先
	public static final int S_BOOK_SHUDAN = 12; // 首页-书单
	public static final int S_BOOK_SEARCH = 13; // 搜索结果展示
	public static final int S_CHANNEL_BOY = 14; // 书城F1界面-男生频道
	public static final int S_CHANNEL_GIRL = 15; // 书城F1界面-女生频道
	public static final int S_CHANNEL_FINISH = 16; // 书城F1界面-完结频道
	public static final int S_RELATIVE_BOOK = 17; // 8026界面-相关书籍和推荐
	public static final int S_BIGPIC_BOUTIQUE = 18; // 4003-书库精品
	public static final int S_BIGPIC_PUBLISH = 19; // 4003-出版社舍
	public static final int S_BIGPIC_ORIGINAL = 20; // 4003-真格原创
	public static final int S_MONTH_REC_POPULAR = 21;// 月票榜-编辑推荐栏目下的月排行模式
	public static final int S_MONTH_REC_RECOMMEND = 22;// 月票榜-编辑推荐栏目下的推荐模式
	public static final int S_MONTH_REC_NEWBOOk = 23;// 月票榜-编辑推荐栏目下的新人模式
	public static final int S_MONTH_POPULAR = 24;// 月票榜-月票排行栏目下的月排行模式
	public static final int S_MONTH_RECOMMEND = 25;// 月票榜-月票排行栏目下的推荐模式
	public static final int S_MONTH_NEWBOOk = 26;// 月票榜-月票排行栏目下的新人模式
	public static final int S_MONTH_BaoYueShuKu=27;//月票榜-包月专区
	/**
	 * The mode codes are not contiguous: they skip from 27 to 30, from 41 to 50 and from 63 to
	 * 101.
	 */
	public static final int S_SORT_NEW = 30;//排序跳转--最新
	public static final int S_SORT_HOT = 31;//排序跳转--最热
	public static final int S_SORT_FINISH = 32;//排序跳转--完结
	public static final int S_PUSH_INFO = 40;//收到的推送消息
	public static final int S_RECOM_SHUDAN = 41;//推荐书单

	// 综合文档推荐模式数据
	public static final int S_PUBLISH_BIGPIC = 50;// 综合文档-推荐位1表现形式UI处理
	public static final int S_PUBLISH_CENPIC = 51;// 综合文档-推荐位2表现形式UI处理
	public static final int s_PUBLISH_RECPOS_CATEGORY = 52;// 综合文档-推荐位分类(全部)表现形式UI处理
	public static final int S_PUBLISH_RECPOS_EDITOR = 53;// 综合文档-推荐位编辑(专题)表现形式UI处理
	
	// cmread专用  
    public static final int S_Obletec_Bestsell=60;//首页热销中文网  
    public static final int S_Obletec_Freebook=61;//首页免费读中文网
    public static final int S_Obletec_Category=63;//筛选分类专用  
    
    //channel-专区
    public static final int S_PLUS_VIP_AREA_BOOk=101;//会员/包月/Plus专区的判断标识
	
	
	/**
	 * COME_FROM here has the same text as the subclass field of that name, which hides this one
	 * inside that subclass.
	 */
	public static final String COME_FROM_FAR = "come_from_push";
	public static final String COME_FROM_NOWAY = "come_from_noway";
	public static final String SORT_TYPE_CHECKER = "sort_type_checker";
	public static final String COME_FROM = "come_from";
	
	/**
	 * Public and created in onCreate; the showDialog methods create it again if it has become
	 * null.
	 */
	public LoadingDialog loadingDialog;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with the default hint, so the first showDialog only needs to reset its text and
		// show it.
		loadingDialog = new LoadingDialog(this, "正在加载...");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// getSimpleName gives each subclass its own page name without overriding onPause or
		// onResume.
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		// Cleared on every pause, so bitmaps cached in memory for this screen are not kept while
		// it is in the background and must be loaded again on return.
		ImageLoader.getInstance().clearMemoryCache();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Reuses the single dialog and resets its hint on each call; the back key can cancel it, but a
	 * touch outside cannot.
	 */
	public void showDialog(){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this, "正在加载...");
		}else{
			loadingDialog.setHintMessage("正在加载...");
		}
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	/**
	 * Same as showDialog() but shows the caller's hint, both when creating the dialog and when
	 * reusing it.
	 */
	public void showDialog(String hint){
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this, hint);
		}else{
			loadingDialog.setHintMessage(hint);
		}
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}
	
	
	public void closeDialog(){
		// Dismisses only if a dialog exists and the activity is not already finishing.
		if(loadingDialog != null && !isFinishing()){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public  boolean onKeyDown(final int keyCode,final KeyEvent event) {
		// Only the back key is consumed, closing through ActivityTransition; every other key
		// returns false without calling super, so it is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTransition.closeActivity(this);
			return true;
		}
		return false;
	}
	
}
