/*
 * Shows the user's document subscriptions as a grid with a trailing "+" cell, and a slide-in
 * category menu for adding or removing them. Every server call goes through the shared NetWorker,
 * and each listener fills one pre-obtained Message and sends it to the handler, which updates
 * views and the shared list documentSubscribeInfos on the main thread. That one list backs both
 * the grid adapter and the category adapter, and the merge step keeps it sorted by order.
 * findViewByID must run before prepareForData, because the latter toggles the loading and error
 * views that findViewByID looks up. A delete stores its target id and its source in fields that
 * the handler reads when the reply arrives.
 */
package com.pelvetor.document.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvetor.bookshop.adapter.SubscribeCategoryAdapter;
import com.pelvetor.bookshop.adapter.SubscribeGridAdapter;
import com.pelvetor.bookshop.model.SubscribeCategory;
import com.pelvetor.bookshop.model.SubscribeInfo;
import com.pelvetor.bookshop.model.SubscribeOrder;
import com.pelvetor.bookshop.util.ActivityLauncher;
import com.pelvetor.cloud.NetworkState;
import com.pelvetor.cloud.account.UserController;
import com.pelvetor.comtools.DebugLog;
import com.pelvetor.comtools.SimpleAnimationListener;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.HomeNavigator;
import com.pelvetor.network.NetWorker;
import com.pelvetor.network.SubscribeAddListener;
import com.pelvetor.network.SubscribeCategoryListener;
import com.pelvetor.network.SubscribeDeleteListener;
import com.pelvetor.network.SubscribeListListener;
import com.pelvetor.network.SubscribeMoveListener;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.statistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Handles taps on the grid, the menu list, the dim overlay and the reload icon, and long presses
 * on the grid; each handler branches on the id of the view it got.
 */
public class DocumentSubscribeFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	public final static String TAG="DOCUMENT_SUBSCRIBE";
	GridView gvSubscribeContent;
	LinearLayout llSubscribeMenuBlackLayer;
	LinearLayout llSubscribeMenu;
	ListView lvSubscribeMenuList;
	private NetWorker netWorker;
	Context mContext;
	UserController userControler;
	ArrayList<SubscribeInfo> documentSubscribeInfos;
	SubscribeGridAdapter subscribeAdapter;
	ArrayList<SubscribeCategory> documentSubscribeCategories;
	SubscribeCategoryAdapter categoryAdapter;
	LinearLayout progress;
	LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;
	/**
	 * Values for Message.what, one success and one error code per request, so a single handler can
	 * tell the replies apart; the list request reports failure with the plain ERROR code.
	 */
	private final int ERROR=0;
	private final int SUBSCRIBE_LIST_SUCCESS=1;
	
	private final int SUBSCRIBE_CATEGORY_ERROR=2;
	private final int SUBSCRIBE_CATEGORY_SUCCESS=3;
	
	private final int SUBSCRIBE_ADD_ERROR=4;
	private final int SUBSCRIBE_ADD_SUCCESS=5;
	
	private final int SUBSCRIBE_DELETE_ERROR=6;
	private final int SUBSCRIBE_DELETE_SUCCESS=7;
	
	private final int SUBSCRIBE_MOVE_ERROR=8;
	private final int SUBSCRIBE_MOVE_SUCCESS=9;
	
	/**
	 * Sorts subscriptions by ascending order by comparing the int fields directly, giving -1, 0 or
	 * 1.
	 */
	public static Comparator cmrSubscribeInfo= new Comparator() {

		@Override
		public int compare(Object lhs, Object rhs) {

			return ((SubscribeInfo)lhs).order<((SubscribeInfo)rhs).order?-1:(((SubscribeInfo)lhs).order==((SubscribeInfo)rhs).order?0:1);
		}
		 
	};
	/**
	 * Id of the subscription whose delete request is in flight; the handler removes the matching
	 * entry only when the server reports success.
	 */
	String shouldDeleteSubscribeID="";
	/**
	 * True when the delete started from the category menu, so the handler also refreshes the menu
	 * adapter; the long-press dialog sets it false.
	 */
	boolean isSubscribeMenuDelete=false;
	/**
	 * Guard against repeated taps in the category menu: set on the first tap and cleared by the
	 * handler when any reply arrives, so later taps are ignored until then.
	 */
	boolean isAddOrDelPart=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView= inflater.inflate(R.layout.doc_layout, container, false);
		findViewByID(rootView);
		// The views must already be bound here, since prepareForData may switch the progress and
		// error layouts at once.
		prepareForData();
		setOnclickListener();//设置监听所有的监听
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.print(this.getClass().getSimpleName()+"onCreate");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.print(this.getClass().getSimpleName()+"onDestory");
	}
	@Override
	public void onResume() {
		super.onResume();
		// A true "isDocumentSubscribe" flag in "UserInfo" asks for a reload; it is reset and
		// committed before fetching, so each time it is set it causes one reload only.
		SharedPreferences sharepreference = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		boolean shouldRefresh=sharepreference.getBoolean("isDocumentSubscribe", false);
		if(shouldRefresh){
			SharedPreferences.Editor myEditor = sharepreference.edit();
			myEditor.putBoolean("isDocumentSubscribe", false);
			myEditor.commit();
			// A network type of 0 is handled as offline: the grid and spinner are hidden and the
			// reload layout is shown in place of a request.
			if(NetworkState.getNetworkType(mContext)==0){
				progress.setVisibility(View.INVISIBLE);
				gvSubscribeContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
			}else{
				progress.setVisibility(View.VISIBLE);
				obtainSubscribeInfoData();
			}
		}
	}
	
	/**
	 * 设置监听
	 */
	private void setOnclickListener() {
		gvSubscribeContent.setOnItemClickListener(DocumentSubscribeFragment.this);
		llSubscribeMenuBlackLayer.setOnClickListener(DocumentSubscribeFragment.this);
		ivBaseNetReload.setOnClickListener(DocumentSubscribeFragment.this);
		gvSubscribeContent.setOnItemLongClickListener(DocumentSubscribeFragment.this);
		lvSubscribeMenuList.setOnItemClickListener(DocumentSubscribeFragment.this);
		
	}
	/**
	 * 初始化数据
	 */
	private void prepareForData(){
		netWorker=DocinApplication.getInstance().netWorker;
		// The application context is kept, not the activity, and it is later used for adapters,
		// toasts and intents.
		mContext=getActivity().getApplicationContext();
		userControler=new UserController(mContext);
		documentSubscribeInfos=new ArrayList();
		documentSubscribeCategories=new ArrayList();
		// Same offline check as onResume: without a connection the error layout with its reload
		// icon is shown and nothing is requested.
		if(NetworkState.getNetworkType(mContext)==0){
			progress.setVisibility(View.INVISIBLE);
			gvSubscribeContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			progress.setVisibility(View.VISIBLE);
			obtainSubscribeInfoData();
		}
		
	}
	/**
	 * 网络请求订阅列表数据
	 */
	private void obtainSubscribeInfoData(){
		// One Message is taken up front and filled by whichever callback runs, so the handler
		// receives the result on the main thread.
		final Message message=handler.obtainMessage();
		netWorker.requestSubscribeList(new SubscribeListListener() {
			
			@Override
			public void onError(String errorMessage) {
				message.what=ERROR;
				message.obj=errorMessage;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onFinish(ArrayList subscribeList) {
				message.what=SUBSCRIBE_LIST_SUCCESS;
				message.obj=subscribeList;
				handler.sendMessage(message);
				
			}
		});
	}
	/**
	 * 用于对最新的数据进行处理，得到最终数据
	 * @param latestData
	 * 
	 */
	final void toGetFinalData(ArrayList<SubscribeInfo> latestData){
		//对于订阅列表数据不做重复化处理，只要是后台返回的数据，都进行首先删除该订阅，然后再插入或更新
		ArrayList<SubscribeInfo> deleteList=new ArrayList();
		ArrayList<SubscribeInfo> updateList=new ArrayList();
		ArrayList<SubscribeInfo> addList=new ArrayList();
		for(SubscribeInfo d:latestData){
			// Entries with order 2 are always added, whatever their state; for the rest, state "1"
			// or "4" adds, "2" deletes, "3" updates, and any other state is ignored.
			if(d.order==2){//order为2的只要返回来就应该被添加
				addList.add(d);
			}else{
				if(d.state.equals("1")){
					addList.add(d);
				}else if(d.state.equals("2")){
					deleteList.add(d);
				}else if(d.state.equals("3")){
					updateList.add(d);
				}else if(d.state.equals("4")){
					addList.add(d);
				}
			}
			
		}
		//删除
		for(SubscribeInfo d:deleteList){
			// A placeholder instance is used when no id matches, so remove is called in either
			// case; the inner loop does not break, so the last entry with that id is the one
			// chosen.
			SubscribeInfo removeAd=new SubscribeInfo();
			for(SubscribeInfo myDocData:documentSubscribeInfos){
				if(myDocData.id.equals(d.id)){//如果存在则删除
					removeAd=myDocData;
				}
			}
			documentSubscribeInfos.remove(removeAd);
		}
		//更新
		for(SubscribeInfo d:updateList){
			for(SubscribeInfo myDocData:documentSubscribeInfos){
				if(myDocData.id.equals(d.id)){//如果存在则更新
					// Updates change fields in place; imageUrl and items are kept from the local
					// copy when the server sends an empty string or an empty list.
					myDocData.id=d.id;
					myDocData.state=d.state;
					myDocData.title=d.title;
					myDocData.type=d.type;
					myDocData.order=d.order;
					if(!"".equals(d.imageUrl)){
						myDocData.imageUrl=d.imageUrl;
					}
					if(d.items.size()!=0){
						myDocData.items=d.items;
					}
				}
			}
		}
		//增加
		for(SubscribeInfo d:addList){

			// An entry already present is taken out and the new object appended, so a re-sent
			// subscription replaces the old one instead of being listed twice.
			SubscribeInfo removeAd=new SubscribeInfo();
			for(SubscribeInfo myDocData:documentSubscribeInfos){
				if(myDocData.id.equals(d.id)){//如果已存在则记下，以便先移除
					removeAd=myDocData;
				}
			}
			documentSubscribeInfos.remove(removeAd);//不管是否存在，都先移除掉，然后再添加到底部
			documentSubscribeInfos.add(d);
		}
		//注意对于所有的数据都是要经过排序处理的
		Collections.sort(documentSubscribeInfos, cmrSubscribeInfo);//排序，让order小在前面
	}
	/**
	 * 网络请求订阅分类列表信息数据
	 */
	private void obtainSubscribeCategoryInfoData(){
		// Categories are fetched only when the "+" cell is tapped and none are cached yet; the
		// reply opens the menu.
		final Message message=handler.obtainMessage();
		netWorker.requestSubscribeCategories(new SubscribeCategoryListener() {
			
			@Override
			public void onFinish(ArrayList categoryList) {
				message.what=SUBSCRIBE_CATEGORY_SUCCESS;
				message.obj=categoryList;
				handler.sendMessage(message);
				
				
			}
			
			@Override
			public void onError(String errorMessage) {
				message.what=SUBSCRIBE_CATEGORY_ERROR;
				message.obj=errorMessage;
				handler.sendMessage(message);
				
			}
		});
	}
	/**
	 * 添加订阅
	 * @param boutiqueID
	 */
	private void addSubscribeDataInterface(String boutiqueID){
		// Sends a single id in an array; on success the server's list of added subscriptions is
		// passed to the handler and appended to the shared list.
		final Message message=handler.obtainMessage();
		netWorker.addSubscribe(new SubscribeAddListener() {
			
			@Override
			public void onFinish(ArrayList AddedSubscribeList,
					String orderIDString) {
				message.what=SUBSCRIBE_ADD_SUCCESS;
				message.obj=AddedSubscribeList;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onError(String errorMessage) {
				message.what=SUBSCRIBE_ADD_ERROR;
				message.obj=errorMessage;
				handler.sendMessage(message);
			}
		}, new String[]{boutiqueID});
	}
	/**
	 * 删除订阅
	 * @param boutiqueID
	 */
	final void deleteSubscribeDataInterface(String boutiqueID){
		// The reply carries only a message, so the handler relies on shouldDeleteSubscribeID, set
		// by the caller before this call, to know which entry to drop.
		final Message message=handler.obtainMessage();
		netWorker.deleteSubscribe(new SubscribeDeleteListener() {
			
			@Override
			public void onFinish(String successMessage) {
				message.what=SUBSCRIBE_DELETE_SUCCESS;
				message.obj=successMessage;
				handler.sendMessage(message);
				
			}
			
			@Override
			public void onError(String errorMessage) {
				message.what=SUBSCRIBE_DELETE_ERROR;
				message.obj=errorMessage;
				handler.sendMessage(message);
				
			}
		}, new String[]{boutiqueID});
	}
	/**
	 * 移动item的位置
	 * @param moveDataList
	 */
	final void moveSubscribeItemToTop(ArrayList<SubscribeOrder> moveDataList){
		// The local list is reordered before this request, so the handler only redraws the grid on
		// success or error.
		final Message message=handler.obtainMessage();
		netWorker.moveSubscribe(new SubscribeMoveListener() {
			
			@Override
			public void onFinish(String successMessage) {
				message.what=SUBSCRIBE_MOVE_SUCCESS;
				message.obj=successMessage;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorMessage) {
				message.what=SUBSCRIBE_MOVE_ERROR;
				message.obj=errorMessage;
				handler.sendMessage(message);
			}
		}, moveDataList);
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Any reply, success or error, re-enables the category menu taps blocked by
				// isAddOrDelPart.
				isAddOrDelPart=false;
				switch (msg.what) {
				case ERROR:
					//网络出现问题
					gvSubscribeContent.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
					break;
				case SUBSCRIBE_LIST_SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					gvSubscribeContent.setVisibility(View.VISIBLE);
					llBaseNetStatus.setVisibility(View.INVISIBLE);
					ArrayList<SubscribeInfo> lastedList=(ArrayList<SubscribeInfo>) msg.obj;
					// Merges the server list into the kept list before a new adapter is built over
					// that same list object.
					toGetFinalData(lastedList);//得到最后的处理数据
					subscribeAdapter=new SubscribeGridAdapter(mContext, documentSubscribeInfos);
					gvSubscribeContent.setAdapter(subscribeAdapter);
					break;
				case SUBSCRIBE_CATEGORY_ERROR:
					progress.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "获取订阅数据失败", Toast.LENGTH_SHORT).show();
					break;
				case SUBSCRIBE_CATEGORY_SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					documentSubscribeCategories=(ArrayList<SubscribeCategory>) msg.obj;
					// The category adapter gets both the categories and the current subscriptions,
					// and the menu rows use them to show an add or a remove state.
					categoryAdapter=new SubscribeCategoryAdapter(documentSubscribeCategories, documentSubscribeInfos, mContext);
					lvSubscribeMenuList.setAdapter(categoryAdapter);
					setSubscribeMenuShow(true);
					break;
				case SUBSCRIBE_ADD_ERROR:
					progress.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "添加订阅失败", Toast.LENGTH_SHORT).show();
					break;
				case SUBSCRIBE_ADD_SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					ArrayList<SubscribeInfo> addData=(ArrayList<SubscribeInfo>) msg.obj;
					// Added subscriptions are appended at the end without re-sorting; both
					// adapters are then refreshed because they share this list.
					documentSubscribeInfos.addAll(addData);
					subscribeAdapter.notifyDataSetChanged();
					categoryAdapter.setSubscribeInfos(documentSubscribeInfos);
					categoryAdapter.notifyDataSetChanged();
					break;
				case SUBSCRIBE_DELETE_ERROR:
					progress.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "删除订阅失败", Toast.LENGTH_SHORT).show();
					break;
				case SUBSCRIBE_DELETE_SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					// Only the first entry whose id matches shouldDeleteSubscribeID is removed; if
					// none matches, the list stays the same and the grid is still redrawn.
					for(int i=0;i<documentSubscribeInfos.size();i++){
						if(documentSubscribeInfos.get(i).id.equals(shouldDeleteSubscribeID)){
							documentSubscribeInfos.remove(i);
							break;
						}
					}
					subscribeAdapter.notifyDataSetChanged();
					if(isSubscribeMenuDelete){
						categoryAdapter.setSubscribeInfos(documentSubscribeInfos);
						categoryAdapter.notifyDataSetChanged();
					}
					break;
				case SUBSCRIBE_MOVE_ERROR:
					progress.setVisibility(View.INVISIBLE);
					Toast.makeText(mContext, "移动位置失败", Toast.LENGTH_SHORT).show();
					subscribeAdapter.notifyDataSetChanged();
					break;
				case SUBSCRIBE_MOVE_SUCCESS:
					progress.setVisibility(View.INVISIBLE);
					
					subscribeAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				// Any exception thrown while handling a reply is logged and dropped, so one failed
				// message does not end the handler.
				DebugLog.printTagged("DJT", ex.toString());
			}
		};
	};

	/**
	 * 根据ID找到布局中的控件
	 * @param rootView
	 */
	private void findViewByID(View rootView) {
		gvSubscribeContent=(GridView) rootView.findViewById(R.id.gv_subscribe_content);
		llSubscribeMenuBlackLayer=(LinearLayout) rootView.findViewById(R.id.ll_subscribemenu_blacklayer);
		llSubscribeMenu=(LinearLayout) rootView.findViewById(R.id.ll_subscribe_menu);
		lvSubscribeMenuList=(ListView) rootView.findViewById(R.id.lv_subscribemenu_list);
		progress=(LinearLayout) rootView.findViewById(R.id.baseholo_progress);
		llBaseNetStatus=(LinearLayout) rootView.findViewById(R.id.baseholo_ll_net_status);
		ivBaseNetReload=(ImageView) rootView.findViewById(R.id.baseholo_iv_reload);
		
		// Starts with the menu and its overlay gone and the grid, spinner and error layouts
		// hidden, until the first network check picks which to show.
		llSubscribeMenuBlackLayer.setVisibility(View.GONE);
		llSubscribeMenu.setVisibility(View.GONE);
		gvSubscribeContent.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(parent.getId()){
		case R.id.gv_subscribe_content:
			// The grid has one more cell than the list, so a position equal to the list size is
			// the "+" cell.
			if(position==documentSubscribeInfos.size()){//点击的是“+”
				if(userControler.isLoggedIn()){
					// Categories are loaded once; later opens build a new adapter from the cached
					// list so the remove marks match the current subscriptions.
					if(documentSubscribeCategories==null||documentSubscribeCategories.size()==0){
						progress.setVisibility(View.VISIBLE);
						obtainSubscribeCategoryInfoData();
					}else{
						categoryAdapter=new SubscribeCategoryAdapter(documentSubscribeCategories, documentSubscribeInfos, mContext);
						lvSubscribeMenuList.setAdapter(categoryAdapter);
						setSubscribeMenuShow(true);
					}
				}else{
					ActivityLauncher.launch(new Intent(mContext, LoginActivity.class), getActivity());
				}
			}else{//点击到了精品和用户订阅列表中
				// Order 1 marks the boutique entry, which opens its own fragment with only a
				// title; any other entry opens the list fragment with its title and id.
				if(documentSubscribeInfos.get(position).order==1){//点击“精品”
					StatisticsAgent.onEvent(getActivity(), "Y_Subscribe", "\"精品\"点击");
					Bundle bundle=new Bundle();
					bundle.putString("boutique_title", documentSubscribeInfos.get(position).title);
					HomeNavigator.getInstance().showFragment(DocumentSubscribeBoutiqueFragment.class, bundle);
				}else{
					Bundle bundle=new Bundle();
					bundle.putString("subscribe_title", documentSubscribeInfos.get(position).title);
					bundle.putString("boutique_id", documentSubscribeInfos.get(position).id);
					HomeNavigator.getInstance().showFragment(DocumentSubscribeListFragment.class, bundle);
				}
			}
			break;
		case R.id.lv_subscribemenu_list:
			if(!isAddOrDelPart){//防止快速点击导致的一次调用多次加载的BUG
				isAddOrDelPart=true;
				// A row whose remove icon is GONE is not subscribed yet, so the tap adds it; a
				// visible icon means the tap deletes it.
				if(((ImageView)view.findViewById(R.id.iv_item_subscribe_remove)).getVisibility()==View.GONE){
					//点击了添加
					progress.setVisibility(View.VISIBLE);
					addSubscribeDataInterface(documentSubscribeCategories.get(position).getId());
				}else{
					//点击了删除
					progress.setVisibility(View.VISIBLE);
					isSubscribeMenuDelete=true;
					shouldDeleteSubscribeID=documentSubscribeCategories.get(position).getId();
					deleteSubscribeDataInterface(documentSubscribeCategories.get(position).getId());
				}
			}
			break;
			
		}
	}
	/**
	 * 用于控制订阅分类菜单显示和消失
	 * false是消失true是显示
	 * @param showStatus 
	 */
	final void setSubscribeMenuShow(boolean showStatus){
		if(showStatus){
			// Slides the panel in from one panel width to the right over 200 ms while the overlay
			// fades in.
			final TranslateAnimation taInto=new TranslateAnimation(llSubscribeMenu.getWidth(), 0, 0, 0);
			taInto.setDuration(200);
			llSubscribeMenu.clearAnimation();
			llSubscribeMenu.startAnimation(taInto);
			llSubscribeMenu.setVisibility(View.VISIBLE);
			
			final AlphaAnimation aaIntoBlackLayer=new AlphaAnimation(0f, 1);
			aaIntoBlackLayer.setDuration(200);
			llSubscribeMenuBlackLayer.setVisibility(View.VISIBLE);
			llSubscribeMenuBlackLayer.startAnimation(aaIntoBlackLayer);
		}else{
			
			// Hiding takes 300 ms, and both views are set GONE only in onAnimationEnd so the panel
			// stays on screen while it slides out.
			final TranslateAnimation taInto=new TranslateAnimation(0, llSubscribeMenu.getWidth(), 0, 0);
			taInto.setDuration(300);
			taInto.setAnimationListener(new SimpleAnimationListener() {
				
				@Override
				public void onAnimationEnd(Animation animation) {

					
					llSubscribeMenu.setVisibility(View.GONE);
					llSubscribeMenuBlackLayer.setVisibility(View.GONE);
				}   
			});
			final AlphaAnimation aaIntoBlackLayer=new AlphaAnimation(1f, 0f);
			aaIntoBlackLayer.setDuration(300);
			llSubscribeMenuBlackLayer.startAnimation(aaIntoBlackLayer);
			
			llSubscribeMenu.clearAnimation();
			llSubscribeMenu.startAnimation(taInto);
			
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Tapping the dim overlay outside the panel closes the menu.
		case R.id.ll_subscribemenu_blacklayer:
			setSubscribeMenuShow(false);
			break;
		// Reload hides the error layout, shows the spinner and requests the subscription list
		// again.
		case R.id.baseholo_iv_reload:
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			gvSubscribeContent.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			obtainSubscribeInfoData();
			break;
		}
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		switch(parent.getId()){
		case R.id.gv_subscribe_content:
			//订阅列表的长按
			if(position!=documentSubscribeInfos.size()){//屏蔽点击的是"+"
				// Long presses on the "+" cell and on entries of type 1 or 2 do nothing; other
				// entries open the edit dialog with target position 2.
				if(documentSubscribeInfos.get(position).type!=1&&documentSubscribeInfos.get(position).type!=2){//类型为1和2的订阅不能编辑
					showSubscribeEditDialog(documentSubscribeInfos.get(position), position,2);
				}
			}
			break;
		}
		// Returning true consumes the long press, so the grid does not also send a click for it.
		return true;
	}
	
	private void showSubscribeEditDialog(final SubscribeInfo subscribeInfo,final int fromPosition,final int toPosition) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DocumentSubscribeDialog);
        dialog.show();
        // The content view is set after show(), and the two buttons are then looked up in that
        // layout.
        dialog.getWindow().setContentView(R.layout.document_subscribe_edit);
		Button bt_subscribe_option_top=(Button) dialog.findViewById(R.id.bt_document_subscribe_edit_option_top);
		Button bt_subscribe_option_delete=(Button) dialog.findViewById(R.id.bt_document_subscribe_edit_option_delete);
		bt_subscribe_option_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(userControler.isLoggedIn()){
					dialog.dismiss();
					progress.setVisibility(View.VISIBLE);
					SubscribeInfo shouldMoveSubscribe=subscribeInfo;
					// Moves the entry locally first, e.g. ids A..E with orders 1,2,5,7,9 and E
					// long-pressed at index 4 become A,B,E,C,D; getMoveList then gives new orders
					// to positions 2 to 4.
					documentSubscribeInfos.remove(fromPosition);
					documentSubscribeInfos.add(toPosition, shouldMoveSubscribe);
					ArrayList<SubscribeOrder> moveDataList=getMoveList(fromPosition, toPosition);
					moveSubscribeItemToTop(moveDataList);
				}else{
					ActivityLauncher.launch(new Intent(mContext, LoginActivity.class), getActivity());
				}
			}
		});
		bt_subscribe_option_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(userControler.isLoggedIn()){
					dialog.dismiss();
					progress.setVisibility(View.VISIBLE);
					// Marks this delete as coming from the dialog, so the handler refreshes only
					// the grid adapter.
					isSubscribeMenuDelete=false;
					shouldDeleteSubscribeID=subscribeInfo.id;
					deleteSubscribeDataInterface(subscribeInfo.id);
				}else{
					ActivityLauncher.launch(new Intent(mContext, LoginActivity.class), getActivity());
				}
			}
		});
    }
	
	/**
	 * Keeps the set of order values in the moved range but hands them out ascending by position;
	 * in the example above the orders 9,5,7 at positions 2 to 4 become E=5, C=7, D=9, and the
	 * result sent is (E,5),(C,7),(D,9).
	 */
	public ArrayList<SubscribeOrder> getMoveList(int fromPosition,int toPosition){
		ArrayList<SubscribeOrder> moveList=new ArrayList();
		// Clamps the range to valid indexes, so a toPosition beyond the list or below 0 cannot
		// read past either end.
		int maxMoveIndex=Math.min(Math.max(fromPosition, toPosition), documentSubscribeInfos.size()-1);
		int minMoveIndex=Math.max(Math.min(fromPosition, toPosition), 0);
		ArrayList<String> originalOrderID=new ArrayList();
		for(int j=minMoveIndex;j<=maxMoveIndex;j++){//收集移动范围内原有的order
			originalOrderID.add(""+documentSubscribeInfos.get(j).order);
		}
		String currentString="";
		for(int i=minMoveIndex;i<=maxMoveIndex;i++){//列表里最小的order放到前面
			currentString=getMinOrderID(originalOrderID);
			SubscribeOrder move=new SubscribeOrder();
			move.setOrder(Integer.parseInt(currentString));
			move.setId(documentSubscribeInfos.get(i).id);
			moveList.add(move);
			documentSubscribeInfos.get(i).order=Integer.parseInt(currentString);
			// Removes one copy of the value just used; equal order values are used once each, and
			// the loop runs as many times as there are values, so the source list is never empty
			// when read.
			originalOrderID.remove(currentString);
		}
		return moveList;
	}
	/**
	 * Returns the string with the smallest integer value, the first one when several are equal, or
	 * an empty string for an empty list; parseInt throws on any non-numeric entry.
	 */
	public static String getMinOrderID(ArrayList<String> originalList){
		String minIDString="";
		for(int i=0;i<originalList.size();i++){
			
			if(!minIDString.equals("")){
				if(Integer.parseInt(originalList.get(i))<Integer.parseInt(minIDString)){
					minIDString=originalList.get(i);
				}
			}else{
				minIDString=originalList.get(i);
			}
		}
		return minIDString;
		}
}
