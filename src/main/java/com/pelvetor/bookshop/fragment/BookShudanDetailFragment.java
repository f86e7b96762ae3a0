/*
 * Shows one book list: its cover, title and description as a list header, followed by its books.
 * onCreateView binds views, reads the list id and origin code from the arguments, then requests
 * the detail. The callback stores the list and its books in fields and messages the handler, which
 * on success builds the header and adapter. Tapping a book opens its original-work detail screen
 * with statistics extras, and both opening the screen and tapping a book send platform statistics.
 */
package com.pelvetor.bookshop.fragment;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.bookstore.api.Callback2;
import app.common.util.ActivityTransition;
import app.common.util.TextFormatUtils;
import app.model3.BookInfo;
import app.model3.ShudanInfo;
import app.statistics.AnalyticsEvents;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import image.ImageOptions;

import com.pelvetor.bookshop.activity.BookDetailOriginalActivity;
import com.pelvetor.bookshop.adapter.BookSubjectShudanBooksAdapter;
import com.pelvetor.home.FragmentNavigator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookShudanDetailFragment extends BookshopBaseFragment  implements View.OnClickListener, AdapterView.OnItemClickListener{
	/** 书单id */
	public static final String ShudanID="shudan_id";
	private ImageView returnBack,rightSearch;
	private TextView centerTitle;
	private LinearLayout progress;
	private LinearLayout llNetStatus;
	private ImageView ivNetReload;
	private ListView lvBooksList;
	/**
	 * Never null after prepareForData; a missing argument becomes "".
	 */
	private String shudanId;
	/**
	 * Origin code from the "come_from" argument; Bundle.getInt gives 0 when it is absent.
	 */
	private int comeFromWhere;
	private ShudanInfo mShudan;
	private ArrayList<BookInfo> mBooks;
	//书单书籍列表的适配器
	private BookSubjectShudanBooksAdapter adapter;
	/**
	 * what 0 marks a loaded detail and 1 a failure; the data itself arrives through mShudan and
	 * mBooks, which the callback writes before sending.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				setNetStatus(NetStatus.NetSuccess);
				prepareForUi();
				break;
			case 1:
				setNetStatus(NetStatus.NetError);
				break;
			}
		}
	};
	
	/** 构建布局 */
	private void buildHeaderView(){
		View headerView=LayoutInflater.from(context).inflate(R.layout.book_shoudan_detail_listview_header_layout, null);		
		ImageView tipImage=(ImageView) headerView.findViewById(R.id.book_original_famous_tip_img);
		TextView shudanTitle=(TextView) headerView.findViewById(R.id.book_original_shudan_desc_title);
		TextView shudanDesc=(TextView) headerView.findViewById(R.id.book_original_shudan_desc_content);
		if(getActivity()!=null){
			DisplayMetrics displayMetrics=new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// Sizes the cover to the screen width minus 40dp, with height two fifths of that
			// width: on a 1080px screen where 40dp is 120px, that gives 960 by 384.
			int screenWidth=displayMetrics.widthPixels;
			int tipWidth=screenWidth-TextFormatUtils.dpToPx(context, 40.0F);
			int tipHeight=tipWidth*2/5;
			tipImage.setLayoutParams(new android.widget.LinearLayout.LayoutParams(tipWidth, tipHeight));
		}
		// Needs mShudan to be set, so this runs only from prepareForUi after a successful reply.
		ImageLoader.getInstance().displayImage(mShudan.getCover_url(), tipImage,ImageOptions.placeholderOptions);
		shudanTitle.setText(mShudan.getTitle());
		shudanDesc.setText(mShudan.getDesc());
		// As a header, it takes list position 0, which onItemClick skips.
		lvBooksList.addHeaderView(headerView);
	}
	
	
	
	
	private void initView(View view) {
		returnBack=(ImageView) view.findViewById(R.id.back_home_icon_left);
		centerTitle=(TextView) view.findViewById(R.id.title_text_center);
		rightSearch=(ImageView) view.findViewById(R.id.return_home_icon_right);
		rightSearch.setVisibility(View.GONE);

		progress=(LinearLayout) view.findViewById(R.id.ll_net_loading_progress);
		llNetStatus=(LinearLayout) view.findViewById(R.id.ll_net_failure_fresh);
		ivNetReload=(ImageView) view.findViewById(R.id.iv_network_reload);
		lvBooksList=(ListView) view.findViewById(R.id.lv_shudan_detail);
		
		returnBack.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);
		lvBooksList.setOnItemClickListener(this);
	}
	
	private void obtainServerData(){
		
		// Maps origin codes 3, 4 and 5 to request tags 1, 2 and 3; any other origin sends 0.
		int tag_come_from=0;
		switch(comeFromWhere){
		case 3:
			tag_come_from=1;
			break;
		case 4:
			tag_come_from=2;
			break;
		case 5:
			tag_come_from=3;
			break;
		}
		setNetStatus(NetStatus.NetLoading);
		// Each request takes its own Message, which its reply fills and sends.
		final Message msg=handler.obtainMessage();
		netWork.getBookShudanDetail(new Callback2.TypedListCallback() {
			
			@Override
			public void onTypedList(ShudanInfo shudan,
					ArrayList<BookInfo> booklist) {
				mShudan=shudan;
				mBooks=booklist;
				
				msg.what=0;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(String errorMsg) {
				msg.what=1;
				handler.sendMessage(msg);
			}
		}, shudanId, tag_come_from);
	}
	
	/** 进行数据准备 */
	private void prepareForData(){
		// getArguments() must be non-null, so this fragment has to be opened with a Bundle.
		shudanId=getArguments().getString(BookShudanDetailFragment.ShudanID);
		shudanId=shudanId==null?"":shudanId;
		centerTitle.setText("书单详情");
		comeFromWhere=getArguments().getInt("come_from");
	}
	
	private void prepareForUi(){
		// Builds the header first, then sets the adapter on the list.
		buildHeaderView();
		adapter=new BookSubjectShudanBooksAdapter(mBooks, context);
		lvBooksList.setAdapter(adapter);
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView=inflater.inflate(R.layout.book_shudan_detail_fragment_layout, container,false);
		initView(fragmentView);
		// Order matters: views must exist before prepareForData sets the title, and shudanId and
		// comeFromWhere must be read before the request and before the statistics event that uses
		// the id.
		prepareForData();
		obtainServerData();
		//事件输出（原创所有书单点击）
		AnalyticsEvents.onEvent(context, "L_Orig_Shudan", "原创所有书单点击");
		
		//平台统计（书单点击次数）
		BehaviorEvent behaviorEvent=new BehaviorEvent();
		behaviorEvent.setShudan_id(shudanId);
		// Statistics type "18" records the opening of this list with its id.
		BackStatisticsManager.getInstance().sendStatistics("18",behaviorEvent);
		return fragmentView;
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_home_icon_left:
			FragmentNavigator.getInstance().popFragment();
			break;
		case R.id.iv_network_reload:
			// Reload repeats the request, which first shows the loading panel again.
			obtainServerData();
			break;
		}
	}
	
	@Override
	public void onFragmentResume(boolean firstOpen, boolean hasScrollAnim) {
		MobclickAgent.onPageStart("书城—书单详情");
	}
	
	
	
	@Override
	public void onFragmentPause() {
		MobclickAgent.onPageEnd("书城—书单详情");
	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so book positions are shifted by one: position 3 reads mBooks
		// index 2.
		if(position==0)
			return;
		AnalyticsEvents.onEvent(context, "L_Orig_Shudan", "书单中书籍点击");
		BookInfo bookInfo=mBooks.get(position-1);
		Intent intent=new Intent(context,BookDetailOriginalActivity.class);
		
		intent.putExtra("book_id", bookInfo.getBook_id());
		intent.putExtra("come_from", 12);
		//将书单id加入统计
		intent.putExtra("S_BOOK_SHUDANID", shudanId);
		// Origins 1 and 2 add come_from_push 40 or 41; other origins add no push extra.
		switch (comeFromWhere) {
		case 1:// 推送跳转书单界面
			intent.putExtra("come_from_push", 40);
			break;
		case 2:// 推送跳转书评界面
			intent.putExtra("come_from_push", 41);
			break;
		}
		ActivityTransition.startActivityWithAnim(intent, getActivity());
		
		//平台统计（书单中书籍点击）
		BehaviorEvent behaviorEvent=new BehaviorEvent();
		behaviorEvent.setBook_id(bookInfo.getBook_id());
		behaviorEvent.setLocal_book(bookInfo.getTitle());
		behaviorEvent.setDocument_id(bookInfo.getDocument_id());
		behaviorEvent.setBook_type(bookInfo.getBook_type());
		behaviorEvent.setShudan_id(shudanId);
		// Statistics type "21" records the tapped book's id, title, document id and type, together
		// with the list id.
		BackStatisticsManager.getInstance().sendStatistics("21",behaviorEvent);
	}

	@Override
	public void setNetStatus(NetStatus netStatus) {
		// Shows exactly one of the loading panel, the error panel or the book list.
		switch(netStatus){
		case NetLoading:
			progress.setVisibility(View.VISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvBooksList.setVisibility(View.INVISIBLE);
			break;
		case NetSuccess:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvBooksList.setVisibility(View.VISIBLE);
			break;
		case NetError:
			progress.setVisibility(View.INVISIBLE);
			llNetStatus.setVisibility(View.VISIBLE);
			lvBooksList.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
}
