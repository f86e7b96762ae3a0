/*
 * Hosts the bookshop screen: a content area whose fragment TabCenterManager swaps among five keyed
 * tabs (three book pages and two document pages), a top title fragment, a bottom tab fragment and
 * a left sliding menu. A menu item click arrives through onMenuItemClicked and is mapped by its
 * category type to a tab key for changeTab. changeTab posts a message back to mHandler, which sets
 * up the title bar for that tab. The last book tab, the list category id, the free-books flag and
 * the menu position are kept in fields that onSaveInstanceState writes and onCreate reads back
 * after recreation.
 */
package com.pelvetor.bookshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.pelvetor.bookshop.commtools.ActivityJumpManager;
import com.pelvetor.bookshop.datamanager.NetworkAccessor;
import com.pelvetor.bookshop.entity.BSBookCategory;
import com.pelvetor.bookshop.fragment.BSBookSubjectFragment;
import com.pelvetor.bookshop.fragment.BSBooksListCommenFragment;
import com.pelvetor.bookshop.fragment.BSBoutiqueRecommendFragment;
import com.pelvetor.bookshop.fragment.BSSlidingMenuFragment;
import com.pelvetor.bookshop.fragment.SlidingMenuItemClickCallback;
import com.pelvetor.document.home.DocumentCategoryMainFragment;
import com.pelvetor.document.home.DocumentSubscribeMainFragment;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class BookShopMainActivity extends SlidingFragmentActivity implements SlidingMenu.OnOpenListener,SlidingMenuItemClickCallback{      
	
	/**
	 * Set true only by the free-books menu item (type 3) and false by the other book items; it is
	 * saved and restored with the instance state.
	 */
	public boolean isFreeBookPage;
	public BSSlidingMenuFragment menuFragment;
	public SlidingMenu slidingMenu;
	/**
	 * Static, so it holds the width written by the most recent onCreate and stays 0 until an
	 * instance has been created.
	 */
	public static int screenWidth;
	private SlidingMenuCallback slidingMenuCallback;
	
	public static final String BOOK_BOUTIQUE = "book_boutique";
	public static final String BOOK_SUBJECT = "book_subject";
	public static final String BOOK_LIST = "book_list";
	public static final String DOCUMENT_SUBSCRIBE = "document_subscribe";
	public static final String DOCUMENT_CATEGORY = "document_category";
	/**
	 * Set when the category tab is shown and cleared the next time the subscribe tab is shown, so
	 * the subscribe event is logged only when coming back from the category tab.
	 */
	private boolean isCategoryBack = false;
	
	public TabCenterManager mTabManager;
	public TopTitleView mTitleView;
	public BottomTabView mTabView;
	
	/**
	 * Static key of the last book tab opened from the menu, starting at the boutique tab.
	 */
	public static String LEAST_FRAGMENT_BOOK = BOOK_BOUTIQUE;
	public static boolean isBookChecked = false;
	/**
	 * Stays null until an item of type 3 or 4 is clicked; type 2 also sets it, because it runs on
	 * into type 4.
	 */
	public String booklist_category_id;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only TAB_MSG messages are handled, and arg1 names the tab just shown; an arg1 that
            // matches no case changes nothing.
            if (msg.what == TabCenterManager.TAB_MSG)
            {
                switch (msg.arg1)
                {
                case TabCenterManager.MSG_BRECOMMEND:
                	mTitleView.showCenterCheckButton(true);
                	mTitleView.showSearchButton(true);   
                	mTitleView.leftButton.setImageResource(R.drawable.left_return_bookshelf);
                	mTitleView.returnEvent = TopTitleView.ReturnEvent.RETURN_TO_BOOKSHELF;
                	handlerFirstEnter();
                    break;
                case TabCenterManager.MSG_BSUBJECT:                	
                	mTitleView.showCenterCheckButton(true);
                	mTitleView.showSearchButton(true);
                	mTitleView.leftButton.setImageResource(R.drawable.left_return_back);
                	mTitleView.returnEvent = TopTitleView.ReturnEvent.RETURN_TO_HOME;   
                	handlerFirstEnter();
                    break;
                case TabCenterManager.MSG_BBOOKLIST:
                	mTitleView.showCenterCheckButton(true);
                	mTitleView.showSearchButton(true);
					mTitleView.leftButton.setImageResource(R.drawable.left_return_back);
					mTitleView.returnEvent = TopTitleView.ReturnEvent.RETURN_TO_HOME;  
                	handlerFirstEnter();
                    break;
                case TabCenterManager.MSG_DSUBSCRIBE:
                	mTitleView.showCenterCheckButton(true);
                	mTitleView.showSearchButton(true);
                	mTitleView.leftButton.setImageResource(R.drawable.left_return_bookshelf);
                	mTitleView.returnEvent = TopTitleView.ReturnEvent.RETURN_TO_BOOKSHELF;  
                	if(isCategoryBack){
                		MobclickAgent.onEvent(BookShopMainActivity.this,"Bookshop_Subscribe_Category","\"订阅\"载入");
						com.baidu.mobstat.StatService.onEvent(BookShopMainActivity.this,"BS_Subscribe_Category","\"订阅\"载入");//百度统计
						isCategoryBack = false;
                	}
                    break;
                case TabCenterManager.MSG_DCATEGORY:
                	mTitleView.showCenterCheckButton(false);
                	mTitleView.showSearchButton(true);
					mTitleView.leftButton.setImageResource(R.drawable.left_return_bookshelf);
					mTitleView.returnEvent = TopTitleView.ReturnEvent.RETURN_TO_BOOKSHELF;  
					mTitleView.setTitle("分类");
					MobclickAgent.onEvent(BookShopMainActivity.this,"Bookshop_Subscribe_Category","\"分类\"载入");
					com.baidu.mobstat.StatService.onEvent(BookShopMainActivity.this,"BS_Subscribe_Category","\"分类\"载入");//百度统计
					isCategoryBack = true;
                    break;
                }
            }
        }

		// Called only from the three book-tab cases. It reads the "First" flag in "EnterRecord",
		// which defaults to true; the first call stores false and opens the menu, and every later
		// call, even after restarts, does nothing.
		private void handlerFirstEnter() {
			SharedPreferences sp = getSharedPreferences("EnterRecord", Context.MODE_PRIVATE);//第一次进入
           	boolean check = sp.getBoolean("First", true);
           	
            if(check){
            	Editor editor = sp.edit();
            	editor.putBoolean("First", false);
            	editor.commit();
            	showMenu();
            	// A new Handler on the current looper closes the menu again after 1000 ms, so the
            	// menu is shown for about one second.
            	new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showContent();
					}
				}, 1000L);
            }
		}
    };

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.bookshop_main_activity);
		mTabManager = new TabCenterManager(this,R.id.content_fragment,mHandler);
				
		mTabView = (BottomTabView)getSupportFragmentManager().findFragmentById(R.id.tab_view);
		mTitleView = (TopTitleView)getSupportFragmentManager().findFragmentById(R.id.title_view);
				
		mTabManager.addTab(BOOK_BOUTIQUE,BSBoutiqueRecommendFragment.class,"BS_BOUTIQUE_RECOMMEND");
		mTabManager.addTab(BOOK_SUBJECT,BSBookSubjectFragment.class,"BS_BOOK_SUBJECT");
		mTabManager.addTab(BOOK_LIST,BSBooksListCommenFragment.class,"BS_BOOKS_LIST_COMMEN");         
		mTabManager.addTab(DOCUMENT_SUBSCRIBE,DocumentSubscribeMainFragment.class,"DOCUMENT_SUBSCRIBE");
		mTabManager.addTab(DOCUMENT_CATEGORY,DocumentCategoryMainFragment.class,"DOCUMENT_CATEGORY");

		// Must run before the restore block below, which writes the saved position into
		// menuFragment.
		initSlidingMenu();
		
		// Book-side fields are restored only when the saved bundle marks the book side as shown; a
		// fresh start and a document-side save both go to clickDocumentChecker.
		if(saveInstance != null){
			if(saveInstance.getBoolean("isBookChecked")){//判断是不是书的界面存储的
				LEAST_FRAGMENT_BOOK = saveInstance.getString("bookshopLeastChecker");
				booklist_category_id = saveInstance.getString("bookCategoryId");
				isFreeBookPage = saveInstance.getBoolean("isFreeBooks");	
				menuFragment.currentPosition = saveInstance.getInt("slidingMenuPosition");
				mTitleView.clickBookChecker();//回复滑动按钮中的数据
			}else{
				mTitleView.clickDocumentChecker();//切换到正确的Activity
			}
		}else{
			mTitleView.clickDocumentChecker();//切换到正确的Activity
		}
		// A comefrom extra equal to "notificationpush" overrides the choice above and selects the
		// book side with menu item 0; onNewIntent repeats this for intents delivered to a running
		// instance.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().getString("comefrom")!=null){
				if(getIntent().getExtras().getString("comefrom").equals("notificationpush")){
					mTitleView.clickBookChecker();
					if(menuFragment!=null){
						menuFragment.onItemChangeEvent(0);
					}
				}
			}
		}
		
		//设置屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; 
		//添加到activity管理类中
		DocinApplication.getInstance().addActivity(this);
		
		//加入统计量
		MobclickAgent.onEvent(BookShopMainActivity.this,"Bookshop_Loading_Hotpart","书籍模块载入");
		com.baidu.mobstat.StatService.onEvent(BookShopMainActivity.this,"BS_Loading_Hotpart","书籍模块载入");//百度统计
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		NetworkAccessor.getInstance(BookShopMainActivity.this).obtainSlidingMenuData(false);//查询分类信息
	}
	
	/**
	 * 处理从通知栏跳转返回
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		if(intent.getExtras()!=null){
			if(intent.getExtras().getString("comefrom")!=null){
				if(intent.getExtras().getString("comefrom").equals("notificationpush")){
					mTitleView.clickBookChecker();
					if(menuFragment!=null){
						menuFragment.onItemChangeEvent(0);
					}
				}
			}
		}
	}

	/**
	 * These keys must match the ones onCreate reads; menuFragment has already been set by
	 * initSlidingMenu during onCreate.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null){					
			outState.putBoolean("isBookChecked", isBookChecked);
			outState.putString("bookshopLeastChecker", LEAST_FRAGMENT_BOOK);
			outState.putString("bookCategoryId", booklist_category_id);
			outState.putBoolean("isFreeBooks", isFreeBookPage);
			outState.putInt("slidingMenuPosition", menuFragment.currentPosition);
		}
	}
	
	private void initSlidingMenu() {
		slidingMenu = getSlidingMenu();
		slidingMenu.setBackgroundColor(getResources().getColor(R.color.bookshop_background));
		slidingMenu.setMode(SlidingMenu.LEFT);// 设置菜单位置
		// TOUCHMODE_NONE turns off swipe-opening over the content, so the menu opens only through
		// calls such as showMenu.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setBehindOffsetRes(R.dimen.bs_sliding_menu_offset); 
		// With fade degree and behind scroll scale both at 0, the menu behind neither fades nor
		// moves while the content slides.
		slidingMenu.setFadeDegree(0.0f);
		slidingMenu.setBehindScrollScale(0.0f);
		slidingMenu.setOnOpenListener(this);
		setBehindContentView(R.layout.bs_layout_sliding_menu_content);// 设置左菜单布局
		menuFragment = new BSSlidingMenuFragment();
		getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.sliding_menu_content, menuFragment)
		.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//从管理类中将此activty移除
		DocinApplication.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	//滑出SlidingMenu时调用
	@Override
	public void onOpen() {
		// This assignment compiles because BSSlidingMenuFragment implements SlidingMenuCallback,
		// so the open event is forwarded to the menu fragment.
		slidingMenuCallback = menuFragment;
		slidingMenuCallback.onOpenSlidingMenu();
	}
	
	//SlidingMenu内部条目点击后，在本Activty中的回调借口
	@Override
	public void onMenuItemClicked(BSBookCategory itemCategory) {
		onClickEvent(itemCategory);
	}
	
	public interface SlidingMenuCallback{
		public void onOpenSlidingMenu();
		public void onCloseSlidingMenu();
	}
	
	//当条目与分类的类型相对应时，执行事件
	private void onClickEvent(BSBookCategory itemCategory){
		if(null != itemCategory){
			String type = itemCategory.getType();
			// The type is parsed as an int, so a null or non-numeric type throws
			// NumberFormatException; types other than 0, 2, 3, 4 and 6 do nothing.
			switch (Integer.parseInt(type)) {
			case 0://精品推荐
				MobclickAgent.onEvent(BookShopMainActivity.this, "BS_Books", "\"精品推荐\"载入");
				mTabManager.changeTab(BOOK_BOUTIQUE);
				LEAST_FRAGMENT_BOOK=BOOK_BOUTIQUE;
				isFreeBookPage = false;
				break;
			// Type 2 has no break, so after logging its event it continues into type 4 and opens
			// the list for the item's category id.
			case 2://编辑推荐
				MobclickAgent.onEvent(BookShopMainActivity.this, "BS_Editior_Recom", "\"编辑推荐\"载入");
				isFreeBookPage = false;
			case 4://图书分类
				// Only ids 1 to 4 log a per-category event; any other numeric id skips the event,
				// and the list still opens.
				switch (Integer.parseInt(itemCategory.getCategory_id())) {
				case 1:
					MobclickAgent.onEvent(BookShopMainActivity.this, "BS_XS", "\"小说\"载入");
					break;
				case 2:
					MobclickAgent.onEvent(BookShopMainActivity.this, "BS_JG", "\"经管\"载入");
					break;
				case 3:
					MobclickAgent.onEvent(BookShopMainActivity.this, "BS_SH", "\"生活\"载入");
					break;
				case 4:
					MobclickAgent.onEvent(BookShopMainActivity.this, "BS_SK", "\"社科\"载入");
					break;
				default:
					break;
				}
				// The fields are set before changeTab, and changeTab attaches the list fragment
				// synchronously, so they already hold the new values during that attach. Example:
				// type 4 with category id 2 logs the second category event, stores 2 and opens
				// BOOK_LIST.
				isFreeBookPage = false;
				booklist_category_id = itemCategory.getCategory_id();
				LEAST_FRAGMENT_BOOK = BOOK_LIST;
				mTabManager.changeTab(BOOK_LIST);
				break;
			case 6://图书专题
				MobclickAgent.onEvent(BookShopMainActivity.this, "BS_Book_Subject", "\"图书专题\"载入");
				mTabManager.changeTab(BOOK_SUBJECT);
				LEAST_FRAGMENT_BOOK=BOOK_SUBJECT;
				isFreeBookPage = false;
				break;
			case 3://免费图书
				MobclickAgent.onEvent(BookShopMainActivity.this, "BS_Free_Books", "\"免费图书\"载入");
				// The free-books item shares BOOK_LIST with the category items; isFreeBookPage
				// being true is the only thing that tells them apart.
				isFreeBookPage = true;
				booklist_category_id = itemCategory.getCategory_id();
				LEAST_FRAGMENT_BOOK=BOOK_LIST;
				mTabManager.changeTab(BOOK_LIST);
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never finishes this activity directly; it opens the bookshelf and consumes the
			// key.
			ActivityJumpManager.openBookShelf(BookShopMainActivity.this);
			return true;
		}
		return false;
	}
	
}
