/*
 * Lets the user browse external storage and import chosen book files into the shelf. Scans run on
 * BackgroundExecutor through handleScanFolder, which fills fresh file and folder maps via
 * scanFolder and posts them as a ScanResult to mHandler. The message code decides how the list and
 * path bar are updated on the main thread. StandardArrayAdapter keeps the latest result as a
 * name-to-entry map plus a sorted name list, and onItemClick indexes into both. Selection lives in
 * each ScanEntry, with the total in selectedBooksCount, which insertBook uses when it writes the
 * selected entries through BookShelfService.
 */
package com.pelvetor.newshelf.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvetor.docinchelper.DocinCHelper;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import com.pelvetor.newshelf.data.BookMetaInfo;
import com.pelvetor.newshelf.data.BookShelfData;
import com.pelvetor.newshelf.sdcard.PinnedHeaderListView;

import app.account.BookShelfService;
import app.account.UserAccountManager;
import newshelf.callback.ShelfMessages;
import app.cloud.CloudSettings;
import download2.DownloadListener;
import app.files.BookFileFilter;
import app.filter.ExtensionFileFilter;
import app.filter.PinyinComparator;
import app.cover.BookSorter;
import app.statistics.AnalyticsEvents;
import app.storage.BookDao;
import task.BackgroundTask;
import app.util.StringUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import executor.BackgroundExecutor;

import util.AppContext;
import util.Logger2;

public class SDCardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Cutoff for AI-mode grouping. It is set once, on the first showModeAI call, to the time seven
	 * days earlier, and scanFolder compares each file's last-modified time against it.
	 */
	public Date weekDate;
	/**
	 * Bundles the two maps filled by one scan so they travel from the worker thread to mHandler as
	 * a single Message.obj.
	 */
	public class ScanResult {
		public Map<String, ScanEntry> fileMap;
		public Map<String, ScanEntry>  folderMap;
	}

	private PinnedHeaderListView listView;
	private SectionListAdapter sectionAdapter;

	private View mView;
	private LinearLayout mllCurrentPathHint;
	private TextView mTvModeAI,mTvModeNormal;
	/**
	 * handleScanFolder sets mCurrentMode before the worker starts, and scanFolder reads it on that
	 * worker to pick the filter and the grouping; the mode buttons rescan only when it differs.
	 */
	private static final int MODE_NORMAL = 1;
	private static final int MODE_AI = 2;
	private int mCurrentMode = MODE_NORMAL;
	
	public RelativeLayout mRlGoBack;
	public RelativeLayout mDialogRl;//扫描提示对话框
	public ImageView FolderThumb;//文件夹分类封面
	public LayoutInflater mInflater;
	private TextView mTvSdCurrentPath;//当前路径
	public StandardArrayAdapter arrayAdapter; 
	/**
	 * Directory currently listed; the navigation handlers update it before scanning, and the
	 * go-back logic and path bar derive from it.
	 */
	public String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();//当前根目录
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	public Button mBtnSelectAll;//全选
	public Button mBtnInverse;//反选
	public Button mBtnImport;//导入
	/**
	 * Kept equal to the number of entries whose selected flag is true: select-all recounts,
	 * inverse and item clicks move it by one, and both scanFolder and a finished import reset it
	 * to zero.
	 */
	public int selectedBooksCount = 0;//扫描到的当前文件夹下所选书的本数
	
	public RelativeLayout RlInputPd;
	public TextView TvInputing;

	/**
	 * A worker posts its result only if this is still true when its scan ends; stopScan clears it.
	 */
	public boolean whetherScan = true;//判断当前文件夹扫描完成没有
	public PopupWindow mBookTypeFilterPw;

	/**
	 * Set in onAttach, which runs before onCreateView, so the path-bar buttons built in
	 * initPathBar already see it.
	 */
	private int mDefaultSize;//适配
	public Handler mHandler;

	public ShelfMessages mCallBack;//回调
	
	/**
	 * One button per path segment, in order from the root; the last one names the current folder
	 * and is popped when going back.
	 */
	private ArrayList<Button> mBtnList;
	/**
	 * Text shown in the path bar, ending with a slash, e.g. /storage/emulated/0/.
	 */
	private String mCurrentPath;

	//checkBox
	public FrameLayout mScanFl;
	public CheckBox mEpubCb;
	public CheckBox mTxtCb;
	public CheckBox mXlsCb;
	public CheckBox mPdfCb;
	public CheckBox mUmdCb;
	public CheckBox mDocCb;
	public CheckBox mPptCb;
	public CheckBox mMobiCb;

	public Button mBtnStartToScan;//打钩的格式开始扫描
	/**
	 * Extensions checked in the scan layer, passed to ExtensionFileFilter for recursive normal
	 * scans; a box covering two formats adds or removes both, so checking xls adds xls and xlsx.
	 */
	public ArrayList<String> mScanTypeList;
	/**
	 * These codes are sent as Message.what and pick the branch in mHandler, so they differ only in
	 * how the view is updated after the scan.
	 */
	private final int SCAN_FOLDER_ON_CREAT_VIEW = 0;//创建SDCard的fragment时扫描 
	private final int START_TO_SCAN = 1;//开始扫描选中格式
	private final int SCAN_FOLDER_ON_ITEM_CLICK = 2;//列表项点击扫描
	private final int SCAN_FOLDER_OPEN_FOLDER = 3;//打开文件夹时 顶部路径加入该文件夹
	private final int SCAN_FOLDER_VIEW_BACK = 4;//文件夹返回
	private final int STOP_SCAN = 5;//关闭显示扫描按钮
	private final int START_TO_SCAN_AI = 11;//AI辅助扫描

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.layout_shelf_pull_sdcard, null);
		mInflater = inflater;
		mDialogRl = (RelativeLayout) mView.findViewById(R.id.rl_shelf_pull_sdcard_dialog);
		mllCurrentPathHint = (LinearLayout) mView.findViewById(R.id.ll_crrent_path_hint);
		mTvModeAI = (TextView) mView.findViewById(R.id.tv_mode_AI);
		mTvModeNormal = (TextView) mView.findViewById(R.id.tv_mode_normal);
		mTvModeAI.setOnClickListener(this);
		mTvModeNormal.setOnClickListener(this);
		// initScanLayer needs mView, and initHandler must run before handleScanFolder below
		// because the worker posts to mHandler.
		initScanLayer();
		initPathBar(mView);
		initHandler();
		FolderThumb = (ImageView) mView.findViewById(R.id.iv_shelf_pull_sdcard_folder_thumb);
		FolderThumb.setOnClickListener(this);//文件夹封面点击
		mRlGoBack = (RelativeLayout) mView.findViewById(R.id.rl_shelf_pull_sdcard_top_goback);
		mRlGoBack.setOnClickListener(this);//返回
		listView = (PinnedHeaderListView) mView.findViewById(R.id.lv_shelf_pull_sdcard_listview);
		listView.setOnItemClickListener(this);//书籍条目点击
		mBtnSelectAll = (Button) mView.findViewById(R.id.btn_shelf_pull_sdcard_select);
		mBtnSelectAll.setOnClickListener(this);//全选
		mBtnInverse = (Button) mView.findViewById(R.id.btn_shelf_pull_sdcard_inverse);
		mBtnInverse.setOnClickListener(this);//反选
		mBtnImport = (Button) mView.findViewById(R.id.btn_shelf_pull_sdcard_importbtn);
		mBtnImport.setOnClickListener(this);//导入

		RlInputPd = (RelativeLayout) mView.findViewById(R.id.rl_shelf_pull_inputing);
		TvInputing = (TextView) mView.findViewById(R.id.tv_shelf_pull_inputing);

		// Created before the first scan so the handler can fill it; the first result also wraps it
		// in SectionListAdapter.
		arrayAdapter = new StandardArrayAdapter();

		// The initial listing is non-recursive, so subfolders appear as entries.
		handleScanFolder(SCAN_FOLDER_ON_CREAT_VIEW, mRootPath, false);
		return mView;
	}


	/**
	 * On Android M and later the root is reset to external storage. Earlier versions restore the
	 * path that onDestroy saved under sdcardDefPath/defPath, but only if it still exists as a
	 * directory. A null callback leaves any existing one in place.
	 */
	public  void setSDCardFragmentCallBack(ShelfMessages c) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else {
			SharedPreferences sharedPre = AppContext.getContext().getSharedPreferences("sdcardDefPath",Activity.MODE_PRIVATE);
			String path = sharedPre.getString("defPath", Environment.getExternalStorageDirectory().getAbsolutePath());
			File file = new File(path);
			if (file.exists() && file.isDirectory()){
				mRootPath = path;
			}
			if (!checkPathAccessGrant(mRootPath)){
				mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
		}
		if (c != null)
			mCallBack = c;
	}

	// 目前所有路径都允许访问
	private boolean checkPathAccessGrant(String path) {
		return true;
	}


	// 路径导航
	private void initPathBar(View view) {
		mTvSdCurrentPath = (TextView) view.findViewById(R.id.tv_sdcard_cur_path);
		mBtnList = new ArrayList<>();
		String str = "";
		// An absolute path starts with a slash, so split yields an empty first element, which the
		// loop skips by starting at 1: /storage/emulated/0 gives buttons storage, emulated and 0,
		// and the text /storage/emulated/0/.
		String[] path = mRootPath.split("/");
		for (int i = 1; i < path.length; i++) {
			Button item = new Button(getActivity());
			item.setBackgroundResource(R.drawable.edit_bj_pressed);
			item.setTextSize(mDefaultSize);
			item.setTextColor(Color.parseColor("#FF616161"));
			item.setText(path[i]);
			item.setGravity(Gravity.CENTER);
			mBtnList.add(item);
			str = str + "/" + path[i];
		}
		mCurrentPath = str + "/";
		mTvSdCurrentPath.setText("存储卡: " + mCurrentPath);
	}

	//导航添加条目
	private void addPath(String filename) {
		// Pushes one segment after a folder is opened; the SCAN_FOLDER_ON_ITEM_CLICK branch passes
		// the last segment of the new mRootPath.
		Button item = new Button(getActivity());
		item.setBackgroundResource(R.drawable.edit_bj_pressed);
		item.setTextSize(mDefaultSize);
		item.setTextColor(Color.parseColor("#FF616161"));
		item.setText(filename);
		item.setGravity(Gravity.CENTER);
		mBtnList.add(item);
		mCurrentPath = mCurrentPath + filename + "/";
		mTvSdCurrentPath.setText("存储卡: " + mCurrentPath);
	}

	//显示 AI辅助 界面
	private void showModeAI() {
		// weekDate is fixed at the first switch to AI mode and is not refreshed on later switches.
		if (weekDate == null){
			Calendar calendar = Calendar.getInstance();    
			calendar.add(Calendar.DATE,-7);
			weekDate = calendar.getTime();    
		}
		mllCurrentPathHint.setVisibility(View.GONE);
		mTvModeAI.setTextColor(getResources().getColor(R.color.jex_blue_00a0e9));
		mTvModeNormal.setTextColor(getResources().getColor(R.color.jex_str_999999));
	}

	//显示 普通模式 界面
	private void showModeNormal() {
		mllCurrentPathHint.setVisibility(View.VISIBLE);
		mTvModeNormal.setTextColor(getResources().getColor(R.color.jex_blue_00a0e9));
		mTvModeAI.setTextColor(getResources().getColor(R.color.jex_str_999999));
	}

	/**
	 * 扫描SD卡
	 */
	private void handleScanFolder(final int flag,
			final String filepath1, final boolean whetherRecur) {
		// Shown here and hidden by whichever mHandler branch handles the posted result.
		mDialogRl.setVisibility(View.VISIBLE);
		// The mode is set on the calling thread before submission so that scanFolder sees it on
		// the worker.
		if (flag == START_TO_SCAN_AI){
			mCurrentMode = MODE_AI;
		}else {
			mCurrentMode = MODE_NORMAL;
		}
		// Fresh maps for every scan, so a result never mixes with an earlier listing.
		final Map<String, ScanEntry> filesMap = new HashMap<String, ScanEntry>();
		final Map<String, ScanEntry> folderMap = new HashMap<String, ScanEntry>();

		BackgroundExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				whetherScan = true;

				scanFolder(filepath1,filesMap,folderMap,whetherRecur);
				ScanResult sr = new ScanResult();
				sr.fileMap = filesMap;
				sr.folderMap = folderMap;

				// The result is dropped when stopScan cleared the flag after this run set it.
				if (whetherScan) {
					Message msg = new Message();
					msg.obj = sr;
					// The flag becomes Message.what, telling mHandler which view update to apply.
					msg.what = flag;
					mHandler.sendMessage(msg);
				}
			}
		});

	}
	
	/**
	 * 每次进入都执行的方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * 在退出前保存SD卡授权存储路径
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the last browsed folder only below Android M, matching setSDCardFragmentCallBack,
		// which reads it back only there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			SharedPreferences sharedPre = getActivity().getSharedPreferences("sdcardDefPath",Activity.MODE_PRIVATE);
			SharedPreferences.Editor editorMode = sharedPre.edit();
			editorMode.putString("defPath",mRootPath);
			editorMode.commit();
		}
	}

	/**
	 * 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem returns the entry's bare name, which is the key into aList, not a full path.
		ScanEntry entry = arrayAdapter.aList.get(arrayAdapter.getItem(position));
		File mfile = new File(entry.path);
		// Row views carry a SectionListAdapter.ViewHolder tag, so the check icon is changed in
		// place without notifying the adapter.
		SectionListAdapter.ViewHolder Itemholder = (SectionListAdapter.ViewHolder) view.getTag();
		if (mfile.isFile()) {
			// Imported files cannot be selected; clicking one hands its path to the callback
			// instead.
			if (!entry.imported) {
				if (entry.selected) {
					Itemholder.checkIcon.setImageResource(R.drawable.check_gray);
					entry.selected = false;
					selectedBooksCount--;
				} else {
					Itemholder.checkIcon.setImageResource(R.drawable.check_orange);
					entry.selected = true;
					selectedBooksCount++;
				}
			} else{
				mCallBack.showMessage(entry.path);
			}
		} else {
			// mRootPath is set first because the ON_ITEM_CLICK branch reads it to push the new
			// segment onto the path bar.
			mRootPath = entry.path;
			handleScanFolder(SCAN_FOLDER_ON_ITEM_CLICK, mRootPath, false);
		}
	}

	/**
	 * Toggles the format panel and restores the normal-mode look; this changes only the display,
	 * not mCurrentMode.
	 */
	public void showScanLayer() {
		if (mScanFl.getVisibility() == View.VISIBLE) {
			mScanFl.setVisibility(View.GONE);
		} else {
			mScanFl.setVisibility(View.VISIBLE);
		}
		showModeNormal();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ArrayList.remove drops one occurrence, which undoes the single add made when the box was
		// checked.
		if (mEpubCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("epub");
			} else {
				mScanTypeList.remove("epub");
			}
		} else if (mTxtCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("txt");
			} else {
				mScanTypeList.remove("txt");
			}
		} else if (mXlsCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("xls");
				mScanTypeList.add("xlsx");
			} else {
				mScanTypeList.remove("xls");
				mScanTypeList.remove("xlsx");
			}
		} else if (mPdfCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("pdf");
			} else {
				mScanTypeList.remove("pdf");
			}
		} else if (mUmdCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("umd");
			} else {
				mScanTypeList.remove("umd");
			}
		} else if (mDocCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("doc");
				mScanTypeList.add("docx");
			} else {
				mScanTypeList.remove("doc");
				mScanTypeList.remove("docx");
			}
		} else if (mPptCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("ppt");
				mScanTypeList.add("pptx");
			} else {
				mScanTypeList.remove("ppt");
				mScanTypeList.remove("pptx");
			}
		} else if (mMobiCb == buttonView) {
			if (isChecked) {
				mScanTypeList.add("mobi");
			} else {
				mScanTypeList.remove("mobi");
			}
		}
	}

	public void initScanLayer() {
		// Starts empty, so the start button reports an error until at least one format is checked.
		mScanTypeList = new ArrayList<String>();
		mScanFl = (FrameLayout) mView.findViewById(R.id.fl_red_tint);
		mEpubCb = (CheckBox) mView.findViewById(R.id.epub_cb);
		mEpubCb.setOnCheckedChangeListener(this);
		mTxtCb = (CheckBox) mView.findViewById(R.id.txt_cb);
		mTxtCb.setOnCheckedChangeListener(this);
		mXlsCb = (CheckBox) mView.findViewById(R.id.xls_cb);
		mXlsCb.setOnCheckedChangeListener(this);
		mPdfCb = (CheckBox) mView.findViewById(R.id.pdf_cb);
		mPdfCb.setOnCheckedChangeListener(this);
		mUmdCb = (CheckBox) mView.findViewById(R.id.umd_cb);
		mUmdCb.setOnCheckedChangeListener(this);
		mDocCb = (CheckBox) mView.findViewById(R.id.doc_cb);
		mDocCb.setOnCheckedChangeListener(this);
		mPptCb = (CheckBox) mView.findViewById(R.id.ppt_cb);
		mPptCb.setOnCheckedChangeListener(this);

		mMobiCb = (CheckBox) mView.findViewById(R.id.mobi_cb);
		mMobiCb.setOnCheckedChangeListener(this);
		mBtnStartToScan = (Button) mView.findViewById(R.id.btn_start_to_scan);
		mBtnStartToScan.setOnClickListener(this);
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		//全选
		if (mBtnSelectAll == v) {
			// Recounts from zero rather than adding, so entries that were already selected are not
			// counted twice; folders are skipped because they are not selectable.
			selectedBooksCount = 0;
			for (Map.Entry<String, ScanEntry> entry : arrayAdapter.aList.entrySet()) {
				if (!entry.getValue().imported && entry.getValue().selectable) {
					entry.getValue().selected = true;
					selectedBooksCount++;
				}
			}
			arrayAdapter.notifyDataSetChanged();
		} else if (mBtnInverse == v) {
			//反选
			for (Map.Entry<String, ScanEntry> entry : arrayAdapter.aList.entrySet()) {
				// Each toggle moves the count by one in the matching direction, which keeps it
				// equal to the selected total.
				if (!entry.getValue().imported && entry.getValue().selectable) {
					if (entry.getValue().selected) {
						selectedBooksCount--;
					} else {
						selectedBooksCount++;
					}
					entry.getValue().selected = (!entry.getValue().selected);
				}
			}
			arrayAdapter.notifyDataSetChanged();
		} else if (mBtnImport == v) {
			//导入选择的内容
			if (selectedBooksCount == 0) {
				mCallBack.getMessageBar().show("请选择要导入的文件！", "Button", R.drawable.btn_title_right_status_downloading, null);
				return;
			}
			// The import runs for the current user, or for -1 when no one is logged in.
			insertBook(getCurrentUserId());
			AnalyticsEvents.onEvent(AppContext.getContext(),"Y_Bookshelf_LeftMenu_SD_Import_Click", "书架左侧抽屉-SD卡中导入点击");
		} else if (mBtnStartToScan == v) {
			//对本地的内文件进行扫描
			if (mScanTypeList == null  || mScanTypeList.isEmpty()) {
				mCallBack.getMessageBar().show("请选择扫描文件格式！", "Button", R.drawable.btn_title_right_status_downloading, null);
				return;
			}
			handleScanFolder(START_TO_SCAN,mRootPath, true);
		} else if (mRlGoBack == v) {
			//回退上一层
			String parentDir = mRootPath.substring(0,
					mRootPath.lastIndexOf("/"));
			// parentDir drops the last segment: /storage/emulated/0 gives /storage/emulated, while
			// /storage gives an empty string, which the check below treats as the top and does not
			// scan.
			if (!checkPathAccessGrant(parentDir)){
				mCallBack.getMessageBar().show("不支持访问的文件路径", "Button", R.drawable.btn_title_right_status_downloading, null);
				return;
			}
			if (TextUtils.isEmpty(parentDir)) {
				mCallBack.getMessageBar().show("已到根目录", "Button", R.drawable.btn_title_right_status_downloading, null);
			} else {
				// mRootPath moves up before the scan; the SCAN_FOLDER_VIEW_BACK branch then pops
				// the last path-bar segment.
				mRootPath = parentDir;
				handleScanFolder(SCAN_FOLDER_VIEW_BACK, parentDir, false);
			}
		} else if (v == FolderThumb) {
			mCallBack.showLoadingMessage();//加载中
		} else if (v == mTvModeAI){//AI辅助
			// Repeated taps while already in AI mode start no new scan.
			if (mCurrentMode != MODE_AI){
				showModeAI();
				// AI mode scans CloudSettings.externalStorageDir recursively with BookFileFilter and
				// ignores the checked formats.
				handleScanFolder(START_TO_SCAN_AI,CloudSettings.externalStorageDir,true);
			}
		} else if (v == mTvModeNormal){//普通模式
			// Leaving AI mode drops any pending result and relists mRootPath non-recursively
			// through STOP_SCAN.
			if (mCurrentMode != MODE_NORMAL){
				showModeNormal();
				stopScan();
			}
		}
	}

	/**
	 * Returns -1 when no one is logged in and otherwise the account manager's userScore;
	 * scanFolder and insertBook pass it on to match shelf rows.
	 */
	private String getCurrentUserId() {
		UserAccountManager uam = new UserAccountManager(getActivity());
		String currentUserId = "-1";
		if (uam.isLoggedIn()) {
			currentUserId = uam.userScore;
		}
		return currentUserId;
	}

	private void insertBook(final String currentUserId) {
		new BackgroundTask<Object, String, Object>()
		{

			public ArrayList<String> importedPaths = null;

			@Override
			public Object doInBackground(Object... params) 
			{
				//批量新增到本地数据库里面
				ArrayList<BookMetaInfo> newBooks = new ArrayList<BookMetaInfo>();
				BookShelfService bss = new BookShelfService(AppContext.getContext());
				// Order values count down from the value returned by getPageHeight in steps of
				// 100, in aList's hash iteration order: a start of 1000 gives 900, 800 and 700 for
				// three books.
				float currDocOrder = bss.getPageHeight();

				// Works on the same map the list shows; each chosen entry is marked imported and
				// deselected here, so a repeat import skips it.
				Set<Map.Entry<String, ScanEntry>> set1 = arrayAdapter.aList.entrySet();
				importedPaths = new ArrayList<String>();

				for (Map.Entry<String, ScanEntry> pair: set1) {
					if (pair.getValue().selected) {
						BookMetaInfo newBook = new BookMetaInfo();
						currDocOrder -= 100.0f;
						newBook.update(pair.getValue().path, pair.getKey(), "1", "0", 0, currentUserId, "", currDocOrder, "0", "", 0l);
						newBook.setBookPath(pair.getValue().path);
						newBook.setExtensionFromName(pair.getValue().path);
						newBook.setImportFlag("1");
						newBook.setSyncFlag("0");
						newBook.setDownloadStateByCode(DownloadListener.DownloadStatus.DOWNLOAD_FINISH.getValue());
						newBook.setProgress(100);
						newBook.setUploadState(BookShelfData.UploadState.CLICK_TO_UPLOAD);
						newBook.setFileSize(new File(pair.getValue().path).length());
						newBook.setOrderDate(System.currentTimeMillis());
						newBook.setNew(true);
						newBooks.add(newBook);
						pair.getValue().imported = true;
						pair.getValue().selected = false;
						importedPaths.add(pair.getKey());
					}
				}
				// The returned value is cast to int and used as the last inserted id in the loop
				// below.
				int newBookOrder = (int) bss.insertBookInfos(newBooks);

				for (int i = 0; i < newBooks.size(); i++) {
					// insertBooks returns the row id of the last book; the rows are inserted in
					// turn, so the i-th of n new books has id newBookOrder - (n - 1 - i). For
					// example, n = 3 and a return of 50 give 48, 49 and 50.
					newBooks.get(i).setBookId(newBookOrder - (newBooks.size() - 1 - i));
					// Progress text counts against selectedBooksCount, e.g. 2 / 3 for the second
					// of three books.
					publishProgress(i+1 +" / "+selectedBooksCount);
					// Each book is put at the front of the list; afterwards the whole list is
					// copied, sorted by BookSorter and swapped in as a new list.
					DocinApplication.getInstance().mAllBookData.add(0, newBooks.get(i));
				}

				ArrayList<BookMetaInfo> sortedBooks = new ArrayList<BookMetaInfo>(DocinApplication.getInstance().mAllBookData);
				BookSorter.sortBooks(sortedBooks);
				DocinApplication.getInstance().mAllBookData = sortedBooks;

				// Posted with runOnUiThread so that the completion message is shown on the UI
				// thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCallBack.getMessageBar().show("导入书房完成", "Button", R.drawable.btn_title_right_status_downloading, null);
					}
				});

				return null;
			}

			@Override
			public void onPreExecute() {
				if (RlInputPd != null) {
					RlInputPd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onProgressUpdate(String... values) 
			{
				TvInputing.setText("当前:"+values[0]);
				Logger2.e("当前:"+values[0]);
			}

			@Override
			public void onPostExecute(Object result) 
			{
				// The callback receives the import count before it is reset to zero below, and the
				// adapter refresh redraws the rows that are now marked imported.
				RlInputPd.setVisibility(View.GONE);
				//每次导入等完成的操作 使用callback 对相关列表进行通知操作 刷新数据
				mCallBack.showErrorCode(selectedBooksCount);

				arrayAdapter.notifyDataSetChanged();
				selectedBooksCount = 0;
			}
		}.execute(0);

	}

	/**
	 * 处理扫描文件夹核心类
	 */
	public void scanFolder(String path, Map<String, ScanEntry> filesMap,
			Map<String, ScanEntry> folderMap, boolean whetherRecur) {
		// Reset on every call, including each recursive one, because a new listing replaces all
		// selections.
		selectedBooksCount = 0;
		File root = new File(path);
		File[] files;
		// A recursive scan uses BookFileFilter in AI mode and only the checked extensions in
		// normal mode, and a single-folder listing uses BookFileFilter; the filter also decides
		// whether subfolders are returned.
		if (whetherRecur){
			if(mCurrentMode == MODE_AI){
				files = root.listFiles(BookFileFilter.getInstance());
			}else{
				files = root.listFiles(new ExtensionFileFilter(mScanTypeList));
			}
		}else {
			files = root.listFiles(BookFileFilter.getInstance());
		}
		// listFiles returns null when the path is not a readable directory, and nothing is added
		// then.
		if (files == null) {
			return;
		}
		String userId = getCurrentUserId();
		DocinCHelper ch = new DocinCHelper();
		for (int i = 0; i < files.length; i++) {
			File curr = files[i];//遍历所有包括文件，文件夹
			if (!curr.isDirectory()) {
				ScanEntry entry = new ScanEntry(curr.getAbsolutePath());
				entry.lastModified = curr.lastModified();
				if (mCurrentMode == MODE_AI){//AI模式
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(curr.lastModified());
					// Files modified before weekDate go to the group for older than a week, and
					// the rest go to the group for within the week.
					if (cal.getTime().before(weekDate)){
						entry.group = "一周以外";
					}else {
						entry.group = "一周以内";
					}
				}else {
					// Normal mode groups each file under the upper-cased pinyin index of its name.
					entry.group = ch.pinyinIndex(curr.getName()).toUpperCase();
				}
				entry.selectable = true;
				entry.selected = false;
				// The extension is the text after the last dot: a.tar.gz gives gz, and a name
				// without a dot gives the whole name because lastIndexOf returns -1.
				entry.extension = curr.getName().substring(
						curr.getName().lastIndexOf(".") + 1,
						curr.getName().length());
				entry.sizeText = StringUtils2.formatFileSize(
						curr.length(), true);
				//获取到当前用户的书和文件夹，和书架上已添加的对比
				if (BookDao.getInstance().isPathNotExists(curr.getAbsolutePath(), userId)) {//书架上没有
					entry.imported = false;
				} else {
					entry.imported = true;
				}
				// Keyed by bare file name, so in a recursive scan a later file with the same name
				// in another folder replaces the earlier one.
				filesMap.put(curr.getName(), entry);
			} else {//文件夹
				// A listing records subfolders as non-selectable entries, while a recursive scan
				// descends into them instead, so its folderMap stays empty and only files are
				// shown.
				if (!whetherRecur) {
					ScanEntry entry = new ScanEntry(curr.getAbsolutePath());
					entry.group = "文件夹";
					entry.selected = false;
					entry.selectable = false;
					folderMap.put(curr.getName(), entry);
				} else {
					scanFolder(curr.getAbsolutePath(), filesMap, folderMap, true);
				}
			}
		}
	}

	/**
	 * One listed file or folder. The constructor defaults leave it unselectable, unselected and
	 * not imported, and scanFolder fills in the rest.
	 */
	public class ScanEntry {
		public String group;
		public String path;

		public long lastModified;

		public boolean selectable;
		public boolean selected;
		public String sizeText;
		public String extension;
		public boolean imported;

		public ScanEntry(String path){
			this.group = "";
			this.selectable = false;
			this.selected = false;
			this.sizeText = "";
			this.extension = "";
			this.imported = false;
			this.path = path;
		}

	}

	/**
	 * Supplies the ordered names and the entries; the rows on screen come from the
	 * SectionListAdapter that mHandler builds over it.
	 */
	public class StandardArrayAdapter extends BaseAdapter {

		public Map<String, ScanEntry> aList;
		public ArrayList<String> orderList;

		private String[] orderFolder;
		private String[] orderFile;

		public void setData(Map<String, ScanEntry> filesMap,
				Map<String, ScanEntry> folderMap) {

			// Both collections are rebuilt on each call, so entries from the previous listing are
			// dropped.
			orderList = new ArrayList<String>();
			aList = new HashMap<String, ScanEntry>();

			if (filesMap != null) {
				if (filesMap.isEmpty()) {
					orderFile = new String[0];
				} else {
					//根据每个条目的名称进行排序
					Set<String> keySet = filesMap.keySet();
					orderFile = new String[keySet.size()];
					keySet.toArray(orderFile);
					Arrays.sort(orderFile, new PinyinComparator());
				}
			}

			if (folderMap != null) {
				if (folderMap.isEmpty()) {
					orderFolder = new String[0];
				} else {
					Set<String> keySet = folderMap.keySet();
					orderFolder = new String[keySet.size()];
					keySet.toArray(orderFolder);
					Arrays.sort(orderFolder, new PinyinComparator());
				}
			}

			//SD卡只考虑排序方式为拼音排序的情况
			//文件夹置前
			if (orderFolder.length != 0) {
				for (int i = 0; i < orderFolder.length; i++) {
					orderList.add(orderFolder[i]);
				}
			}

			if (orderFile.length != 0) {
				for (int i = 0; i < orderFile.length; i++) {
					orderList.add(orderFile[i]);
				}
			}

			// Files are merged last, so a name present in both maps resolves to the file entry.
			aList.putAll(folderMap);
			aList.putAll(filesMap);

		}

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public String getItem(int arg0) {
			return orderList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			return null;
		}
	}

	/**
	 * 对界面进行刷新 扫描后的更新动作  放入到主线程
	 */
	@SuppressLint("HandlerLeak")
	private  void initHandler() {
		// Bound to the thread that calls initHandler, which is the main thread in onCreateView, so
		// handleMessage runs there and may touch views.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Map<String, ScanEntry> filesMap = null;
				Map<String, ScanEntry> folderMap = null;
				Object o = msg.obj;
				if(o != null){
					filesMap =  ((ScanResult)o).fileMap;
					folderMap =  ((ScanResult)o).folderMap;
				}
				switch (msg.what) {
				case START_TO_SCAN_AI:
				case START_TO_SCAN:
					arrayAdapter.setData(filesMap, folderMap);
					arrayAdapter.notifyDataSetChanged();
					mScanFl.setVisibility(View.GONE);
					mDialogRl.setVisibility(View.GONE);
					break;
				// Only the first result attaches SectionListAdapter, the scroll listener and the
				// pinned header; the later branches just notify the existing adapter.
				case SCAN_FOLDER_ON_CREAT_VIEW:
					arrayAdapter.setData(filesMap, folderMap);
					sectionAdapter = new SectionListAdapter(mInflater, arrayAdapter);
					listView.setAdapter(sectionAdapter);
					listView.setOnScrollListener(sectionAdapter);
					listView.setPinnedHeaderView(mInflater.inflate(R.layout.ns_item_shelf_sdcard_header, listView, false));
					mDialogRl.setVisibility(View.GONE);
					break;
				case SCAN_FOLDER_ON_ITEM_CLICK://列表条目点击扫描
					arrayAdapter.setData(filesMap, folderMap);
					arrayAdapter.notifyDataSetChanged();
					// Jumps to the top of the newly opened folder.
					listView.setSelection(0);
					String[] path = mRootPath.split("/");
					addPath(path[path.length - 1]);

					mDialogRl.setVisibility(View.GONE);
					break;
				case SCAN_FOLDER_VIEW_BACK://回退
					arrayAdapter.setData(filesMap, folderMap);
					arrayAdapter.notifyDataSetChanged();

					// Pops the last path-bar segment: with /storage/emulated/0/Books/ and a last
					// button reading Books, cutting at the last index of Books leaves
					// /storage/emulated/0/.
					int i = mBtnList.size() - 1;
					String fileNmae = mBtnList.get(i).getText().toString();
					mCurrentPath = mCurrentPath.substring(0, mCurrentPath.lastIndexOf(fileNmae));
					mTvSdCurrentPath.setText("存储卡: " + mCurrentPath);

					mBtnList.remove(i);

					mDialogRl.setVisibility(View.GONE);
					break;
				case STOP_SCAN:
					arrayAdapter.setData(filesMap, folderMap);
					arrayAdapter.notifyDataSetChanged();
					mScanFl.setVisibility(View.GONE);
					mDialogRl.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Clears whetherScan so an in-flight result is dropped, hides both overlays and relists
	 * mRootPath non-recursively; the new run sets the flag true again.
	 */
	public void stopScan() {
		whetherScan = false;
		mDialogRl.setVisibility(View.GONE);
		mScanFl.setVisibility(View.GONE);
		handleScanFolder(STOP_SCAN,mRootPath, false);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Converts 6 sp to pixels for the path-bar text size; with a scaled density of 2 this
		// gives 12.
		int one = TypedValue.COMPLEX_UNIT_SP;
		float value = 3 * 2;
		mDefaultSize = (int) TypedValue.applyDimension(one, value, getResources().getDisplayMetrics());
	}

}
