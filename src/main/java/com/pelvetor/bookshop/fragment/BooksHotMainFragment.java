/*
 * Builds the bookshop's hot page from three network requests that run at the same time: the main
 * hot info, the notice messages and a list of recommended book sources. Each network callback
 * posts a Message to handler, which sets that request's loaded flag, fills its own section and
 * shows the scroll content only once all three flags are set; any error swaps in the reload panel
 * instead. After the recommended sources arrive, the user's own (DIY) sources are read from a
 * cache file and also stored on the application object; onResume redraws them from there and
 * onPause writes them back. Clicks log to two analytics services, then open detail, channel or
 * OPDS screens.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.BookDetailActivity;
import com.pelvetor.bookshop.activity.BoyChannelActivity;
import com.pelvetor.bookshop.activity.GirlChannelActivity;
import com.pelvetor.bookshop.activity.ShudanDetailActivity;
import com.pelvetor.bookshop.adapter.BooksListAdapter;
import com.pelvetor.bookshop.adapter.CRCategoryListAdapter;
import com.pelvetor.bookshop.adapter.ShudanGridAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.ActiveMsg;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.bookshop.entity.ChannelRecommend;
import com.pelvetor.bookshop.entity.HotMainInfo;
import app.model3.ShudanInfo;
import com.pelvetor.bookshop.entity.SingleRecommend;
import com.pelvetor.booksource.activity.AddOpdsActivity;
import com.pelvetor.booksource.opdsparser.BookstoreOPDSActivity;
import com.pelvetor.bookstore.network.bean.BSBookSource;
import app.model2.BookSource;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import app.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 热门页面的Fragment.
 */
public class BooksHotMainFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Public tag string; nothing in this class reads it.
	 */
	public static final String TAG = "BOOKS_HOT";
	private Context mContext;

    // 所需要的数据entity.
    private HotMainInfo mainAllInfo;
    /**
     * Books of the first entry in the hot info's book recommends; lvHotNovel click positions index
     * straight into this list.
     */
    private ArrayList<BookInfo> recommendBooks;
    /**
     * Entry 0 of the channel recommends, shown as the boy section; its first book fills the
     * big-cover block and opens on ll_recommend_book_boy clicks.
     */
    private ChannelRecommend cRecomBoy;
    private ArrayList<BookInfo> cRCategoryListBoy;
    private ArrayList<ShudanInfo> shudanList;
    private BooksListAdapter recommendBooksAdapter;
    private CRCategoryListAdapter cRCategoryBoyAdapter;
    private CRCategoryListAdapter cRCategoryGirlAdapter;
    private ShudanGridAdapter shudanAdapter;
    /**
     * Entry 1 of the channel recommends, shown as the girl section; it stays null when the server
     * sends fewer than two entries, which the girl click handler checks.
     */
    private ChannelRecommend cRecomGirl;
    private ArrayList<BookInfo> cRCategoryListGirl;
    private ArrayList<ActiveMsg> activeMsgs;
    /**
     * The notice chosen for the speaker bar; it starts as an empty ActiveMsg and keeps its old
     * value when no received message qualifies.
     */
    private ActiveMsg activeMsg;
    private SingleRecommend singleRecommend;
    /**
     * Recommended third-party sources from the server, shown in gvOldRecommendBooks.
     */
    private ArrayList<BookSource> oldRecommendBooks;
    /**
     * User-added sources, loaded from the cache file or the application object, edited in place by
     * the delete icons and written out in onPause.
     */
    private ArrayList<BookSource> oldDiyBooks;
    private RecommendBooksAdapter oldrecomBooksAdapter;
    /**
     * Adapter of the DIY grid; the delete icon's click handler notifies this one after removing an
     * item.
     */
    private RecommendBooksAdapter oldDiyAdapter;

    // 控件.
    private LinearLayout llSpeakerRecommend;
    private LinearLayout llBaseNetStatus;
    private LinearLayout recomBookBoy;
    private LinearLayout recomBookGirl;
    private LinearLayout progress;
    private ImageView ivTopRecommend;
    private ImageView boyChanel,girlChanel;
    private ImageView ivBoyCover,ivGrilCover;
	private ImageView ivNetStatusReload;
	private TextView tvSpeakerRecommend;
	private TextView tvMoreBoy,tvMoreGirl;
	private TextView tvBoyTitle,tvGirlTitle;
	private TextView tvBoyAuthor,tvGirlAuthor;
	private TextView tvBoyFrom,tvGirlFrom;
	private TextView tvShudanTitle,tvMoreShudan;
	private Button btnBoyChanel,btnGirlChanel;
	private Button btDiyBooksAdd,btDiyBooksEdit;
	private ListView lvHotNovel,lvBoyChanel,lvGirlChanel;
	private GridView gvHotmianShudan;
	private GridView gvOldRecommendBooks,gvDiyBooks;
	private ScrollView svMainContent;
	private BSNetWoker netWorker;
	
	private Intent intent;
	/**
	 * Message.what codes shared by the network callbacks and handler; ERROR is shared by all three
	 * requests.
	 */
	private final int HOT_MAIN = 1;
	private final int ERROR = 2;
	private final int ACTIVE_MSG = 3;
	private final int RECOMMEND_BOOKS = 4;
	/**
	 * Each flag is set when its response arrives, so whichever response comes last reveals the
	 * content. A failed request never sets its flag, so the content stays hidden.
	 */
	private boolean loadHotMain = false;
	private boolean loadActiveMsg = false;
	private boolean loadOldRecomBook = false;
	/**
	 * delShow is read by the adapter only when it inflates a new item view; editMode is read at
	 * click time by the DIY item listener and the edit button.
	 */
	private boolean delShow = false;
	private boolean editMode = false;
	
	/**
	 * Runs on the looper of the thread that creates the fragment, so the view updates here rely on
	 * that being the UI thread; network callbacks only post messages and never touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case HOT_MAIN:
				loadHotMain = true;
				mainAllInfo = (HotMainInfo) msg.obj;
				// The same reveal check is repeated in the HOT_MAIN, ACTIVE_MSG and
				// RECOMMEND_BOOKS cases because any of the three may arrive last.
				if(loadActiveMsg && loadHotMain && loadOldRecomBook){
					progress.setVisibility(View.INVISIBLE);
			        svMainContent.setVisibility(View.VISIBLE);
				}
				prepareForUI();
				break;
			case ERROR:
				// Any single failure hides both the spinner and the content and shows the reload
				// panel, even if the other requests succeed.
				progress.setVisibility(View.INVISIBLE);
		        svMainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			case ACTIVE_MSG:
				loadActiveMsg = true;
				activeMsgs = (ArrayList<ActiveMsg>) msg.obj;
				if(loadActiveMsg && loadHotMain && loadOldRecomBook){
					progress.setVisibility(View.INVISIBLE);
			        svMainContent.setVisibility(View.VISIBLE);
				}
		        // Takes the first message whose type is "1" or "4" and stops there. For example,
		        // types ["3","4","1"] select index 1. With no match, the title comes from the
		        // previous activeMsg.
		        for(int i = 0;i<activeMsgs.size();i++){
		        	if(activeMsgs.get(i).getType().equals("1")){
		        		activeMsg = activeMsgs.get(i);
		        		break;
		        	}else if(activeMsgs.get(i).getType().equals("4")){
		        		activeMsg = activeMsgs.get(i);
		        		break;
		        	}
		        }
		        tvSpeakerRecommend.setText(activeMsg.getTitle());
				break;
			case RECOMMEND_BOOKS:
				loadOldRecomBook = true;
				oldRecommendBooks = (ArrayList<BookSource>) msg.obj;
				if(loadActiveMsg && loadHotMain && loadOldRecomBook){
					progress.setVisibility(View.INVISIBLE);
			        svMainContent.setVisibility(View.VISIBLE);
				}
				// Fills the recommended grid, then loads the DIY list from cache, so the DIY grid
				// only appears after this response.
				prepareForOldRecomBooksUI();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be looked up before prepareForData, because that method sets the visibility
		// of progress, svMainContent and llBaseNetStatus.
		View view = inflater.inflate(R.layout.bookshop_books_hot_main, container, false);
		findViewById(view);
        prepareForData();
        setClickListener();
        // Starts the page scrolled to the top.
        svMainContent.smoothScrollTo(0, 0);
		return view;
	}
	
	/**
	 * Creates empty holders so handler and the click code have objects before any response
	 * arrives. When CloudTools reports network state 0, no request is sent and the reload panel is
	 * shown at once.
	 */
	private void prepareForData() {
		mContext = getActivity();
		mainAllInfo = new HotMainInfo();
		activeMsgs = new ArrayList<ActiveMsg>();
		activeMsg = new ActiveMsg();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		if(CloudTools.getNetWorkState(mContext) == 0){
			progress.setVisibility(View.INVISIBLE);
	        svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			obtainServerData();
		}
	}

	/**
	 * Shows the spinner, hides the content and the error panel, then fires all three requests. The
	 * reload button also calls this method.
	 */
	private void obtainServerData() {
		progress.setVisibility(View.VISIBLE);
        svMainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
		netWorker.getBookshopHotMainList(new BSNetWokerListener.GetBookshopHotMainListListener() {
			
			@Override
			public void onFinish(HotMainInfo hotMainInfo) {
				Message message = handler.obtainMessage();
				message.obj = hotMainInfo;
				message.what = HOT_MAIN;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				Message message = handler.obtainMessage();
				message.obj = errorInfo;
				message.what = ERROR;
				handler.sendMessage(message);
			}
		}, "source_home");
		netWorker.getDocinActiveMsg(new BSNetWokerListener.GetBookshopActiveMsgListener() {
			
			@Override
			public void onFinish(ArrayList<ActiveMsg> msgs) {
				Message message = handler.obtainMessage();
				message.what = ACTIVE_MSG;
				message.obj = msgs;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				Message message = handler.obtainMessage();
				message.what = ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, "activemsg", "2");
		netWorker.getOldRecommendSource(new BSNetWokerListener.GetOldRecommendBookListener() {
			
			@Override
			public void onFinish(ArrayList<BSBookSource> recommendSource) {
				Message message = handler.obtainMessage();
				message.what = RECOMMEND_BOOKS;
				message.obj = recommendSource;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				Message message = handler.obtainMessage();
				message.what = ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		});
	}
	
	private void prepareForOldRecomBooksUI() {
		// An empty server list leaves the recommended grid unset.
		if(oldRecommendBooks.size() != 0)
			processVerticalGridview(gvOldRecommendBooks,oldRecommendBooks,false);
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		// The cache file is written by onPause, and a missing or unreadable file only prints a
		// stack trace. Closing the ObjectInputStream also closes fis, so one close is enough; if
		// the ObjectInputStream constructor threw, fis is closed instead.
		try {  
			fis = new FileInputStream(mContext.getCacheDir()  
					+ File.separator + "diyBookSources.obj");  
			ois = new ObjectInputStream(fis);  
			oldDiyBooks = (ArrayList<BookSource>) ois.readObject();
				// A null list (onPause wrote a null reference) leaves the application's diySources
				// unchanged.
				if(oldDiyBooks != null){
					DocinApplication.getInstance().diySources = oldDiyBooks;
				}
		} catch (Exception e) {  
			 e.printStackTrace();  
		} finally {
			IoUtils.closeQuietly(ois != null ? ois : fis);
		}
		// The DIY grid is laid out only when the list is not empty.
		if(oldDiyBooks.size() != 0)
		processVerticalGridview(gvDiyBooks,oldDiyBooks,true);
	}

	/**
	 * Fills every server-driven section from mainAllInfo. A section whose data is null or empty is
	 * skipped and keeps its layout defaults, except the top banner, which is hidden.
	 */
	private void prepareForUI() {
		singleRecommend = mainAllInfo.getSingle_recommend();
		if(singleRecommend != null){
			// Type "1" shows a book's large cover and type "2" shows a book list's cover. Any
			// other type, or a missing cover, hides the banner, and the banner click then opens
			// nothing for other types.
			if(singleRecommend.getType().equals("1")){
				if(singleRecommend.getBook_info() != null && singleRecommend.getBook_info().getCover_url() != null){
					ImageLoader.getInstance().displayImage(singleRecommend.getBook_info().getLarge_cover(), ivTopRecommend, ImageLoaderProperity.topRecommendImageOptions);
				}else{
					ivTopRecommend.setVisibility(View.GONE);
				}
			}else if(singleRecommend.getType().equals("2")){
				if(singleRecommend.getSource_shudan() != null && singleRecommend.getSource_shudan().getCover_url() != null){
					ImageLoader.getInstance().displayImage(singleRecommend.getSource_shudan().getCover_url(), ivTopRecommend, ImageLoaderProperity.topRecommendImageOptions);
				}else{
					ivTopRecommend.setVisibility(View.GONE);
				}
			}else{
				ivTopRecommend.setVisibility(View.GONE);
			}
		}else{
			ivTopRecommend.setVisibility(View.GONE);
		}
		// Only the first book-recommend group is used, even when the server sends several.
		if(mainAllInfo.getBooks_recommends() != null && mainAllInfo.getBooks_recommends().size()>0){
			recommendBooks = mainAllInfo.getBooks_recommends().get(0).getBooks();
			recommendBooksAdapter = new BooksListAdapter(recommendBooks, mContext);
			lvHotNovel.setAdapter(recommendBooksAdapter);
			ScrollViewHandler.handleVerticalListview(lvHotNovel);
		}
		// Channel entries are positional: index 0 fills the boy section and index 1 the girl
		// section. With one entry, only the boy section is filled. The last constructor argument,
		// 0 or 1, tells the two category adapters apart.
		if(mainAllInfo.getChannel_recommends() != null && mainAllInfo.getChannel_recommends().size()>0){
			cRecomBoy = mainAllInfo.getChannel_recommends().get(0);
			cRCategoryListBoy = cRecomBoy.getCategory_recommends();
			if(cRecomBoy.getBooks() != null && cRecomBoy.getBooks().size() > 0){
				tvBoyTitle.setText(cRecomBoy.getBooks().get(0).getTitle());
				tvBoyAuthor.setText(cRecomBoy.getBooks().get(0).getAuthor() + " 著");
				tvBoyFrom.setText(cRecomBoy.getBooks().get(0).getCopyright());
				ImageLoader.getInstance().displayImage(cRecomBoy.getBooks().get(0).getCover_url(), ivBoyCover, ImageLoaderProperity.bookDocumentImageOptions);
			}
			if(cRCategoryListBoy != null && cRCategoryListBoy.size()>0){
				cRCategoryBoyAdapter = new CRCategoryListAdapter(cRCategoryListBoy, mContext, 0);
				lvBoyChanel.setAdapter(cRCategoryBoyAdapter);
				ScrollViewHandler.handleVerticalListview(lvBoyChanel);
			}
		}
		if(mainAllInfo.getChannel_recommends() != null && mainAllInfo.getChannel_recommends().size()>1){
			cRecomGirl = mainAllInfo.getChannel_recommends().get(1);
			cRCategoryListGirl = cRecomGirl.getCategory_recommends();
			if(cRecomGirl.getBooks() != null && cRecomGirl.getBooks().size() > 0){
				tvGirlTitle.setText(cRecomGirl.getBooks().get(0).getTitle());
				tvGirlAuthor.setText(cRecomGirl.getBooks().get(0).getAuthor() + " 著");
				tvGirlFrom.setText(cRecomGirl.getBooks().get(0).getCopyright());
				ImageLoader.getInstance().displayImage(cRecomGirl.getBooks().get(0).getCover_url(), ivGrilCover, ImageLoaderProperity.bookDocumentImageOptions);
			}
			if(cRCategoryListGirl != null && cRCategoryListGirl.size()>0){
				cRCategoryGirlAdapter = new CRCategoryListAdapter(cRCategoryListGirl, mContext, 1);
				lvGirlChanel.setAdapter(cRCategoryGirlAdapter);
				ScrollViewHandler.handleVerticalListview(lvGirlChanel);
			}
		}
		// shudanList is kept in a field because gvHotmianShudan click positions index into it.
		if(mainAllInfo.getShudan_recommend() != null){
			tvShudanTitle.setText(mainAllInfo.getShudan_recommend().getTitle());
			shudanList = mainAllInfo.getShudan_recommend().getShudanList();
			shudanAdapter = new ShudanGridAdapter(shudanList, mContext);
			gvHotmianShudan.setAdapter(shudanAdapter);
			ScrollViewHandler.handleVerticalGridview(gvHotmianShudan,2);
		}
	}

	/**
	 * Every view here is handled by this fragment's onClick or onItemClick. The two
	 * recommended-source grids get their own listener in processVerticalGridview.
	 */
	private void setClickListener() {
		boyChanel.setOnClickListener(this);
		tvMoreBoy.setOnClickListener(this);
		btnBoyChanel.setOnClickListener(this);
		girlChanel.setOnClickListener(this);
		tvMoreGirl.setOnClickListener(this);
		btnGirlChanel.setOnClickListener(this);
		recomBookBoy.setOnClickListener(this);
		recomBookGirl.setOnClickListener(this);
		llSpeakerRecommend.setOnClickListener(this);
		ivNetStatusReload.setOnClickListener(this);
		tvMoreShudan.setOnClickListener(this);
		ivTopRecommend.setOnClickListener(this);
		gvHotmianShudan.setOnItemClickListener(this);
		lvHotNovel.setOnItemClickListener(this);
		btDiyBooksAdd.setOnClickListener(this);
		btDiyBooksEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_diybooksources_add: {
			MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource", "\"添加\"点击");
			StatService.onEvent(mContext, "BS_Third_Booksource", "\"添加\"点击");
			Intent intent = new Intent(mContext, AddOpdsActivity.class);
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		}
		// Toggles edit mode. Both directions rebuild the DIY grid with a fresh adapter, because
		// the delete icon's visibility is read from delShow only when an item view is newly
		// inflated.
		case R.id.bt_diybooksources_edit:
			if(editMode){
				editMode = false;
				delShow = false;
				btDiyBooksEdit.setText("编辑");
				btDiyBooksAdd.setVisibility(View.VISIBLE);
				processVerticalGridview(gvDiyBooks,oldDiyBooks,true);
			}else{
				MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource", "\"编辑\"点击");
				StatService.onEvent(mContext, "BS_Third_Booksource", "\"编辑\"点击");
				editMode = true;
				delShow = true;
				btDiyBooksEdit.setText("完成");
				btDiyBooksAdd.setVisibility(View.GONE);
				processVerticalGridview(gvDiyBooks,oldDiyBooks,true);
			}
			break;
		case R.id.iv_recommend: // 顶部推荐
			MobclickAgent.onEvent(mContext, "Bookshop_Top_Position", "顶头模块点击");
			StatService.onEvent(mContext, "BS_Top_Position", "顶头模块点击");
			// singleRecommend is set only after the hot info arrives; the type chooses the target
			// screen, matching the banner image chosen in prepareForUI.
			if(singleRecommend.getType().equals("1")){
				Intent intent = new Intent(mContext, BookDetailActivity.class);
				intent.putExtra("book_id", singleRecommend.getBook_info().getBook_id());
				intent.putExtra("come_from", "from_top_position");
				ActivityTools.startCustomActivity(intent, getActivity());
			}else if(singleRecommend.getType().equals("2")){
				Intent intent = new Intent(mContext, ShudanDetailActivity.class);
				intent.putExtra("come_from_hotmain", "from_top_position_hotmain");
				intent.putExtra("shudan_id", singleRecommend.getSource_shudan().getShudan_id());
				ActivityTools.startCustomActivity(intent, getActivity());
			}
			break;
		case R.id.iv_boy_chanel://男生频道顶头界面
			MobclickAgent.onEvent(mContext, "Bookshop_Boy_Channel", "男生频道模块点击");
			StatService.onEvent(mContext, "BS_Boy_Channel", "男生频道模块点击");
			Intent intentBoy = new Intent(mContext, BoyChannelActivity.class);
			ActivityTools.startCustomActivity(intentBoy, getActivity());
			break;
		case R.id.iv_girl_chanel://女生频道顶头界面
			MobclickAgent.onEvent(mContext, "Bookshop_Girl_Channel", "女生频道模块点击");
			StatService.onEvent(mContext, "BS_Girl_Channel", "女生频道模块点击");
			Intent intentGirl = new Intent(mContext, GirlChannelActivity.class);
			ActivityTools.startCustomActivity(intentGirl, getActivity());
			break;
		case R.id.ll_speaker_recommend://喇叭公告
			// Only type "1" notices open a book; a type "4" notice is shown in the bar but opens
			// nothing.
			if(activeMsg.getType().equals("1")){
				intent = new Intent(mContext,BookDetailActivity.class);
				intent.putExtra("book_id", activeMsg.getActive_id());
				ActivityTools.startCustomActivity(intent, getActivity());
				MobclickAgent.onEvent(mContext, "Bookshop_Notification_Tip", "通知条点击");
				StatService.onEvent(mContext, "BS_Notification_Tip", "通知条点击");
			}
			break;
		case R.id.tv_more_boychanel:
			MobclickAgent.onEvent(mContext, "Bookshop_Boy_Love", "\"更多\"点击");
			StatService.onEvent(mContext, "BS_Boy_Love", "\"更多\"点击");
			Intent moreBoyIntent = new Intent(mContext,BoyChannelActivity.class);
			ActivityTools.startCustomActivity(moreBoyIntent, getActivity());
			break;
		case R.id.ll_recommend_book_boy:
			// The big-cover click only opens a book when the boy channel sent at least one book.
			if(cRecomBoy.getBooks() != null && cRecomBoy.getBooks().size()>0){
				MobclickAgent.onEvent(mContext, "Bookshop_Boy_Love", "男生最爱大图点击");
				StatService.onEvent(mContext, "BS_Boy_Love", "男生最爱大图点击");
				intent = new Intent(mContext,BookDetailActivity.class);
				intent.putExtra("book_id", cRecomBoy.getBooks().get(0).getBook_id());
				ActivityTools.startCustomActivity(intent, getActivity());
			}
			break;
		case R.id.btn_more_boychanel:
			MobclickAgent.onEvent(mContext, "Bookshop_Boy_Love", "\"查看全部\"点击");
			StatService.onEvent(mContext, "BS_Boy_Love", "\"查看全部\"点击");
			Intent btnMoreBoyIntent = new Intent(mContext,BoyChannelActivity.class);
			ActivityTools.startCustomActivity(btnMoreBoyIntent, getActivity());
			break;
		case R.id.tv_more_girlchanel:
			MobclickAgent.onEvent(mContext, "Bookshop_Girl_Love", "\"更多\"点击");
			StatService.onEvent(mContext, "BS_Girl_Love", "\"更多\"点击");
			Intent moreGirlIntent = new Intent(mContext,GirlChannelActivity.class);
			ActivityTools.startCustomActivity(moreGirlIntent, getActivity());
			break;
		case R.id.ll_recommend_book_girl:
			if(cRecomGirl != null && cRecomGirl.getBooks() != null && cRecomGirl.getBooks().size()>0){
				MobclickAgent.onEvent(mContext, "Bookshop_Girl_Love", "女生最爱大图点击");
				StatService.onEvent(mContext, "BS_Girl_Love", "女生最爱大图点击");
				intent = new Intent(mContext,BookDetailActivity.class);
				intent.putExtra("book_id", cRecomGirl.getBooks().get(0).getBook_id());
				ActivityTools.startCustomActivity(intent, getActivity());
			}
			break;
		case R.id.btn_more_girlchanel:
			MobclickAgent.onEvent(mContext, "Bookshop_Girl_Love", "\"查看全部\"点击");
			StatService.onEvent(mContext, "BS_Girl_Love", "\"查看全部\"点击");
			Intent btnMoreGirlIntent = new Intent(mContext,GirlChannelActivity.class);
			ActivityTools.startCustomActivity(btnMoreGirlIntent, getActivity());
			break;
		// Only logs the click; it opens no screen.
		case R.id.tv_more_shudan:
			MobclickAgent.onEvent(mContext, "Bookshop_Shudan", "热门中书单\"更多\"点击");
			StatService.onEvent(mContext, "BS_Shudan", "热门中书单\"更多\"点击");
			break;
		// Sends all three requests again. The loaded flags set by earlier responses are not
		// cleared.
		case R.id.iv_base_status_reload:
			obtainServerData();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view field from the inflated layout; an ID missing from the layout leaves its
	 * field null.
	 */
	private void findViewById(View view) {
		ivTopRecommend = (ImageView) view.findViewById(R.id.iv_recommend);
		boyChanel = (ImageView) view.findViewById(R.id.iv_boy_chanel);
		girlChanel = (ImageView) view.findViewById(R.id.iv_girl_chanel);
		llSpeakerRecommend = (LinearLayout) view.findViewById(R.id.ll_speaker_recommend);
		tvSpeakerRecommend = (TextView) view.findViewById(R.id.tv_speaker_recommend);
		lvHotNovel = (ListView) view.findViewById(R.id.lv_hot_novel);
		recomBookBoy = (LinearLayout) view.findViewById(R.id.ll_recommend_book_boy);
		tvMoreBoy = (TextView) view.findViewById(R.id.tv_more_boychanel);
		lvBoyChanel = (ListView) view.findViewById(R.id.lv_boy_chanel);
		btnBoyChanel = (Button) view.findViewById(R.id.btn_more_boychanel);
		recomBookGirl = (LinearLayout) view.findViewById(R.id.ll_recommend_book_girl);
		tvMoreGirl = (TextView) view.findViewById(R.id.tv_more_girlchanel);
		lvGirlChanel = (ListView) view.findViewById(R.id.lv_girl_chanel);
		btnGirlChanel = (Button) view.findViewById(R.id.btn_more_girlchanel);
		ivBoyCover = (ImageView) view.findViewById(R.id.iv_book_cover_boy);
		ivGrilCover = (ImageView) view.findViewById(R.id.iv_book_cover_girl);
		tvBoyTitle = (TextView) view.findViewById(R.id.tv_book_title_boy);
		tvGirlTitle = (TextView) view.findViewById(R.id.tv_book_title_girl);
		tvBoyAuthor = (TextView) view.findViewById(R.id.tv_book_author_boy);
		tvGirlAuthor = (TextView) view.findViewById(R.id.tv_book_author_girl);
		tvBoyFrom = (TextView) view.findViewById(R.id.tv_book_from_boy);
		tvGirlFrom = (TextView) view.findViewById(R.id.tv_book_from_girl);
		tvShudanTitle = (TextView) view.findViewById(R.id.tv_shudan_title);
		tvMoreShudan = (TextView) view.findViewById(R.id.tv_more_shudan);
		gvHotmianShudan = (GridView) view.findViewById(R.id.gv_hotmain_shudan);
		svMainContent = (ScrollView) view.findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
		progress = (LinearLayout) view.findViewById(R.id.ll_progess);
		ivNetStatusReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
		gvOldRecommendBooks = (GridView) view.findViewById(R.id.gv_booksource_recommendbooks);
		gvDiyBooks = (GridView) view.findViewById(R.id.gv_booksource_diydbooks);
		btDiyBooksAdd = (Button) view.findViewById(R.id.bt_diybooksources_add);
		btDiyBooksEdit = (Button) view.findViewById(R.id.bt_diybooksources_edit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatches by the clicked list's ID; position indexes the same list that was given to
		// that view's adapter.
		switch (parent.getId()) {
		case R.id.lv_hot_novel:
			MobclickAgent.onEvent(mContext, "Bookshop_Hot_Novels", "热门小说点击");
			StatService.onEvent(mContext, "BS_Hot_Novels", "热门小说点击");
			intent = new Intent(mContext,BookDetailActivity.class);
			intent.putExtra("come_from", "from_hot_novel");
			intent.putExtra("book_id", recommendBooks.get(position).getBook_id());
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		case R.id.gv_hotmain_shudan:
			MobclickAgent.onEvent(mContext, "Bookshop_Shudan", "热门中书单点击");
			StatService.onEvent(mContext, "BS_Shudan", "热门中书单点击");
			intent = new Intent(mContext,ShudanDetailActivity.class);
			intent.putExtra("shudan_id", shudanList.get(position).getShudan_id());
			ActivityTools.startCustomActivity(intent, getActivity());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 动态设置gridview以及适配器
	 * @param gv 要设置的gridview
	 * @param books 书源列表
	 * @param isDIY 是否为自定义书源
	 */
	private void processVerticalGridview(GridView gv,ArrayList<BookSource> books,boolean isDIY) {
		// Sizes the grid for two columns so the full list shows inside the scroll view. With item
		// height h: 4 sources give 2 rows (2h), 5 give 5/2+1 = 3 rows (3h), 1 gives h, and 0 gives
		// height 0.
		int height;
		int bookItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.booksource_recommend_gridview_item_height);
		//两列,按行数计算高度.
		if (books.size() % 2 == 0) {
			height = bookItemHeight* (books.size() / 2);
		} else if (books.size() == 1) {
			height = bookItemHeight * 1;
		}else{
			height = bookItemHeight * (books.size() / 2 + 1);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		gv.setLayoutParams(params);
		// The DIY adapter is kept in its own field because the delete handler in getView notifies
		// oldDiyAdapter.
		if(isDIY){
			oldDiyAdapter = new RecommendBooksAdapter(mContext,books);
			gv.setAdapter(oldDiyAdapter);
		}else{
			oldrecomBooksAdapter = new RecommendBooksAdapter(mContext,books);
			gv.setAdapter(oldrecomBooksAdapter);
		}
			// The listener gets the same list as the adapter, so positions match until items are
			// deleted from it.
			gv.setOnItemClickListener(new RecommendBooksItemClickEvent(books,isDIY));
		
	}
	@Override
	public void onResume() {
		super.onResume();
		oldDiyBooks = DocinApplication.getInstance().diySources;
		processVerticalGridview(gvDiyBooks,oldDiyBooks,true);
		
	}
	
	/**
	 * Writes the current DIY list to the cache file that prepareForOldRecomBooksUI reads.
	 * BookSource must therefore stay Serializable. Only IOException is caught here.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			/**
			 * 序列化文件
			 */
			String path = mContext.getCacheDir() + File.separator + "diyBookSources.obj";
			FileOutputStream fos = new FileOutputStream(path);  
			try {
				// Closing objos flushes the object data and also closes fos. The finally block
				// closes fos when the ObjectOutputStream constructor or writeObject throws;
				// otherwise it closes an already-closed stream.
				ObjectOutputStream objos = new ObjectOutputStream(fos);  
				objos.writeObject(oldDiyBooks);  
				objos.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 书源列表点击事件.
	 */
	private class RecommendBooksItemClickEvent implements AdapterView.OnItemClickListener {
		/**
		 * The list this listener indexes into; it is the same list the grid's adapter shows.
		 */
		private ArrayList<BookSource> mRecommendBooks;
		private boolean mIsDIY;

		public RecommendBooksItemClickEvent(ArrayList<BookSource> recommendBooks,boolean isDIY) {
			this.mRecommendBooks = recommendBooks;
			this.mIsDIY = isDIY;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(mContext, "Bookshop_Third_Booksource", "第三方书源总点击");
			StatService.onEvent(mContext, "BS_Third_Booksource", "第三方书源总点击");
			// Recommended sources always open the OPDS browser with their name and URL. DIY
			// sources do too, unless edit mode is on at click time.
			if(!mIsDIY){
				Intent intent = new Intent(mContext,BookstoreOPDSActivity.class);
				BookSource bookSource = mRecommendBooks.get(position);
				intent.putExtra("OPDS_NAME", bookSource.getName());
				intent.putExtra("OPDS_URL", bookSource.getSource_url());
				ActivityTools.startCustomActivity(intent, getActivity());
			}else{
				if(editMode){
				//进入编辑界面
					Intent intent = new Intent(mContext,AddOpdsActivity.class);
					intent.putExtra("isUpdate", true);
					// The source being edited is passed through the application object, not the
					// intent; isUpdate marks the request as an edit.
					DocinApplication.getInstance().booksource = mRecommendBooks.get(position);
					ActivityTools.startCustomActivity(intent, getActivity());
				}else{
					Intent intent = new Intent(mContext,BookstoreOPDSActivity.class);
					BookSource bookSource = mRecommendBooks.get(position);
					intent.putExtra("OPDS_NAME", bookSource.getName());
					intent.putExtra("OPDS_URL", bookSource.getSource_url());
					ActivityTools.startCustomActivity(intent, getActivity());
				}
			}

		}

	}
	
	
	/**
	 * Caches one grid item's child views in the item view's tag, so recycled views skip
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView iv_book_cover;
		TextView tv_book_title;
		ImageView iv_book_del;
	}
	
	/**
	 * Backs both source grids over the list it is given; item IDs are simply positions.
	 */
	private class RecommendBooksAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<BookSource> mRecommendBooks;

		public RecommendBooksAdapter(Context context,ArrayList<BookSource> recommendBooks) {
			this.mRecommendBooks = recommendBooks;
			this.mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mRecommendBooks.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecommendBooks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BookSource item = mRecommendBooks.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// New views read delShow for the delete icon's visibility only here; recycled
				// views keep whatever visibility they were created with.
				convertView = mInflater.inflate(R.layout.book_recommend_item,null);
				holder.iv_book_cover = (ImageView) convertView.findViewById(R.id.iv_book_cover);
				holder.iv_book_del = (ImageView) convertView.findViewById(R.id.iv_book_del);
				holder.iv_book_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the position set below on every getView, so a recycled
						// view removes its current row. Removal always targets oldDiyBooks and
						// refreshes oldDiyAdapter, whichever grid the icon belongs to.
						oldDiyBooks.remove(((Integer) v.getTag()).intValue());
						oldDiyAdapter.notifyDataSetChanged();
					}
				});
				if(delShow){
					holder.iv_book_del.setVisibility(View.VISIBLE);
				}else{
					holder.iv_book_del.setVisibility(View.GONE);
				}
				holder.tv_book_title = (TextView) convertView.findViewById(R.id.tv_book_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_book_del.setTag(position);
			// A null logo falls back to the bundled drawable, while an empty string sets no image
			// at all.
			if(item.getLogo_icon() != null){
				if(!"".equals(item.getLogo_icon())){
					ImageLoader.getInstance().displayImage(item.getLogo_icon(), holder.iv_book_cover,
							ImageLoaderProperity.thirdBooksourceImageOptions);
				}
			}else{
				holder.iv_book_cover.setImageResource(R.drawable.booksource_diyopds_logo);
			}
			holder.tv_book_title.setText(item.getName());
			return convertView;
		}

	}

}
