/*
 * Shows document categories in three sections: hot, education and profession. obtainServerData
 * asks the shared NetWorker for categories. Its callback stores the results and posts SUCCESS or
 * ERROR to the handler, which builds the UI or shows the error layout with its reload icon.
 * prepareForUI sorts the categories into the three sections with a fixed id order, attaches the
 * adapters, then attempts a pending jump to a subcategory. That jump is requested through static
 * fields on DocinHomeActivity and can also be triggered from outside through
 * skipToDocumentSubcategory.
 */
package com.pelvetor.document.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.CategoryAdapter;
import com.pelvetor.bookshop.model.Category;
import com.pelvetor.bookshop.view.NoScrollListView;
import network.NetworkStatus;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.HomeNavigator;
import com.pelvetor.home.SubcategorySkipListener;
import com.pelvetor.network.CategoryCallback;
import com.pelvetor.network.NetWorker;

import java.util.ArrayList;

public class DocumentCategoryFragment extends Fragment implements View.OnClickListener, SubcategorySkipListener {

	public static final String TAG = "DOCUMENT_CATEGORY";

	//保存分类数据服务器返回结果
	ArrayList categoryList;
	/**
	 * Holds subject names; entries 0, 1 and 2 become the hot, education and profession headings,
	 * so a non-empty list needs at least three entries or get(2) throws.
	 */
	ArrayList categorySubjects;
	
	private Context mContext;
	private NetWorker netWorker;

	private TextView tvCategoryHot, tvCategoryEducation, tvCategoryProfession;
	private NoScrollListView lvHotCategory, lvEducationCategory, lvProfessionCategory;
	LinearLayout llBaseNetStatus;
	private ImageView ivNetStatusReload;
	ScrollView svMainContent;
	LinearLayout progress;
	
	/**
	 * Message codes for this fragment's handler only; this class extends Fragment, not
	 * DocumentBaseFragment, so those constants do not apply here.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
			switch (msg.what) {
			case SUCCESS:
				// The lists are filled before the content is revealed, so the scroll view never
				// shows empty sections.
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
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.layout_category_content, container, false);
		findViewById(contentView);
		setOnclickListener();
		netWorker = DocinApplication.getInstance().netWorker;
		// The application context is what prepareForUI later hands to the three CategoryAdapters.
		mContext = getActivity().getApplicationContext();
		//网络连接状态监测
		if (NetworkStatus.getNetworkType(mContext) == 0) {
			// When getNetworkType returns 0, the error layout appears at once and no request is
			// made; the reload icon retries.
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else 
			obtainServerData();
		return contentView;
	}

	private void skip2SubCategory() {
		// Acts only when the home activity flagged a pending jump with a non-empty id and
		// categories are loaded; otherwise the flag stays set so a later call can try again.
		if (DocinHomeActivity.needSkipSubcategory && !TextUtils.isEmpty(DocinHomeActivity.skipSubcategoryId) && categoryList != null && categoryList.size() != 0){
			int index = -1, subPos = -1;
			Category targetCategory = null;
			
			for (int i = 0; i < categoryList.size(); i++){
				ArrayList subcategorys = ((Category)categoryList.get(i)).getSubCategories();
				// break leaves only the inner loop, so the outer scan continues; if the id occurs
				// under several categories, the last match wins.
				for (int j = 0; j < subcategorys.size(); j++) {
					if (TextUtils.equals(DocinHomeActivity.skipSubcategoryId, ((Category)subcategorys.get(j)).getId())) {//判断是否挖到二级分类,-1表示没找到
						index = i;
						subPos = j;
						break;
					}
				}
			}
			if (index != -1 && subPos != -1) {
				// The sub fragment gets the parent category and the match's index inside it; a
				// match at i=2, j=3 sends category 2 with position 3.
				targetCategory = (Category)(categoryList.get(index));
				Bundle bundle = new Bundle();
				bundle.putSerializable("category_info", targetCategory);
				bundle.putSerializable("subcategory_pos", subPos);
								
				HomeNavigator.getInstance().openFragment(DocumentCategorySubFragment.class, bundle);
			}
			// The flag is cleared even when nothing matched, so an unknown id is dropped rather
			// than retried.
			DocinHomeActivity.needSkipSubcategory = false;
		}
	}
	

	@Override
	public void skipToDocumentSubcategory() {//检测并跳转二级界面
		// Applies the same checks, so a call that arrives before the data has loaded does nothing.
		skip2SubCategory();
	}

	private ArrayList hotCategories;
	private ArrayList educationCategories;
	private ArrayList professionCategories;
	//更新UI
	final void prepareForUI() {
		// Fresh lists are made on each success, so a reload replaces the sections instead of
		// appending duplicates.
		hotCategories = new ArrayList();
		educationCategories = new ArrayList();
		professionCategories = new ArrayList();
		
		sortCategoryData(hotCategories, educationCategories, professionCategories);

		// With no subjects, the headings and lists keep their previous content and no jump is
		// attempted.
		if (categorySubjects.size() > 0) {
			tvCategoryHot.setText((CharSequence) categorySubjects.get(0));
			tvCategoryEducation.setText((CharSequence) categorySubjects.get(1));
			tvCategoryProfession.setText((CharSequence) categorySubjects.get(2));

			lvHotCategory.setAdapter(new CategoryAdapter(hotCategories, mContext,
					1));
			lvEducationCategory.setAdapter(new CategoryAdapter(
					educationCategories, mContext, 2));
			lvProfessionCategory.setAdapter(new CategoryAdapter(
					professionCategories, mContext, 3));

			skip2SubCategory();
		}
	}

	//从服务端获取数据
	private void obtainServerData() {
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		
		// The message is obtained before the request, and whichever callback fires sets what and
		// sends it.
		final Message message = handler.obtainMessage();
		// 读取分类目录信息
		netWorker.loadCategories(new CategoryCallback() {
            @Override
            public void onError(String errorMessage) {
                message.what = ERROR;
                handler.sendMessage(message);
            }
            @Override
            public void onFinish(String categoryIds, ArrayList categoryList,
                                 ArrayList subcategoryList) {
                // Both fields are assigned before the message is sent, so prepareForUI sees the
                // new data.
                categorySubjects = subcategoryList;
                DocumentCategoryFragment.this.categoryList = categoryList;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }
        });
	}
	
	//为控件添加点击事件
	private void setOnclickListener() {
		ivNetStatusReload.setOnClickListener(this);
	}
	
	private void findViewById(View contentView) {
        tvCategoryHot = (TextView) contentView.findViewById(R.id.tv_category_hot);
        tvCategoryEducation = (TextView) contentView.findViewById(R.id.tv_category_edu);
        tvCategoryProfession = (TextView) contentView.findViewById(R.id.tv_category_profession);
        
        lvHotCategory = (NoScrollListView) contentView.findViewById(R.id.lv_category_hot);
        lvEducationCategory = (NoScrollListView) contentView.findViewById(R.id.lv_category_edu);
        lvProfessionCategory = (NoScrollListView) contentView.findViewById(R.id.lv_category_profession);

        llBaseNetStatus = (LinearLayout) contentView.findViewById(R.id.ll_network_error);
        ivNetStatusReload = (ImageView) contentView.findViewById(R.id.iv_net_status_reload);
        svMainContent = (ScrollView)contentView.findViewById(R.id.sv_main_content);
        progress = (LinearLayout)contentView.findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		// Only the reload icon registers this listener, so any click here retries the request.
		obtainServerData();
	}

	/**
	 * Sorts categories into sections by matching each subject name to categorySubjects entries 0,
	 * 1 and 2. Within a section, listed ids get fixed SparseArray keys and other ids get keys past
	 * those slots in arrival order. For example, hot categories 10034, then an unlisted one, then
	 * 10028 get keys 2, 5 and 1. They are then listed as 10028, 10034, unlisted.
	 */
	private void sortCategoryData(ArrayList hotCategories, ArrayList educationCategories, ArrayList professionCategories) {
		SparseArray orderHotCategory = new SparseArray();
		SparseArray orderEduCategory = new SparseArray();
		SparseArray orderProfessionCategory = new SparseArray();
		
		int tempHot = 0, tempEdu = 0, tempPro = 0;
		
		if (categorySubjects.size() > 0) {
			// A category whose subject matches none of the three names is left out of every
			// section.
			for (int i = 0; i < categoryList.size(); i++) {
			 if (((Category) categoryList.get(i)).getSubjectName().equals(categorySubjects.get(0))) {
				// parseInt throws for a non-numeric id; two categories with the same listed id
				// share a key, so only the later one is kept.
				switch (Integer.parseInt(((Category)categoryList.get(i)).getId())) {
				case 10028:
					orderHotCategory.put(1, categoryList.get(i));
					break;
				case 10034:
					orderHotCategory.put(2, categoryList.get(i));
					break;
				case 11937:
					orderHotCategory.put(3, categoryList.get(i));
					break;
				case 100000:
					orderHotCategory.put(4, categoryList.get(i));
					break;
				default:
					// Unlisted hot categories start at key 5, just past the fixed slots 1 to 4.
					orderHotCategory.put( tempHot + 5, categoryList.get(i));
					tempHot ++;
					break;
				}
			}else if (((Category) categoryList.get(i)).getSubjectName().equals(categorySubjects.get(1))) {
				switch (Integer.parseInt(((Category)categoryList.get(i)).getId())) {
				case 10002:
					orderEduCategory.put(3, categoryList.get(i));
					break;
				case 10003:
					orderEduCategory.put(1, categoryList.get(i));
					break;
				case 10004:
					orderEduCategory.put(2, categoryList.get(i));
					break;
				case 10005:
					orderEduCategory.put(4, categoryList.get(i));
					break;
				case 10006:
					orderEduCategory.put(5, categoryList.get(i));
					break;
				case 10007:
					orderEduCategory.put(6, categoryList.get(i));
					break;
				case 10008:
					orderEduCategory.put(8, categoryList.get(i));
					break;
				case 10018:
					orderEduCategory.put(7, categoryList.get(i));
					break;
				case 10022:
					orderEduCategory.put(9, categoryList.get(i));
					break;
				default:
					// Unlisted education categories start at key 10, after the fixed slots 1 to 9.
					orderEduCategory.put(tempEdu + 10, categoryList.get(i));
					tempEdu ++;
					break;
				}
			}else if (((Category) categoryList.get(i)).getSubjectName().equals(categorySubjects.get(2))) {
				switch (Integer.parseInt(((Category)categoryList.get(i)).getId())) {
				case 10017:
					orderProfessionCategory.put(1, categoryList.get(i));
					break;
				case 10019:
					orderProfessionCategory.put(8, categoryList.get(i));
					break;
				case 10020:
					orderProfessionCategory.put(5, categoryList.get(i));
					break;
				case 10023:
					orderProfessionCategory.put(4, categoryList.get(i));
					break;
				case 10024:
					orderProfessionCategory.put(6, categoryList.get(i));
					break;
				case 10027:
					orderProfessionCategory.put(7, categoryList.get(i));
					break;
				case 10031:
					orderProfessionCategory.put(9, categoryList.get(i));
					break;
				case 11926:
					orderProfessionCategory.put(3, categoryList.get(i));
					break;
				case 11936:
					orderProfessionCategory.put(2, categoryList.get(i));
					break;
				default:
					// Unlisted profession categories also start at key 10, after the fixed slots 1
					// to 9.
					orderProfessionCategory.put(tempPro + 10, categoryList.get(i));
					tempPro ++;
					break;
				}
			}
		}
		
		// keyAt walks the keys in ascending order, so gaps in the keys do not matter and the key
		// order becomes the display order.
		for (int j = 0; j < orderHotCategory.size(); j++) {
			hotCategories.add(orderHotCategory.get(orderHotCategory.keyAt(j)));
		}
		for (int j = 0; j < orderEduCategory.size(); j++) {
			educationCategories.add(orderEduCategory.get(orderEduCategory.keyAt(j)));
		}
		for (int j = 0; j < orderProfessionCategory.size(); j++) {
			professionCategories.add(orderProfessionCategory.get(orderProfessionCategory.keyAt(j)));
		}
		}
	}
}
