/*
 * Builds the document library's category page. On creation it checks the network and either shows
 * the error panel or requests the category list through BookStoreApi. The callback stores the raw
 * categories and subject titles in fields and posts SUCCESS or ERROR to a Handler, which switches
 * between the progress, content and error panels. On success, sortCategoryData splits the
 * categories into four sections keyed by the first four subject titles and orders each one by
 * fixed slots. prepareForUI then fills or hides each section, and skip2SubCategory may open a
 * subcategory page that a pending link in DocinHomeActivity asked for. The reload button reruns
 * the request.
 */
package com.pelvetor.document.ui;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.bookshop.adapter.DocumentCategoryAdapter;
import com.pelvetor.bookshop.view.NoScrollListView;
import com.pelvetor.home.DocinHomeActivity;
import com.pelvetor.home.FragmentNavigator;

import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import app.cloud.CloudSettings;
import app.model3.Category;

import java.util.ArrayList;

/**
 * <pre>
 * FileName: DocumentCategoryFragment.java
 * Description: 文档库 分类
 * </pre>
 */
public class DocumentCategoryFragment extends Fragment implements View.OnClickListener,
        DocinHomeActivity.SubcategorySkipListener {

    public static final String TAG = "DOCUMENT_CATEGORY";

    /**
     * Section containers, hidden with GONE when their section ends up empty.
     */
    private LinearLayout llPartBout;
    private LinearLayout llPartHot;
    private LinearLayout llPartEdu;
    private LinearLayout llPartProf;

    private TextView tvCategoryBout;
    private TextView tvCategoryHot;
    private TextView tvCategoryEdu;
    private TextView tvCategoryPro;

    /**
     * Lists that each receive a DocumentCategoryAdapter built from one sorted section.
     */
    private NoScrollListView lvBoutCategory;
    private NoScrollListView lvHotCategory;
    private NoScrollListView lvEduCategory;
    private NoScrollListView lvProfCategory;

    /**
     * Error panel, content scroll view and progress panel; onCreateView, obtainServerData and the
     * handler each leave exactly one of them visible.
     */
    private LinearLayout llBaseNetStatus;
    private ImageView ivNetStatusReload;
    private ScrollView svMainContent;
    private LinearLayout progress;

    private BookStoreApi netWorker;
    /**
     * Subject titles from the server; indexes 0 to 3 name the bout, hot, edu and pro sections in
     * that order, and each category is matched to a section by comparing its subject with these
     * titles.
     */
    private ArrayList<String> categorySubjects;
    /**
     * Unsorted categories as returned by the server, kept so skip2SubCategory can search them by
     * subcategory id.
     */
    private ArrayList<Category> categoryList;
    private ArrayList<Category> alBout;
    private ArrayList<Category> alHot;
    private ArrayList<Category> alEdu;
    private ArrayList<Category> alPro;

    private Context mContext;
    /**
     * Message codes for the handler: SUCCESS after the category callback finishes, ERROR when the
     * request fails.
     */
    private final int SUCCESS = 1;
    private final int ERROR = 2;

    /**
     * Looks up every view this fragment uses from the inflated layout; it must run before any
     * method that touches these fields.
     */
    private void findViewById(View fragmentView) {
        llPartBout = (LinearLayout) fragmentView.findViewById(R.id.ll_part_bout);
        llPartHot = (LinearLayout) fragmentView.findViewById(R.id.ll_part_hot);
        llPartEdu = (LinearLayout) fragmentView.findViewById(R.id.ll_part_edu);
        llPartProf = (LinearLayout) fragmentView.findViewById(R.id.ll_part_prof);

        tvCategoryBout = (TextView) fragmentView.findViewById(R.id.tv_category_bout);
        tvCategoryHot = (TextView) fragmentView.findViewById(R.id.tv_category_hot);
        tvCategoryEdu = (TextView) fragmentView.findViewById(R.id.tv_category_edu);
        tvCategoryPro = (TextView) fragmentView.findViewById(R.id.tv_category_pro);

        lvBoutCategory = (NoScrollListView) fragmentView.findViewById(R.id.lv_bout_category);
        lvHotCategory = (NoScrollListView) fragmentView.findViewById(R.id.lv_hot_category);
        lvEduCategory = (NoScrollListView) fragmentView.findViewById(R.id.lv_edu_category);
        lvProfCategory = (NoScrollListView) fragmentView.findViewById(R.id.lv_prof_category);

        llBaseNetStatus = (LinearLayout) fragmentView.findViewById(R.id.ll_base_net_status);
        ivNetStatusReload = (ImageView) fragmentView.findViewById(R.id.iv_net_status_reload);
        svMainContent = (ScrollView) fragmentView.findViewById(R.id.sv_main_content);
        progress = (LinearLayout) fragmentView.findViewById(R.id.ll_progress_base);
    }

    /**
     * 获取所有服务器数据，包括分类数据
     */
    private void obtainServerData() {
        // Shows only the progress panel while the request runs, so a reload from the error panel
        // hides that panel first.
        progress.setVisibility(View.VISIBLE);
        svMainContent.setVisibility(View.INVISIBLE);
        llBaseNetStatus.setVisibility(View.INVISIBLE);

        // The message is taken before the request and filled in by whichever callback method runs,
        // so the UI change happens on the handler's thread rather than on the callback's thread.
        final Message message = handler.obtainMessage();

        netWorker.getDocumentCategory(new Callback2.VListStringCallback() {

            @Override
            public void onError(String errMsg) {
                message.what = ERROR;
                handler.sendMessage(message);
            }

            @Override
            public void onFinish(String msg, ArrayList<Category> result, ArrayList<String> subject) {
                // These fields are written here and read later in handleMessage; the sendMessage
                // below comes after both writes.
                categorySubjects = subject;
                categoryList = result;
                message.what = SUCCESS;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Sections are built before the content panel is shown, so it never appears
                    // with stale or empty lists after a successful load.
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

    /**
     * 对获取的数据进行排序
     */
    private void prepareForUI() {
        // Fresh lists on each success, so a reload does not append to the previous results.
        alHot = new ArrayList<>();
        alEdu = new ArrayList<>();
        alPro = new ArrayList<>();
        alBout = new ArrayList<>();

        sortCategoryData(alHot, alEdu, alPro, alBout);
        // Each section needs its own subject title; with no titles at all, every section is hidden
        // and no link skip is tried.
        if (categorySubjects.size() > 0) {
            if (alBout.size() > 0) {
                tvCategoryBout.setText(categorySubjects.get(0));
                // The last argument tells the adapter which section it serves: 1 bout, 2 hot, 3
                // edu, 4 pro.
                DocumentCategoryAdapter adapter = new DocumentCategoryAdapter(alBout, mContext, 1);
                lvBoutCategory.setAdapter(adapter);
            } else {
                llPartBout.setVisibility(View.GONE);
            }
            if (alHot.size() > 0) {
                tvCategoryHot.setText(categorySubjects.get(1));
                DocumentCategoryAdapter adapter = new DocumentCategoryAdapter(alHot, mContext, 2);
                lvHotCategory.setAdapter(adapter);
            } else {
                llPartHot.setVisibility(View.GONE);
            }
            if (alEdu.size() > 0) {
                tvCategoryEdu.setText(categorySubjects.get(2));
                DocumentCategoryAdapter adapter = new DocumentCategoryAdapter(alEdu, mContext, 3);
                lvEduCategory.setAdapter(adapter);
            } else {
                llPartEdu.setVisibility(View.GONE);
            }
            if (alPro.size() > 0) {
                tvCategoryPro.setText(categorySubjects.get(3));
                DocumentCategoryAdapter adapter = new DocumentCategoryAdapter(alPro, mContext, 4);
                lvProfCategory.setAdapter(adapter);
            } else {
                llPartProf.setVisibility(View.GONE);
            }
            // Runs only after the lists are populated, so a pending link is resolved against the
            // loaded categories.
            skip2SubCategory();
        } else {
            llPartBout.setVisibility(View.GONE);
            llPartHot.setVisibility(View.GONE);
            llPartEdu.setVisibility(View.GONE);
            llPartProf.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到 bdLinkSubcategoryId 对应的二级分类页
     */
    private void skip2SubCategory() {
        // Acts only when a link has asked for a skip and named a subcategory id.
        if (DocinHomeActivity.bdLinkSkip && !TextUtils.isEmpty(DocinHomeActivity.bdLinkSubcategoryId)) {
            // Returning here leaves bdLinkSkip set, so a later call through
            // skipToDocumentSubcategory, after data has arrived, can still perform the skip.
            if (categoryList == null || categoryList.size() == 0) {
                return;
            }
            Category category2 = null;
            int pos = -1;
            // 遍历所有分类，最后一个匹配的分类生效
            for (int i = 0; i < categoryList.size(); i++) {
                Category category = categoryList.get(i);
                ArrayList<Category> subcategory = category.getSub_category();

                for (int j = 0; j < subcategory.size(); j++) {
                    Category subcategory2 = subcategory.get(j);
                    // The break leaves only the inner loop; the outer loop keeps scanning, so a
                    // later category holding the same subcategory id overwrites category2 and pos.
                    if (TextUtils.equals(DocinHomeActivity.bdLinkSubcategoryId, subcategory2.getCategory_id())) {
                        category2 = category;
                        pos = j;
                        break;
                    }
                }
            }

            // The parent category and the subcategory's index within it are passed to the new
            // page; if nothing matched, no page opens but the flag below is still cleared.
            if (category2 != null && pos != -1) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("category_info", category2);
                bundle.putSerializable("subcategory_pos", pos);
                FragmentNavigator.getInstance().openFragment(DocumentCategorySubFragment.class, bundle);
            }
            // Clearing the flag makes each link skip happen at most once.
            DocinHomeActivity.bdLinkSkip = false;
        }
    }

    /**
     * 将分类按照排序列出
     */
    private void sortCategoryData(ArrayList<Category> alHot, ArrayList<Category> alEdu,
                                  ArrayList<Category> alPro, ArrayList<Category> alBout) {
        // SparseArray keys act as display slots: iterating by keyAt runs in ascending key order,
        // so the slot number, not the arrival order, decides the final order.
        SparseArray<Category> sparseHot = new SparseArray<Category>();
        SparseArray<Category> sparseEdu = new SparseArray<Category>();
        SparseArray<Category> sparsePro = new SparseArray<Category>();
        SparseArray<Category> sparseBout = new SparseArray<Category>();

        if (categorySubjects.size() > 0) {

            int hotIndex = 0;
            int eduIndex = 0;
            int proIndex = 0;
            int boutIndex = 0;
            // Categories whose subject matches none of the first four titles land in no section.
            // Integer.parseInt throws NumberFormatException if a category id is not a decimal
            // integer.
            for (int i = 0; i < categoryList.size(); i++) {
                Category category = categoryList.get(i);
                if (category.getSubject().equals(categorySubjects.get(0))) {//Bout
                    // One fixed id takes slot 1; every other bout category gets slots 2, 3, and so
                    // on in server order.
                    if (Integer.parseInt(category.getCategory_id()) == 200000) {
                        sparseBout.put(1, category);//置顶
                    } else {
                        sparseBout.put(2 + boutIndex, category);
                        boutIndex++;
                    }
                } else if (category.getSubject().equals(categorySubjects.get(1))) {//Hot
                    // Four fixed ids take slots 1 to 4; the others follow from slot 5 in server
                    // order. For example, ids arriving as A, 10034, B, 10028 get keys 5, 2, 6, 1,
                    // which gives the order 10028, 10034, A, B.
                    switch (Integer.parseInt(category.getCategory_id())) {
                        case 10028:
                            sparseHot.put(1, category);
                            break;
                        case 10034:
                            sparseHot.put(2, category);
                            break;
                        case 11937:
                            sparseHot.put(3, category);
                            break;
                        case 100000:
                            sparseHot.put(4, category);
                            break;
                        default:
                            // put on an existing key replaces the earlier entry, so if two
                            // categories share a fixed id only the later one survives;
                            // counter-based slots never collide.
                            sparseHot.put(5 + hotIndex, category);
                            hotIndex++;
                            break;
                    }

                } else if (category.getSubject().equals(categorySubjects.get(2))) {//edu
                    // Nine fixed ids take slots 1 to 9, and the slot numbers are not in id order
                    // (10018 sits at 7, 10008 at 8). Other categories start at slot 10, after
                    // every fixed one.
                    switch (Integer.parseInt(category.getCategory_id())) {
                        case 10003:
                            sparseEdu.put(1, category);
                            break;
                        case 10004:
                            sparseEdu.put(2, category);
                            break;
                        case 10002:
                            sparseEdu.put(3, category);
                            break;
                        case 10005:
                            sparseEdu.put(4, category);
                            break;
                        case 10006:
                            sparseEdu.put(5, category);
                            break;
                        case 10007:
                            sparseEdu.put(6, category);
                            break;
                        case 10008:
                            sparseEdu.put(8, category);
                            break;
                        case 10018:
                            sparseEdu.put(7, category);
                            break;
                        case 10022:
                            sparseEdu.put(9, category);
                            break;
                        default:
                            sparseEdu.put(10 + eduIndex, category);
                            eduIndex++;
                            break;
                    }
                } else if (category.getSubject().equals(categorySubjects.get(3))) {//pro
                    // Same scheme as edu: nine fixed ids in slots 1 to 9, and the rest from slot
                    // 10 in server order.
                    switch (Integer.parseInt(category.getCategory_id())) {
                        case 10017:
                            sparsePro.put(1, category);
                            break;
                        case 11936:
                            sparsePro.put(2, category);
                            break;
                        case 11926:
                            sparsePro.put(3, category);
                            break;
                        case 10023:
                            sparsePro.put(4, category);
                            break;
                        case 10020:
                            sparsePro.put(5, category);
                            break;
                        case 10024:
                            sparsePro.put(6, category);
                            break;
                        case 10027:
                            sparsePro.put(7, category);
                            break;
                        case 10019:
                            sparsePro.put(8, category);
                            break;
                        case 10031:
                            sparsePro.put(9, category);
                            break;
                        default:
                            sparsePro.put(10 + proIndex, category);
                            proIndex++;
                            break;
                    }
                }
            }

            // Copies each section out in ascending slot order; gaps left by fixed ids the server
            // did not send are simply skipped.
            for (int i = 0; i < sparseHot.size(); i++) {
                alHot.add(sparseHot.get(sparseHot.keyAt(i)));
            }
            for (int i = 0; i < sparseEdu.size(); i++) {
                alEdu.add(sparseEdu.get(sparseEdu.keyAt(i)));
            }
            for (int i = 0; i < sparsePro.size(); i++) {
                alPro.add(sparsePro.get(sparsePro.keyAt(i)));
            }
            for (int i = 0; i < sparseBout.size(); i++) {
                alBout.add(sparseBout.get(sparseBout.keyAt(i)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up and the click listener set before any request, because
        // obtainServerData and the handler touch these views.
        View view = inflater.inflate(R.layout.fragment_document_category,
                container, false);
        findViewById(view);
        setOnclickListener();

        netWorker = BookStoreApi.getInstance();

        // The application context is what prepareForUI passes to every adapter.
        mContext = getActivity().getApplicationContext();
        // Network type 0 shows the error panel without sending a request; the reload button can
        // then retry.
        if (CloudSettings.getNetworkType(mContext) == 0) {
            progress.setVisibility(View.INVISIBLE);
            svMainContent.setVisibility(View.INVISIBLE);
            llBaseNetStatus.setVisibility(View.VISIBLE);
        } else {
            obtainServerData();
        }

        return view;
    }

    private void setOnclickListener() {
        ivNetStatusReload.setOnClickListener(this);
    }

    /**
     * Only the reload icon registers this listener, so any click reruns the full request.
     */
    @Override
    public void onClick(View v) {
        obtainServerData();
    }

    /**
     * Implements DocinHomeActivity.SubcategorySkipListener by repeating the link check, which
     * returns early while categoryList is still null or empty.
     */
    @Override
    public void skipToDocumentSubcategory() {
        skip2SubCategory();
    }
}
