/*
 * Fetches the document category list from the server and shows it as three titled lists, one per
 * subject. onCreateView inflates the layout and, when CloudTools reports network state 0, shows
 * the offline panel instead of requesting; otherwise obtainServerData starts the request, and the
 * reload button repeats it. The network callback stores the subjects and categories in fields and
 * posts SUCCESS or ERROR to the handler. The handler runs prepareForUI and switches between the
 * progress bar, the scroll view and the offline panel. prepareForUI sorts each subject's
 * categories into a fixed display order keyed by category ID and binds one DocumentCategoryAdapter
 * per list.
 */
package com.pelvetor.bookshop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.DocumentCategoryAdapter;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.entity.DocumentCategory;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;

import java.util.ArrayList;

public class DocumentCategoryMainFragment extends Fragment implements View.OnClickListener{

	public static final String TAG = "DOCUMENT_CATEGORY";
	
	// 热门文档一级分类名称
	private TextView tvCategoryHot;
	// 教学资源一级分类名称
	private TextView tvCategoryEducation;
	// 专业资料一级分类名称
	private TextView tvCategoryProfession;
	// 热门文档ListView
	private ListView lvHotCategory;
	// 教学资源ListView
	private ListView lvEducationCategory;
	// 专业资料ListView
	private ListView lvProfessionCategory;
	// 没有网络时显示内容区域
	private LinearLayout llBaseNetStatus;
	// 没有网络时的重新加载按钮
	private ImageView ivNetStatusReload;
	// 进度条
	private LinearLayout progress;
	/**
	 * Holds the three category lists; it is visible only after a successful load and is hidden
	 * while loading or while the offline panel is shown.
	 */
	private ScrollView svMainContent;
	private BSNetWoker netWorker;
	/**
	 * Application context from the host activity, set in onCreateView and passed to CloudTools and
	 * to each adapter.
	 */
	private Context mContext;
	
	/**
	 * What codes posted by the network callback to handler: SUCCESS rebuilds the lists, ERROR
	 * shows the offline panel.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	
	/**
	 * Subject names from the server; indices 0, 1 and 2 give the hot, education and profession
	 * titles. Set by the network callback before SUCCESS is posted.
	 */
	private ArrayList<String> categorySubjects;
	/**
	 * Every category from the last response, across all subjects; prepareForUI splits it by
	 * subject.
	 */
	private ArrayList<DocumentCategory> categoryList;
	private ArrayList<DocumentCategory> hotCategories;
	private ArrayList<DocumentCategory> educationCategories;
	private ArrayList<DocumentCategory> professionCategories;
	
	/**
	 * Created without a Looper, so it runs on the thread that builds the fragment; the network
	 * callbacks reach the views only through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SUCCESS:
				// prepareForUI runs before the scroll view is made visible, so the lists are
				// already filled when they appear.
				prepareForUI();
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				llBaseNetStatus.setVisibility(View.INVISIBLE);
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshop_document_category_main, container, false);
		findViewById(view);
		setOnclickListener();
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = getActivity().getApplicationContext();
		// A state of 0 is treated as no network: the offline panel is shown and no request is made
		// until the reload button is tapped.
		if(CloudTools.getNetWorkState(mContext) == 0){
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		}else{
			obtainServerData();
		}
		
		return view;
	}
	
	/**
	 * Rebuilds all three lists from categoryList on each run, so a reload replaces earlier
	 * contents instead of adding to them. A category whose subject equals none of the first three
	 * subjects is left out.
	 */
	private void prepareForUI(){
		
		hotCategories = new ArrayList<DocumentCategory>();
		educationCategories = new ArrayList<DocumentCategory>();
		professionCategories = new ArrayList<DocumentCategory>();
		
		// 按分类ID确定显示顺序，其余分类排在后面
		SparseArray<DocumentCategory> hotSparse = new SparseArray<DocumentCategory>();
		SparseArray<DocumentCategory> educationSparse = new SparseArray<DocumentCategory>();
		SparseArray<DocumentCategory> professionSparse = new SparseArray<DocumentCategory>();
		
		// Counters for categories with unlisted IDs; each one takes the next key after the fixed
		// slots, so these keep the server's order behind the listed ones.
		int hotOthers = 0;
		int educationOthers = 0;
		int professionOthers = 0;
		
		// An empty subject list leaves titles and lists untouched. The branch reads subjects 0, 1
		// and 2, so it relies on there being at least three.
		if(categorySubjects.size() > 0){
			for(int i = 0; i < categoryList.size(); i++){
				if(categoryList.get(i).getSubject().equals(categorySubjects.get(0))){
					// The ID string is parsed as an int, and a non-numeric ID throws
					// NumberFormatException. Listed IDs go to fixed keys 1 to 4, and a second
					// category with the same listed ID replaces the first in that slot.
					switch(Integer.parseInt(categoryList.get(i).getCategory_id())){
					case 10028:
						hotSparse.put(1, categoryList.get(i));
						break;
					case 10034:
						hotSparse.put(2, categoryList.get(i));
						break;
					case 11937:
						hotSparse.put(3, categoryList.get(i));
						break;
					case 100000:
						hotSparse.put(4, categoryList.get(i));
						break;
					default:
						// Keys 1 to 4 are fixed here, so unlisted hot IDs take 5, 6, 7 and so on;
						// for example, two unlisted categories get keys 5 and 6.
						hotSparse.put(5 + hotOthers, categoryList.get(i));
						hotOthers++;
					break;
					}
				}else if(categoryList.get(i).getSubject().equals(categorySubjects.get(1))){
					switch(Integer.parseInt(categoryList.get(i).getCategory_id())){
					case 10002:
						// Education keys do not follow ID order: 10003 gets key 1, 10004 key 2 and
						// 10002 key 3, so 10003 is listed first.
						educationSparse.put(3, categoryList.get(i));
						break;
					case 10003:
						educationSparse.put(1, categoryList.get(i));
						break;
					case 10004:
						educationSparse.put(2, categoryList.get(i));
						break;
					case 10005:
						educationSparse.put(4, categoryList.get(i));
						break;
					case 10006:
						educationSparse.put(5, categoryList.get(i));
						break;
					case 10007:
						educationSparse.put(6, categoryList.get(i));
						break;
					case 10008:
						educationSparse.put(8, categoryList.get(i));
						break;
					case 10018:
						educationSparse.put(7, categoryList.get(i));
						break;
					case 10022:
						educationSparse.put(9, categoryList.get(i));
						break;
					default:
						// Unlisted education ids are keyed from 10 upward in server order.
						educationSparse.put(10 + educationOthers, categoryList.get(i));
						educationOthers++;
						break;
					}
				}else if(categoryList.get(i).getSubject().equals(categorySubjects.get(2))){
					switch(Integer.parseInt(categoryList.get(i).getCategory_id())){
					case 10017:
						// As with education, the key and not the ID sets the position: 10017 is
						// first, 11936 second and 11926 third.
						professionSparse.put(1, categoryList.get(i));
						break;
					case 10019:
						professionSparse.put(8, categoryList.get(i));
						break;
					case 10020:
						professionSparse.put(5, categoryList.get(i));
						break;
					case 10023:
						professionSparse.put(4, categoryList.get(i));
						break;
					case 10024:
						professionSparse.put(6, categoryList.get(i));
						break;
					case 10027:
						professionSparse.put(7, categoryList.get(i));
						break;
					case 10031:
						professionSparse.put(9, categoryList.get(i));
						break;
					case 11926:
						professionSparse.put(3, categoryList.get(i));
						break;
					case 11936:
						professionSparse.put(2, categoryList.get(i));
						break;
					default:
						// Unlisted profession ids are keyed from 10 upward in server order.
						professionSparse.put(10 + professionOthers, categoryList.get(i));
						professionOthers++;
						break;
					}
				}
			}
			
			// SparseArray.keyAt walks keys in ascending order, so this copies each category in
			// slot order. Gaps left by absent IDs simply close up.
			for(int j = 0; j < hotSparse.size(); j++){
				int key = hotSparse.keyAt(j);
				hotCategories.add(hotSparse.get(key));
			}
			for(int j = 0; j < educationSparse.size(); j++){
				int key = educationSparse.keyAt(j);
				educationCategories.add(educationSparse.get(key));
			}
			for(int j = 0; j < professionSparse.size(); j++){
				int key = professionSparse.keyAt(j);
				professionCategories.add(professionSparse.get(key));
			}
			
			// Titles come straight from the server's subject names, in the same index order used
			// for sorting.
			tvCategoryHot.setText(categorySubjects.get(0));
			tvCategoryEducation.setText(categorySubjects.get(1));
			tvCategoryProfession.setText(categorySubjects.get(2));
			
			lvHotCategory.setAdapter(new
					DocumentCategoryAdapter(hotCategories, mContext, getActivity(), 1));
			ScrollViewHandler.handleVerticalListview(lvHotCategory);
			
			lvEducationCategory.setAdapter(new
					DocumentCategoryAdapter(educationCategories, mContext, getActivity(), 2));
			ScrollViewHandler.handleVerticalListview(lvEducationCategory);
			
			lvProfessionCategory.setAdapter(new
					DocumentCategoryAdapter(professionCategories, mContext, getActivity(), 3));
			ScrollViewHandler.handleVerticalListview(lvProfessionCategory);
		}
	}
	
	/**
	 * Shows the progress bar and hides the content and offline panel, then starts the request. The
	 * reload button calls this too.
	 */
	private void obtainServerData(){
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		// One Message per request; whichever callback fires sets its what and sends it.
		final Message message = handler.obtainMessage();
		netWorker.getDocumentCategoryList(
				new BSNetWokerListener.GetDocumentCategoryListener() {
					
					@Override
					public void onFinish(String subject,
							ArrayList<DocumentCategory> documentCategories,
							ArrayList<String> allSubjects) {
						// Fields are written before the message is sent, so prepareForUI on the
						// handler's thread reads this response.
						categorySubjects = allSubjects;
						categoryList = documentCategories;
						message.what = SUCCESS;
						handler.sendMessage(message);
					}
					
					@Override
					public void onError(String error) {
						message.what = ERROR;
						handler.sendMessage(message);
					}
				});
	}
	
	/**
	 * Only the reload button is wired, and its click lands in onClick below.
	 */
	private void setOnclickListener(){
		ivNetStatusReload.setOnClickListener(this);
	}
	
	/**
	 * Looks up the views in the inflated layout; it must run before any visibility change, which
	 * onCreateView ensures by calling it first.
	 */
	private void findViewById(View view){
		tvCategoryHot = (TextView)view.findViewById(R.id.tv_category_first);
		tvCategoryEducation = (TextView)view.findViewById(R.id.tv_category_second);
		tvCategoryProfession = (TextView)view.findViewById(R.id.tv_category_third);
		lvHotCategory = (ListView)view.findViewById(R.id.lv_hot_category);
		lvEducationCategory = (ListView)view.findViewById(R.id.lv_education_category);
		lvProfessionCategory = (ListView)view.findViewById(R.id.lv_profession_category);
		llBaseNetStatus = (LinearLayout)view.findViewById(R.id.ll_base_net_status);
		ivNetStatusReload = (ImageView)view.findViewById(R.id.iv_base_status_reload);
		svMainContent = (ScrollView)view.findViewById(R.id.sv_main_content);
		progress = (LinearLayout)view.findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		obtainServerData();
	}
}
