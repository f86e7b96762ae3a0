/*
 * Shows the user's document subscriptions in a grid and lets them add, delete and reorder
 * subscriptions through a slide-in category menu and a long-press dialog. Each server request is
 * made through the network worker with a callback that fills a Message from the fragment's
 * handler. The handler then updates the shared subscription list, both adapters and the progress,
 * grid and no-network views. The subscription list is read by the grid adapter and handed to the
 * category adapter. The handler only switches on the message codes, so every view change happens
 * in handleMessage.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.activity.DocumentSubscribeBoutiqueActivity;
import com.pelvetor.bookshop.activity.DocumentSubscribeListActivity;
import com.pelvetor.bookshop.adapter.DocumentSubscribeAdapter;
import com.pelvetor.bookshop.adapter.DocumentSubscribeCategoryAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.entity.DocumentSubscribeCategory;
import com.pelvetor.bookshop.entity.DocumentSubscribeInfo;
import com.pelvetor.bookshop.entity.DocumentSubscribeMove;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.cloud.bean.CloudUserControler;
import com.pelvetor.comtools.EndAnimationListener;
import com.pelvetor.comtools.MM;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment that also acts as the click, item-click and long-click listener for the grid, the menu
 * list, the dark layer and the reload button; onItemClick and onItemLongClick tell the two adapter
 * views apart by the parent view's id.
 */
@SuppressLint("HandlerLeak")
public class DocumentSubscribeMainFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener 
{
	public static final String TAG = "DOCUMENT_SUBSCRIBE";
	
	private Context mContext;
	
    private GridView gvSubscribeContent;											// 订阅主界面数据View;
    private LinearLayout llSubscribeMenuBlackLayer;									// 黑色透明背景;
    private LinearLayout llSubscribeMenu;											// 右边弹出式菜单;
    private ListView lvSubscribeMenuList;											// 右边菜单列表;
    private LinearLayout progress;													// 菊花展示View;
    private LinearLayout llBaseNetStatus;											// 无网络View;
    private ImageView ivBaseNetReload;												// 重新加载View;
    
    private BSNetWoker netWorker;													// 网络接口对象;
    private DocumentSubscribeAdapter subscribeAdapter;								// 订阅内容Adapter;
    private DocumentSubscribeCategoryAdapter categoryAdapter;						// 订阅菜单列表Adapter;
    private ArrayList<DocumentSubscribeInfo> documentSubscribeInfos;				// 从后台获取的订阅数据;
    private ArrayList<DocumentSubscribeCategory> documentSubscribeCategories;		// 从后台获取的菜单数据, 只为菜单列表Adapter提供;
    
    private CloudUserControler userControler;										// 判断是否登录;
    /**
     * Message codes for the handler; the list fetch reports failure with ERROR, and every other
     * request has its own error code.
     */
    private final int ERROR = 0, 													// 错误;
    	SUBSCRIBE_LIST_SUCCESS = 1, 												// 成功获取订阅列表;
    	SUBSCRIBE_CATEGORY_ERROR = 2,												// 获取订阅栏目失败;
    	SUBSCRIBE_CATEGORY_SUCCESS = 3, 											// 成功获取订阅栏目;
    	SUBSCRIBE_ADD_ERROR = 4, 													// 添加订阅失败;
    	SUBSCRIBE_ADD_SUCCESS = 5,													// 添加订阅成功;
    	SUBSCRIBE_DELETE_ERROR = 6,													// 删除订阅失败;
    	SUBSCRIBE_DELETE_SUCCESS = 7,												// 删除订阅成功;
    	SUBSCRIBE_MOVE_ERROR = 8,													// 移动订阅失败;
    	SUBSCRIBE_MOVE_SUCCESS = 9;													// 移动订阅成功;
    /**
     * Set just before a delete request so the handler knows which entry to drop when the server
     * reports success.
     */
    private String shouldDeleteSubscribeID = "";									// 删除的订阅ID;
    /**
     * True when the delete came from the category menu, where the category adapter must also
     * refresh; false when it came from the long-press dialog.
     */
    private boolean isSubscribeMenuDelete = false;									// 订阅删除的标志;
    /**
     * Guards the menu list against starting a second add or delete while one is pending; set on a
     * menu click and cleared by the handler on every message.
     */
    private boolean isAddOrDelPart = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.bookshop_document_subscribe_main, container, false);
		findViewByID(view);
		prepareForData();
		setOnclickListener();
		return view;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MM.sysout(getClass().getSimpleName()+"onDestory");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MM.sysout(getClass().getSimpleName()+"onCreate");
	}
	/**
	 * mContext is assigned in prepareForData during onCreateView, which runs before onResume, so
	 * the shared preferences read here has a context.
	 */
	public void onResume(){
		super.onResume();
		SharedPreferences sp=mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The flag is cleared before reloading, so one set flag causes exactly one refresh on the
		// next resume.
		if(sp.getBoolean("isDocumentSubscribe", false)){
		    SharedPreferences.Editor edit=sp.edit();
		    edit.putBoolean("isDocumentSubscribe", false);
		    edit.commit();
			 // A network state of 0 is handled as no connection: the grid hides and the reload
			 // view appears instead of a request being sent.
			 if (CloudTools.getNetWorkState(mContext) == 0) {
				 progress.setVisibility(View.INVISIBLE);
		         gvSubscribeContent.setVisibility(View.INVISIBLE);
		         llBaseNetStatus.setVisibility(View.VISIBLE);
		     }  else {
		    	 progress.setVisibility(View.VISIBLE);
		    	 obtainSubscribeInfoData();
		     }	
		}
	}
    /**
     * 描述：设置监听器;
     */
    private void setOnclickListener()
    {
    	gvSubscribeContent.setOnItemClickListener(this);
    	llSubscribeMenuBlackLayer.setOnClickListener(this);
    	ivBaseNetReload.setOnClickListener(this);
    	gvSubscribeContent.setOnItemLongClickListener(this);
    	lvSubscribeMenuList.setOnItemClickListener(this);
    }
    
    /**
     * 描述：具体业务逻辑;
     */
    private void prepareForData()
    {
    	// prepareForData touches the views, so onCreateView calls findViewByID first, and
    	// setOnclickListener last.
    	netWorker = new BSNetWoker(DocinApplication.getInstance());
    	mContext = getActivity().getApplicationContext();
    	userControler=new CloudUserControler(mContext);
		documentSubscribeInfos = new ArrayList<DocumentSubscribeInfo>();
		documentSubscribeCategories = new ArrayList<DocumentSubscribeCategory>();
		// The initial check mirrors the one in onResume: with no connection the reload view is
		// shown, otherwise the spinner shows until the handler receives the list result.
		if (CloudTools.getNetWorkState(mContext) == 0) {
            progress.setVisibility(View.INVISIBLE);
            gvSubscribeContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        }  else {
            progress.setVisibility(View.VISIBLE);
            obtainSubscribeInfoData();
        }	
    }
    
    /**
     * 描述：从后台获取订阅信息;
     */
    private void obtainSubscribeInfoData(){
    		// The Message is taken from the handler before the request, and whichever callback
    		// runs fills its code and payload and posts it back to the main thread.
    		final Message message = handler.obtainMessage();
			netWorker.getDocumentSubscribeList(new BSNetWokerListener.GetDocumentSubscribeList() {
				
				@Override
				public void onFinish(ArrayList<DocumentSubscribeInfo> infos) {
					message.what = SUBSCRIBE_LIST_SUCCESS;
					message.obj = infos;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError(String errorInfo) {
					message.what = ERROR;
					message.obj = errorInfo;
					handler.sendMessage(message);
				}
			});
    }
    
    /**
     * Merges a server response into documentSubscribeInfos by state. An item with sort_id 2 is
     * always replaced, state "1" and "4" replace or add, "2" deletes and "3" updates fields in
     * place. Other states are ignored. The list is sorted by sort_id at the end.
     */
    private void toGetFinalData(ArrayList<DocumentSubscribeInfo> infos){
    		ArrayList<DocumentSubscribeInfo> needToDel = new ArrayList<DocumentSubscribeInfo>();
    		ArrayList<DocumentSubscribeInfo> needToModify = new ArrayList<DocumentSubscribeInfo>();
    		ArrayList<DocumentSubscribeInfo> needToAdd = new ArrayList<DocumentSubscribeInfo>();
    		for (DocumentSubscribeInfo newData : infos) {
				// The sort_id check comes first, so an item with sort_id 2 is added or replaced
				// whatever its state.
				if (newData.sort_id == 2) {
					needToAdd.add(newData);
				} else if (newData.state.equals("1")) {
					needToAdd.add(newData);
				} else if (newData.state.equals("2")) {
					needToDel.add(newData);
				} else if (newData.state.equals("3")) {
					needToModify.add(newData);
				} else if (newData.state.equals("4")) {
					needToAdd.add(newData);
				}
			}
    		// For each deletion the last old entry with the same subscribe_id is the one removed.
    		for (DocumentSubscribeInfo needToDelData : needToDel) {
    			DocumentSubscribeInfo delSubscribeData = new DocumentSubscribeInfo();
				for (DocumentSubscribeInfo oldData : documentSubscribeInfos) {
					if (oldData.subscribe_id.equals(needToDelData.subscribe_id)) {
						delSubscribeData = oldData;
					}
				}
				documentSubscribeInfos.remove(delSubscribeData);
			}
    		// Updates the matching old object in place rather than replacing it; an empty
    		// cover_url or empty top_list in the update keeps the old value.
    		for (DocumentSubscribeInfo needToModifyData : needToModify) {
				for (DocumentSubscribeInfo oldData : documentSubscribeInfos) {
					if (oldData.subscribe_id.equals(needToModifyData.subscribe_id)) {
						oldData.subscribe_id = needToModifyData.subscribe_id;
						oldData.state = needToModifyData.state;
						oldData.name = needToModifyData.name;
						oldData.type = needToModifyData.type;
						oldData.sort_id = needToModifyData.sort_id;
						if (!"".equals(needToModifyData.cover_url)) {
							oldData.cover_url = needToModifyData.cover_url;
						}
						if (needToModifyData.top_list.size() != 0) {
							oldData.top_list = needToModifyData.top_list;
						}
					}
				}
			}
    		// Replacing removes the last matching old entry and appends the new one, so the list
    		// never holds that id twice from this step; the sort below restores the order.
    		for (DocumentSubscribeInfo needToAddData : needToAdd) {
    			DocumentSubscribeInfo delSubscribeData = new DocumentSubscribeInfo();
				for (DocumentSubscribeInfo oldData : documentSubscribeInfos) {
					if (oldData.subscribe_id.equals(needToAddData.subscribe_id)) {
						delSubscribeData = oldData;
					}
				}
				documentSubscribeInfos.remove(delSubscribeData);
				documentSubscribeInfos.add(needToAddData);
			}
    		// Collections.sort is stable, so entries with equal sort_id keep the order they had
    		// after the merge.
    		Collections.sort(documentSubscribeInfos, cmrSubscribeInfo);  
    }
    /**
     * Orders items by ascending sort_id. Two equal sort_ids compare as equal.
     */
    public static Comparator<DocumentSubscribeInfo> cmrSubscribeInfo = new Comparator<DocumentSubscribeInfo>(){

		@Override
		public int compare(DocumentSubscribeInfo object1,
				DocumentSubscribeInfo object2) {
			// Integer.compare gives a negative result when object1 has the smaller sort_id, e.g. 3
			// against 7 gives a negative value, so 3 sorts first.
			return Integer.compare(object1.sort_id, object2.sort_id);
		}
		
    };
    /**
     * 描述：从后台获取栏目信息;
     */
    private void obtainSubscribeCategoryInfoData(){
		// Loaded lazily, the first time the user taps the add cell; on success the handler builds
		// the menu adapter and slides the menu in.
		final Message message = handler.obtainMessage();
		netWorker.getDocumentSubscribeCategoryList(new BSNetWokerListener.GetDocumentSubscribeCategoryListener() {
			
			@Override
			public void onFinish(ArrayList<DocumentSubscribeCategory> infos) {
				message.what = SUBSCRIBE_CATEGORY_SUCCESS;
				message.obj = infos;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what = SUBSCRIBE_CATEGORY_ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		});
    }
    
    /**
     * On success the handler appends the returned subscriptions to the grid's list and refreshes
     * both adapters.
     */
    private void addSubscribeDataInterface(String subscribe_ID){
    		final Message message = handler.obtainMessage();
    		netWorker.addDocumentSubscribeCategory(new BSNetWokerListener.AddDocumentSubscribeCategoryListener() {
				
				@Override
				public void onFinish(ArrayList<DocumentSubscribeInfo> infos, String getdata) {
					message.what = SUBSCRIBE_ADD_SUCCESS;
					message.obj = infos;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError(String errorInfo) {
					message.what = SUBSCRIBE_ADD_ERROR;
					message.obj = errorInfo;
					handler.sendMessage(message);
				}
			}, subscribe_ID);
    }
    
    /**
     * The handler removes the entry whose id is held in shouldDeleteSubscribeID, so that field
     * must be set before this call.
     */
    private void deleteSubscribeDataInterface(String subscribe_ID){
		final Message message = handler.obtainMessage();
		netWorker.deleteDocumentSubscribeCategory(new BSNetWokerListener.DeleteDocumentSubscribeCategoryListener() {
			
			@Override
			public void onFinish(String getdata) {
				message.what = SUBSCRIBE_DELETE_SUCCESS;
				message.obj = getdata;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what = SUBSCRIBE_DELETE_ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, subscribe_ID);
    }
    
    /**
     * Sends the sort_id reassignments produced by getMoveList; the local list is already reordered
     * when this runs.
     */
    private void moveSubscribeItemToTop(ArrayList<DocumentSubscribeMove> list){
		final Message message = handler.obtainMessage();
		netWorker.moveDocumentSubscribePosition(new BSNetWokerListener.MoveDocumentSubscribePositionListener() {
			
			@Override
			public void onFinish(String getdata) {
				message.what = SUBSCRIBE_MOVE_SUCCESS;
				message.obj = getdata;
				handler.sendMessage(message);
			}
			
			@Override
			public void onError(String errorInfo) {
				message.what = SUBSCRIBE_MOVE_ERROR;
				message.obj = errorInfo;
				handler.sendMessage(message);
			}
		}, list);
    }
	/**
	 * 根据ID来查找每个控件;
	 * @param view 由onCreateView方法传进来;
	 */
    private void findViewByID(View view){
    	gvSubscribeContent = (GridView) view.findViewById(R.id.gv_subscribe_content);
        llSubscribeMenuBlackLayer = (LinearLayout)view.findViewById(R.id.ll_subscribe_menu_black_layer);
        llSubscribeMenu = (LinearLayout)view.findViewById(R.id.ll_subscribe_menu);
        lvSubscribeMenuList = (ListView) view.findViewById(R.id.lv_subscribe_menu_list);
        progress = (LinearLayout)view.findViewById(R.id.progress);
        llBaseNetStatus = (LinearLayout) view.findViewById(R.id.ll_base_net_status);
        ivBaseNetReload = (ImageView) view.findViewById(R.id.iv_base_status_reload);
        
        // Start state: menu and dark layer gone, grid, spinner and reload view hidden until
        // prepareForData picks one.
        llSubscribeMenuBlackLayer.setVisibility(View.GONE);
        llSubscribeMenu.setVisibility(View.GONE);
        gvSubscribeContent.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);
    }

    /**
     * 主线程消息队列;
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try 
        	{
        		// Cleared for every message code, success or error, which unlocks the menu list
        		// for the next add or delete.
        		isAddOrDelPart = false;
            	switch (msg.what) {
            		case ERROR:
            			 gvSubscribeContent.setVisibility(View.INVISIBLE);
            	         progress.setVisibility(View.INVISIBLE);
            	         llBaseNetStatus.setVisibility(View.VISIBLE);
            			break;
            		case SUBSCRIBE_LIST_SUCCESS:
            			progress.setVisibility(View.INVISIBLE);
    	    			gvSubscribeContent.setVisibility(View.VISIBLE);
    		            llBaseNetStatus.setVisibility(View.INVISIBLE);
            			// The merge mutates the existing list, and a new grid adapter is then
            			// built over that same list object.
            			toGetFinalData((ArrayList<DocumentSubscribeInfo>) msg.obj);
    		            subscribeAdapter = new DocumentSubscribeAdapter(mContext, documentSubscribeInfos);
    		            gvSubscribeContent.setAdapter(subscribeAdapter);
            			break;
            		case SUBSCRIBE_CATEGORY_ERROR:
            			progress.setVisibility(View.INVISIBLE);
            			Toast.makeText(mContext, "获取订阅数据失败", Toast.LENGTH_SHORT).show();
            			break;
            		case SUBSCRIBE_CATEGORY_SUCCESS:
            			progress.setVisibility(View.INVISIBLE);
            			// The category adapter gets both lists so it can mark categories the user
            			// already follows.
            			documentSubscribeCategories = (ArrayList<DocumentSubscribeCategory>) msg.obj;
            			categoryAdapter = new DocumentSubscribeCategoryAdapter(documentSubscribeCategories, 
            					documentSubscribeInfos, mContext);
            			lvSubscribeMenuList.setAdapter(categoryAdapter);
            			setSubscribeMenuShow(true);
            			break;
            		case SUBSCRIBE_ADD_ERROR:
            			progress.setVisibility(View.INVISIBLE);
            			Toast.makeText(mContext, "添加订阅失败", Toast.LENGTH_SHORT).show();
            			break;
            		case SUBSCRIBE_ADD_SUCCESS:
            			progress.setVisibility(View.INVISIBLE);
            			// Added items are appended without sorting, so they show at the end of the
            			// grid until the next full load.
            			documentSubscribeInfos.addAll((ArrayList<DocumentSubscribeInfo>)msg.obj);
            			subscribeAdapter.notifyDataSetChanged();
            			categoryAdapter.setDocumentSubscribeInfo(documentSubscribeInfos);
            			categoryAdapter.notifyDataSetChanged();
            			break;
            		case SUBSCRIBE_DELETE_ERROR:
            			progress.setVisibility(View.INVISIBLE);
            			Toast.makeText(mContext, "删除订阅失败", Toast.LENGTH_SHORT).show();
            			break;
            		case SUBSCRIBE_DELETE_SUCCESS:
            			progress.setVisibility(View.INVISIBLE);
            			// Only the first entry whose id matches is removed; if none matches, the
            			// list is left unchanged.
            			for (int i = 0; i < documentSubscribeInfos.size(); i++) {
							if (documentSubscribeInfos.get(i).subscribe_id.equals(shouldDeleteSubscribeID)) {
								documentSubscribeInfos.remove(i);
								break;
							}
						}
            			subscribeAdapter.notifyDataSetChanged();
            			// The category menu is refreshed only for deletes started from it; dialog
            			// deletes update the grid alone.
            			if (isSubscribeMenuDelete) {
            				categoryAdapter.setDocumentSubscribeInfo(documentSubscribeInfos);
                			categoryAdapter.notifyDataSetChanged();
						}
            			break;
            		case SUBSCRIBE_MOVE_ERROR:
            			progress.setVisibility(View.INVISIBLE);
            			Toast.makeText(mContext, "移动位置失败", Toast.LENGTH_SHORT).show();
            			// The local list was reordered before the request, so the grid is redrawn
            			// with that order even on failure.
            			subscribeAdapter.notifyDataSetChanged();
            			break;
            		case SUBSCRIBE_MOVE_SUCCESS:
            			progress.setVisibility(View.INVISIBLE);
            			subscribeAdapter.notifyDataSetChanged();
            			break;
            	}
			} catch (Exception e) {
				// Any failure while applying a result hides the spinner, and if the grid never got
				// an adapter the reload view replaces it.
				Log.e("DJT", e.toString());
				progress.setVisibility(View.INVISIBLE);
				// A grid that already has an adapter keeps showing its last data.
				if (gvSubscribeContent.getAdapter() == null) {
					gvSubscribeContent.setVisibility(View.INVISIBLE);
					llBaseNetStatus.setVisibility(View.VISIBLE);
				}
			}
            
        }
    };
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_subscribe_content:
			// The code treats a position equal to the list size as the cell after the last
			// subscription, which opens the add menu.
			if(position == documentSubscribeInfos.size()){
				if (userControler.isLogin()) {
					// Categories are fetched only once; later taps rebuild the adapter from the
					// cached list so it reflects the current subscriptions.
					if (documentSubscribeCategories== null || documentSubscribeCategories.size() == 0) {
						progress.setVisibility(View.VISIBLE);
						obtainSubscribeCategoryInfoData();
					} else {	
						categoryAdapter = new DocumentSubscribeCategoryAdapter(documentSubscribeCategories, 
            					documentSubscribeInfos, mContext);
            			lvSubscribeMenuList.setAdapter(categoryAdapter);
						setSubscribeMenuShow(true);
					}
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					ActivityTools.startCustomActivity(intent,getActivity());
				}
			} else {
				// sort_id 1 opens the boutique screen with the title only; every other entry opens
				// the list screen with its title and subscribe_id.
				if (documentSubscribeInfos.get(position).sort_id == 1) {
					MobclickAgent.onEvent(getActivity(), "Bookshop_Subscribe_Category",
							"精品模块点击");
					StatService.onEvent(getActivity(), "BS_Subscribe_Category",
							"精品模块点击");// 百度统计
					MobclickAgent.onEvent(getActivity(), "BS_Document",
							"订阅中模块点击");
					MobclickAgent.onEvent(mContext, "BS_Subscribe",
							"订阅中模块点击");
					Intent intent = new Intent(mContext, DocumentSubscribeBoutiqueActivity.class);
					intent.putExtra("boutique_title", documentSubscribeInfos.get(position).name);
					ActivityTools.startCustomActivity(intent,getActivity());
				} else {
					MobclickAgent.onEvent(getActivity(), "BS_Document",
							"订阅中模块点击");
					MobclickAgent.onEvent(mContext, "BS_Subscribe",
							"订阅中模块点击");
					Intent intent = new Intent(mContext, DocumentSubscribeListActivity.class);
					intent.putExtra("come_from", "from_subscribe");
					intent.putExtra("subscribe_title", documentSubscribeInfos.get(position).name);
					intent.putExtra("boutique_id", documentSubscribeInfos.get(position).subscribe_id);
					ActivityTools.startCustomActivity(intent,getActivity());
				}
			}
			break;
		case R.id.lv_subscribe_menu_list:
			// Taps during a pending add or delete are ignored until the handler clears the flag.
			if(!isAddOrDelPart){
				isAddOrDelPart = true;
		        // The state of the bmm_select icon in the row decides the action: a hidden icon
		        // means add, a visible one means delete.
		        if (((ImageView)view.findViewById(R.id.bmm_select)).getVisibility() == View.GONE) {
		        	progress.setVisibility(View.VISIBLE);
					addSubscribeDataInterface(documentSubscribeCategories.get(position).getCategory_id());
				} else {
					progress.setVisibility(View.VISIBLE);
					isSubscribeMenuDelete = true;
					shouldDeleteSubscribeID = documentSubscribeCategories.get(position).getCategory_id();
					deleteSubscribeDataInterface(documentSubscribeCategories.get(position).getCategory_id());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 控制右边菜单的弹出和隐藏;
	 * @param isShow true:表示弹出, 否则为隐藏
	 */
	private void setSubscribeMenuShow(boolean isShow){
        // Showing slides the menu in from its own width to 0 over 200 ms while the dark layer
        // fades in; hiding runs 300 ms animations and sets both views to GONE only when the slide
        // ends, so they stay visible while animating.
        if (isShow) {
            // 设置右边菜单显示
            TranslateAnimation anim = new TranslateAnimation(llSubscribeMenu.getWidth(), 0, 0, 0);
            anim.setDuration(200);
            llSubscribeMenu.clearAnimation();
            llSubscribeMenu.startAnimation(anim);
            llSubscribeMenu.setVisibility(View.VISIBLE);
            // 设置背景黑色透明显示
            AlphaAnimation alpAnim = new AlphaAnimation(0, 1);
            alpAnim.setDuration(200);
            llSubscribeMenuBlackLayer.setVisibility(View.VISIBLE);
            llSubscribeMenuBlackLayer.startAnimation(alpAnim);
        } else {
            // 隐藏右边菜单动画设置
            TranslateAnimation anim = new TranslateAnimation(0, llSubscribeMenu.getWidth(), 0, 0);
            anim.setDuration(300);
            // Only the slide carries the end listener; both animations last 300 ms, so the dark
            // layer's fade finishes together with it.
            anim.setAnimationListener(new EndAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    llSubscribeMenu.setVisibility(View.GONE);
                    llSubscribeMenuBlackLayer.setVisibility(View.GONE);
                }
            });
            // 隐藏背景黑色透明动画设置
            AlphaAnimation alpAnim = new AlphaAnimation(1, 0);
            alpAnim.setDuration(300);
            llSubscribeMenuBlackLayer.startAnimation(alpAnim);
            
            llSubscribeMenu.clearAnimation();
            llSubscribeMenu.startAnimation(anim);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_subscribe_menu_black_layer:
			setSubscribeMenuShow(false);
			break;
		case R.id.iv_base_status_reload:
			// Retries the list request, hiding the reload view and grid and showing the spinner
			// until the handler answers.
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			gvSubscribeContent.setVisibility(View.INVISIBLE);
	        progress.setVisibility(View.VISIBLE);
	        obtainSubscribeInfoData();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.gv_subscribe_content:
			// Long press is ignored on the add cell and on entries with type 1 or 2; for others
			// the edit dialog opens with target position 2.
			if(position != documentSubscribeInfos.size() && 
					documentSubscribeInfos.get(position).type != 1 &&
					documentSubscribeInfos.get(position).type != 2){
				// Returning true consumes the long press so no item click follows it.
				showSubscribeEditDialog(documentSubscribeInfos.get(position), position, 2);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Builds the move and delete dialog for one subscription; both buttons ask for login instead
	 * of acting when the user is signed out.
	 */
	private void showSubscribeEditDialog(final DocumentSubscribeInfo subscribeInfo, int from, int to)
    { 
		final int fromPos = from;
		final int toPos = to;
		// The dialog is shown before setContentView on its window, and the buttons are looked up
		// only after the layout is set.
		final Dialog builder = new Dialog(getActivity(), R.style.DialogStyle);
		builder.show();
		builder.getWindow().setContentView(R.layout.bss_fragment_subscribe_edit_dialog);
    	Button mBtnMove = (Button)builder.findViewById(R.id.bss_fragment_subscribe_move);
    	Button mBtnDelete = (Button)builder.findViewById(R.id.bss_fragment_subscribe_delete);
    	mBtnMove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userControler.isLogin()) {
					builder.dismiss();
					progress.setVisibility(View.VISIBLE);
					DocumentSubscribeInfo itemData = subscribeInfo;
			        // The item is moved in the local list first, so getMoveList reads the new
			        // order when it reassigns sort_ids.
			        documentSubscribeInfos.remove(fromPos);
			        documentSubscribeInfos.add(toPos, itemData);
			        ArrayList<DocumentSubscribeMove> list = getMoveList(fromPos, toPos);
			        moveSubscribeItemToTop(list);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					ActivityTools.startCustomActivity(intent,getActivity());
				}
			}
		});
    	mBtnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (userControler.isLogin()) {
					builder.dismiss();
					progress.setVisibility(View.VISIBLE);
					// Marks this delete as coming from the dialog, so a success refreshes the grid
					// only.
					isSubscribeMenuDelete = false;
					shouldDeleteSubscribeID = subscribeInfo.subscribe_id;
					deleteSubscribeDataInterface(subscribeInfo.subscribe_id);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					ActivityTools.startCustomActivity(intent,getActivity());
				}
			}
		}); 
    }
	
    /**
     * Reassigns the sort_ids in the range between from and to, clamped to the list bounds, so they
     * ascend in list order, and returns each item's new sort_id for the server. After a move from
     * 5 to 2 with sort_ids [9,6,7,8] at positions 2 to 5, the loop hands out 6, 7, 8, 9 in turn,
     * so the moved item gets 6.
     */
    public ArrayList<DocumentSubscribeMove> getMoveList(int from, int to) {
		// The range is clamped, so a target past the end stops at the last index and a negative
		// one starts at 0.
		int maxPos = Math.min(Math.max(from, to), documentSubscribeInfos.size()-1);
		int minPos = Math.max(Math.min(from, to), 0);
		ArrayList<String> temSortIdList = new ArrayList<String>();
		String minSortId = "";
		for (int m = minPos; m <= maxPos; m++) {
			temSortIdList.add(documentSubscribeInfos.get(m).sort_id + "");
		}
		
		ArrayList<DocumentSubscribeMove> returnList = new ArrayList<DocumentSubscribeMove>();
		// Each pass takes the smallest remaining sort_id, so the values already in the range are
		// reused and only their order changes.
		for (int j = minPos; j <= maxPos; j++) {
			minSortId = getMinOrderID(temSortIdList);
			DocumentSubscribeMove returnData = new DocumentSubscribeMove();
			returnData.setSort_id(Integer.parseInt(minSortId));
			returnData.setSubscribe_id(documentSubscribeInfos.get(j).subscribe_id);
			returnList.add(returnData);
			documentSubscribeInfos.get(j).sort_id = Integer.parseInt(minSortId);
			// remove(Object) drops one matching string, so duplicate sort_ids are handed out once
			// each.
			temSortIdList.remove(minSortId);
		}
		return returnList;
	}
	/**
	 * 获取ArrayList<String>中最小的一个ID
	 * @param sortIdList
	 * @return 最小的一个ID;
	 */
	public static String getMinOrderID(ArrayList<String> sortIdList)
	{
		// The empty string marks that no value has been taken yet; the first element is always
		// taken, and an empty list returns it unchanged.
		String minSortID="";
		for(int j=0;j<sortIdList.size();j++){
			boolean isMinOrderIDUpDate=false;
			
			if (minSortID.equals("")) {
				isMinOrderIDUpDate=true;
			} else {
				// Compares as integers, not as strings, so "9" beats "10" even though "10" sorts
				// first as text.
				if(Integer.parseInt(sortIdList.get(j))<Integer.parseInt(minSortID)){
					isMinOrderIDUpDate=true;				
				}
			}
			
			if(isMinOrderIDUpDate)
				minSortID = sortIdList.get(j);
		}
		return minSortID;
	}
}
