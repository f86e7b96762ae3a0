/*
 * Bookshelf screen that lists the books and documents stored in the current folder, either as a
 * cover grid or as a list inside a ViewFlipper, and lets the user open, select, delete, move, and
 * pause or resume downloads of them. Data comes from ShelvesFileInfoList queries (everything,
 * books only or documents only, chosen by the bottom tab flags). The result goes to two adapters,
 * ImageAdapter for the grid and MyAdapter for the list, which are normally given the same backing
 * list along with parallel int selection arrays. Download updates arrive through a registered
 * BroadcastReceiver that re-queries the lists, resizes the selection arrays and refreshes both
 * adapters. Adapters are attached later on the main thread by a Handler message, and a second
 * message then restores the scroll position saved in onPause. Opening a file routes by extension
 * to the in-app reader through a broadcast, to the PDF activity, or to an outside viewer.
 */
package com.pelvetor.reader.shelves;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvetor.android.fbreader.FBReader;
import com.pelvetor.android.fbreader.tree.ZLAndroidTree;
import com.pelvetor.catalog.CatalogActivity;
import com.pelvetor.catalog.CatalogBookInfoActivity;
import com.pelvetor.catalog.CatalogWebviewActivity;
import com.pelvetor.catalog.FinalActivity;
import com.pelvetor.catalog.PirateCommentListViewActivity;
import com.pelvetor.fbreader.library.Bookmark;
import com.pelvetor.fbreader.tree.FBTree;
import com.pelvetor.pdfreader.MMPDFReaderActivity;
import com.pelvetor.reader.BooksSqlite;
import com.pelvetor.reader.CacheURLSqlite;
import com.pelvetor.reader.CollectBook;
import com.pelvetor.reader.DocinFetchbookActivity;
import com.pelvetor.reader.DocinLibraryActivity;
import com.pelvetor.reader.FolderManagerActivity;
import com.pelvetor.reader.MoreMenuActivity;
import com.pelvetor.reader.SplashActivity;
import com.pelvetor.service.BookDownloaderServiceConnection;
import com.pelvetor.service.TestService;
import com.pelvetor.util.DocinCon;
import com.pelvetor.util.MM;
import com.pelvetor.zlibrary.core.resources.ZLResource;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import util.AppContext;

/**
 * Passes itself to both adapters through setDeleteListener, serves as the OnGestureListener of
 * mGestureDetector, and is handed to the grid as its scroll listener. Grid mode and list mode are
 * told apart by layout_flag, which is compared against the literals 1 (grid, the same value as
 * FINISH_IN_SHELVE and TAG_NORMAL_MODE) and -1 (list, the same value as FINISH_IN_LIST). Most
 * handlers below use it to choose between selectItem with imgAdapter and selectListItem with
 * myAdapter.
 */
public class DocinShelvesActivity extends Activity implements
		DeleteListener, GestureDetector.OnGestureListener,
		Thread.UncaughtExceptionHandler, myGridView.ScrollViewScrollListener{

	/**
	 * Filter codes passed as the second argument of the ShelvesFileInfoList constructor: 0 lists
	 * everything in the folder, 2 only books and 3 only documents. Some calls pass the literals 0
	 * and 2 directly instead of these names.
	 */
	private static int BOOKS_DOCUMENT = 0;
	private static int BOOKS_ONLY = 2;
	private static int DOCUMENT_ONLY = 3;
	
	static final int FINISH_IN_LIST = -1;
	static final int FINISH_IN_SHELVE = 1;
	
	static final int TAG_NORMAL_MODE = 1;
	static final int TAG_FILTER_MODE = 2;
	
	/**
	 * Code of the screen that the fetch button reopens. The back2Shelves broadcast sets it and
	 * jumpToSecond reads it; the default 0 maps to CatalogActivity.
	 */
	int openActivity = 0;
	/**
	 * Shared by the four slide animations: the acceleration factor of their AccelerateInterpolator
	 * and their length in milliseconds.
	 */
	static float acc = 1.0f;
	static int duration = 700;
	/**
	 * Static, so it outlives a recreated activity. Once the splash-provided list has been used,
	 * generateShelvesData queries the database on every later call.
	 */
	public static int count = 0;
	/**
	 * Set by openFileOtherSoftware after a document is handed to another app. onResume reloads the
	 * shelf when it is true and then clears it.
	 */
	public static boolean hasBooksMoveToShelf = false;
	
	static int K = 0;
	static String[] pathsss = {"/mnt/sdcard/docin/bookreader/少年闪电侠.txt", "/mnt/sdcard/docin/bookreader/陈二狗的妖孽人生.txt"};
	static int TIMES = 0;
	
	/**
	 * Placeholder and background covers, each scaled to 80x110 in onCreate. Each onCreate replaces
	 * them, and as public statics they can be reached from other classes.
	 */
	public static Bitmap mShadow;
	public static Bitmap mDefaultBook;
	public static Bitmap mHelpBook;
	
	/**
	 * Values of openActivity that jumpToSecond maps to target screens. The value 6 has no name
	 * here and is matched as a literal for DocinFetchbookActivity.
	 */
	public static final int FromCatalogActivity = 0; 
	public static final int FromCatalogBookInfoActivity = 1; 
	public static final int FromCatalogWebViewActivity = 2;
	public static final int FromDocinRecommend = 3; 
	public static final int FromDocinCategory = 4; 
	public static final int FromDocinSearchy = 5;
	public static final int FromFinalActivity = 7; 
	public static final int FromPirateCommentListViewActivity = 8;  
	
	/**
	 * Used as the SNRaction extra on reader broadcasts and as the intent action of PDF reader
	 * intents. The zip-entry popup uses the same text as a literal.
	 */
	public static final String OPEN_FROM_SHELVES = "OPEN_FROM_SHELVES";
	myGridView gridView;
	ListView listView;
	/**
	 * Latest query results for the three filters. Each is rebuilt from the database after deletes
	 * and downloads, and the adapters are pointed at the one that matches the active tab.
	 */
	ShelvesFileInfoList myFileList;
	ShelvesFileInfoList myFileList_books;
	ShelvesFileInfoList myFileList_document;
	ImageAdapter imgAdapter = null;
	/**
	 * Grid selection state, one int per imgAdapter item: 1 means selected, 0 means not. Handlers
	 * index it by item position, so it is re-created with imgAdapter.getCount() whenever the
	 * grid's list changes.
	 */
	int[] selectItem = null;
	CacheBitmap mExecutor = null;
	/**
	 * List selection state with the same 0/1 meaning, sized from myAdapter.getCount() and
	 * re-created whenever the list's contents change.
	 */
	int[] selectListItem = null;
	MyAdapter myAdapter = null;
	/**
	 * 1 while the grid is shown and -1 while the list is shown. Only the list toggle button's
	 * touch listener flips it.
	 */
	int layout_flag = TAG_NORMAL_MODE;
	BookDownloaderServiceConnection ServiceConnection = null;
	public HashMap<String, String> urlContainerHashMap = new HashMap<String, String>();
	final ArrayList<String> urlArrayList = new ArrayList<String>();
	/**
	 * Tab state of the bottom bar, read inverted: false marks the active tab. The delete handlers,
	 * generateShelvesData and the download receiver test books_button_status_flag and
	 * document_button_status_flag to decide which list the adapters show. Each tab handler runs
	 * only while its own flag is true, so pressing the tab that is already active does nothing.
	 */
	private boolean all_button_status_flag = true;
	private boolean reading_button_status_flag = true;
	private boolean books_button_status_flag = true;
	private boolean document_button_status_flag = true;
	private boolean moreinfo_button_status_flag = true;
	public ArrayList<ShelvesFileInfo> reading_bsList = new ArrayList<ShelvesFileInfo>();
	Window myWindow = null;
	private Context mContext;
	
	/**
	 * Outer scroll container around the grid. Its vertical offset is saved in onPause and restored
	 * by scrollHandler.
	 */
	ScrollView mScrollView;

	public int folder_number = 0;
	/**
	 * Counts the files of DocinCon.CURRENT_FOLDER through BooksSqlite. Each call opens its own
	 * database helper and closes it before returning; the result feeds the "name(count)" label of
	 * myShelvesButton.
	 */
	public int getFolderNumber()
	{
		int number = 0;
		int tag = DocinCon.CURRENT_FOLDER;
		BooksSqlite bSqlite = new BooksSqlite(this);
    	number = bSqlite.getFile_FolderCursor(tag);
    	bSqlite.closeDataBase();
    	return number;
	}
	
	/**
	 * For the back key this returns false without calling super, so Activity's default onKeyDown
	 * handling is skipped for that key only. Every other key falls through to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  switch(keyCode)
	  {
	     case KeyEvent.KEYCODE_BACK:
	    	 return false ;
	  }
	  return super.onKeyDown(keyCode, event) ;
	}   
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DocinCon.startTime("====onCreate===");
		// Must exist before any delete handler runs, because deleting clears cached bitmaps by
		// file id through it.
		mExecutor = new CacheBitmap();
		if (DocinCon.catchExceptionFlag){
			MobclickAgent.onError(this);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mainshelves);	
		
		mContext = this;
		// Anchor view used by showPopupWindow to centre the zip/rar popup.
		mainView = findViewById(R.id.main_shelves_linearlayout);
		MM.mContext4All = getApplicationContext();
		
		myWindow = getWindow();
		listBookButton = (Button) findViewById(R.id.listbook);
		editButton = (Button) findViewById(R.id.editButton);
		finishButton = (Button) findViewById(R.id.finishButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		allselectButton = (Button) findViewById(R.id.allselectButton);
		fetchBookButton = (Button) findViewById(R.id.fetchbookButton);
		moveButton = (Button) findViewById(R.id.moveButton);
		myShelvesButton = (Button) findViewById(R.id.myshelves);
		// Edit-mode buttons start hidden. From here on, editButton's visibility serves as the test
		// for normal mode (visible) versus edit mode (gone).
		finishButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		allselectButton.setVisibility(View.GONE);
		moveButton.setVisibility(View.GONE);
		
		gridView = (myGridView) findViewById(R.id.myGrid);
		gridView.setOnItemClickListener(new ItemClickListener());
		
		mScrollView = (ScrollView) findViewById(R.id.mScrollView);
		// While DocinCon.DragMode is on, every touch on the scroll view is forwarded to the grid
		// and consumed, so the scroll view itself does not scroll. Otherwise it handles touches
		// normally.
		mScrollView.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (DocinCon.DragMode) {
							gridView.onTouchFromScrollView(event);
							return true;
						} else {
							return false;
						}
					}
				});
		gridView.setScrollViewScroll(this, mScrollView);
		
		
		// Three actions reach broadIntent: download updates from TestService, an action that
		// finishes the screen and exits the process, and back2Shelves, which records which screen
		// to reopen. The receiver is unregistered in onDestroy.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TestService.DOCIN_ACTION_DOWN);
		intentFilter.addAction("fucku");
		intentFilter.addAction("back2Shelves");
		// Not exported: these app-internal actions cannot be sent by other apps.
		AppContext.registerNotExported(this, broadIntent, intentFilter);
		
		all_book_Button = (Button) findViewById(R.id.all_all_book);
		reading_book_Button = (Button) findViewById(R.id.reading_book);
		books_book_Button = (Button) findViewById(R.id.epub_book);
		document_book_Button = (Button) findViewById(R.id.txt_book);
		more_info_Button = (Button) findViewById(R.id.more_info);
		
	    // Each button gets its own listener instance. They hold no state, and
	    // DocinShelves_Bottom_Listener decides what to do by switching on the clicked view's id.
	    all_book_Button.setOnClickListener(new DocinShelves_Bottom_Listener());
	    reading_book_Button.setOnClickListener(new DocinShelves_Bottom_Listener());
	    books_book_Button.setOnClickListener(new DocinShelves_Bottom_Listener());
	    document_book_Button.setOnClickListener(new DocinShelves_Bottom_Listener());
	    more_info_Button.setOnClickListener(new DocinShelves_Bottom_Listener());
	    
	    mTitleContainer = (ViewGroup) findViewById(R.id.titleContainer);
	    mTitleContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	    mTitleContainer.setDrawingCacheEnabled(true);
	    bgView = findViewById(R.id.bg);
	    // The label is the folder name followed by the file count in brackets, e.g. a count of 12
	    // shows as name(12).
	    folder_number = getFolderNumber();
	    myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + folder_number + ")");
	    
	    mListView = (ListView) findViewById(R.id.my_list);
		// Only a first value. generateShelvesData, called at the end of onCreate, decides which
		// list is actually shown.
		myFileList = SplashActivity.getFileInfoList();
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// The single-argument constructor binds this activity as the gesture listener. onDown is
		// the only callback that acts; the others return false or do nothing.
		mGestureDetector = new GestureDetector(this);		
		mFlipper.setOnTouchListener(new MyOnTouchListener());
		
		// Index of the shown flipper child as tracked by switchLayoutStateTo, starting at the
		// first child.
		mCurrentLayoutState = 0;
			
		mFlipper.setLongClickable(true);
		// Kept so the list toggle button can forward its own ACTION_DOWN to the gesture detector.
		myListener = new MyOnTouchListener();

		// Collects each bookmarked book id once, in first-seen order; e.g. bookmarks for books 7,
		// 3, 7 give [7, 3]. The list is passed to ImageAdapter's constructor in
		// generateShelvesData.
		allBooksBookmarks = Bookmark.bookmarks();
		for (int i = 0; i < allBooksBookmarks.size(); i++) {
			if (!containBookmarksBooksList.contains(allBooksBookmarks.get(i).getBookId())) {
				containBookmarksBooksList.add(allBooksBookmarks.get(i).getBookId());
			}
		}
		
		mShadow = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.docinshelves_unknown_cover_backgroud)).getBitmap(), 80, 110,
				true);
		mDefaultBook = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.docinshelves_unknown_cover)).getBitmap(), 80, 110,
				true);
		mHelpBook = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.cover_splash)).getBitmap(), 80, 110,
				true);
	    
		// Returning false leaves the ListView's own touch and click handling in place.
		mListView.setOnTouchListener(new View.OnTouchListener(){			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
   
		// List-mode row tap. A downloading row asks whether to cancel the download, a finished row
		// opens in normal mode, and in edit mode the tap toggles the row's selection mark.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            //处理点击事件  
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {
            	// Positions index myAdapter's current list, so selectListItem must have been sized
            	// from that same list.
            	ShelvesFileInfo clickFileInfo = 	myAdapter.getBList().get(position);
        		final String urlString = clickFileInfo.getURL();
        		final String secondString = clickFileInfo.getFileName();
            	// A non-empty URL marks an entry that is still being downloaded. Tapping such an
            	// entry asks to cancel instead of opening it.
            	if (!"".equals(urlString))
            	{
				final String idString = DocinCon.getOnlyTagString(secondString);
				new AlertDialog.Builder(DocinShelvesActivity.this)
						.setMessage("确定取消下载此书?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										MobclickAgent.onEvent(DocinShelvesActivity.this, "Event_Download", "Cancel");
										// Removes the URL from both of the service's tables before
										// the lists are re-queried below.
										ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
										ServiceConnection.insertOrDeleteUrl(urlString, "", "", "delete");
										ServiceConnection.insertOrDeleteUrl4Docin(urlString, "default_img", "", "", "delete");
										// Re-queries all three lists but shows the unfiltered one
										// whatever tab is active. Both selection arrays are
										// re-created at the new sizes.
										myFileList = new ShelvesFileInfoList(
												DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
										
										myFileList_books = new ShelvesFileInfoList(
												DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);

										myFileList_document = new ShelvesFileInfoList(
												DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
										imgAdapter.setBList(myFileList.bsList);
										imgAdapter.setFlag(false);
										selectItem = new int[imgAdapter
												.getCount()];
										imgAdapter.setSelectItem(selectItem);
										imgAdapter.notifyDataSetChanged();
										myAdapter.setBList(myFileList.bsList);
										myAdapter.setFlag(false);
										myAdapter.setUnSelect(true);
										selectListItem = new int[myAdapter.getCount()];
										myAdapter.setListSelectItem(selectListItem);
										myAdapter.notifyDataSetChanged();
										// Stopping the transfer runs on a new thread so the dialog
										// callback returns at once. Mode 0 is passed here, while
										// pause taps pass 1.
										new Thread( new Runnable(){
											public void run() {
												ServiceConnection.stopDownload(urlString, 0, idString);
											}
										}).start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).create().show();
            	}
            	else
            	{
            		// editButton visible means normal mode, so the file at path plus "/" plus file
            		// name is opened. Otherwise the row's delete mark is toggled.
            		if (editButton.getVisibility() == View.VISIBLE) {
                		
            			String filePath = clickFileInfo.getPath() + "/" + clickFileInfo.getFileName();
            			File file = new File(filePath);
            			openBooks(clickFileInfo, file);
            		} else {
            			if (view.findViewById(R.id.delete).getVisibility() == View.VISIBLE) {
            				view.findViewById(R.id.delete).setVisibility(View.GONE);
            				selectListItem[position] = 0;
            				
            				// ANDs every entry of selectListItem, downloading rows included, so
            				// the result is 1 only when all entries are 1; e.g. {1,1,0} gives 0.
            				// The label then shows 不选 when everything is selected and 全选
            				// otherwise.
            				int tempFlag = 1;
            				for(int i = 0; i < selectListItem.length; i++){
            					tempFlag &= selectListItem[i];
            				}
            				if(tempFlag == 1){
            					allselectButton.setText("不选");
            				} else {
            					allselectButton.setText("全选");
            				}
            			} else {
            				view.findViewById(R.id.delete).setVisibility(View.VISIBLE);
            				selectListItem[position] = 1;
            				
            				int tempFlag = 1;
            				for(int i = 0; i < selectListItem.length; i++){
            					tempFlag &= selectListItem[i];
            				}
            				if(tempFlag == 0){
            					allselectButton.setText("全选");
            				} else {
            					allselectButton.setText("不选");
            				}
            			}
            		}
            	}
            }
        }
		);
		
		// Moves the selected entries to another folder through FolderManagerActivity. The grid and
		// list branches differ only in the selection array and adapter they read.
		moveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counts the selected items first, so an empty selection only shows a toast.
				if (layout_flag == 1) {
					String all_file_id = "";
					int count = 0;

					for (int k = 0; k < selectItem.length; k++) {
						if (selectItem[k] == 1) {
							count++;
						}
					}
					if (count > 0) {

						// Builds the id string with a trailing separator: ids 4 and 9 give "4|9|".
						// FolderManagerActivity receives it in the moveTag bundle with acess_kind
						// 1, and its result comes back to onActivityResult as request 2.
						for (int j = 0; j < selectItem.length; j++) {							
							if (selectItem[j] == 1) {
								ShelvesFileInfo moveFile = imgAdapter
										.getBsList().get(j);
								long file_id = moveFile.getId();
								all_file_id = all_file_id + file_id + "|";
							}
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("acess_kind", 1);
						bundle.putString("all_books_ids", all_file_id);
						intent.putExtra("moveTag", bundle);
						intent.setClass(getApplicationContext(),
								FolderManagerActivity.class);
						startActivityForResult(intent, 2);
					} else {
						Toast.makeText(DocinShelvesActivity.this, "没有选择图书.",
								Toast.LENGTH_LONG).show();
					}
				}
				if (layout_flag == -1) {
					int count = 0;
					for (int k = 0; k < selectListItem.length; k++) {
						if (selectListItem[k] == 1) {
							count++;
						}
					}

					if (count > 0) {
						String all_file_id = "";
						for (int j = 0; j < selectListItem.length; j++) {
							if (selectListItem[j] == 1) {
								ShelvesFileInfo moveFile = myAdapter.getBList().get(j);
								long file_id = moveFile.getId();								
								all_file_id = all_file_id + file_id + "|";
							}
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("acess_kind", 1);
						bundle.putString("all_books_ids", all_file_id);
						intent.putExtra("moveTag", bundle);
						intent.setClass(getApplicationContext(),
								FolderManagerActivity.class);
						startActivityForResult(intent, 2);
					} else {
						Toast.makeText(DocinShelvesActivity.this, "没有选择图书.",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// Enters edit mode. It swaps the top bar to the edit buttons, hides the background view,
		// turns on long-click move in DocinCon and clears the current layout's selection. The
		// selection arrays keep their length; only their values are zeroed.
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				allselectButton.setText("全选");
				finishButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				allselectButton.setVisibility(View.VISIBLE);
				moveButton.setVisibility(View.VISIBLE);
				
				
				bgView.setVisibility(View.GONE);
				
				listBookButton.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
				fetchBookButton.setVisibility(View.GONE);
				myShelvesButton.setVisibility(View.GONE);
				DocinCon.setLongClickMove(true);
				if (layout_flag == 1) {
					for (int i = 0; i < selectItem.length; i++) {
						selectItem[i] = 0;
					}
					imgAdapter.setSelectItem(selectItem);
					imgAdapter.notifyDataSetChanged();
				}
				if (layout_flag == -1) {					
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}
					
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(false);
					myAdapter.setListSelectItem(selectListItem);
					myAdapter.notifyDataSetChanged();
				}
			}
		});
		// Opens the folder manager in browse mode (acess_kind 0, empty id string). The chosen
		// folder comes back to onActivityResult as request 1.
		myShelvesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("acess_kind", 0);
				bundle.putString("all_books_ids", "");
				intent.putExtra("moveTag", bundle);
				intent.setClass(getApplicationContext(),
						FolderManagerActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		fetchBookButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							// Ignores taps within 500 ms of onResume and every tap after the first
							// since then. onResume resets isFetchClick, so there is at most one
							// jump per resume.
							if ((!isFetchClick) 
									&& ((System.currentTimeMillis() - resumeTime) > 500)) {
								jumpToSecond();
								isFetchClick = true;
							}
					}
				});
		
		
		// Leaves edit mode. It restores the normal top bar and background, turns off long-click
		// move, clears the current layout's selection and refreshes the folder count label.
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				allselectButton.setVisibility(View.GONE);
				moveButton.setVisibility(View.GONE);
				
				listBookButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				fetchBookButton.setVisibility(View.VISIBLE);
				myShelvesButton.setVisibility(View.VISIBLE);
				bgView.setVisibility(View.VISIBLE);
				myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + folder_number + ")");
				DocinCon.setLongClickMove(false);
				if (layout_flag == 1) {
					listBookButton.setVisibility(View.VISIBLE);
					imgAdapter.setFlag(false);
					imgAdapter.notifyDataSetChanged();
					
					for (int i = 0; i < selectItem.length; i++) {
						selectItem[i] = 0;
					}
				}
				if (layout_flag == -1) {
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(true);
					myAdapter.notifyDataSetChanged();
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}

					View view = LayoutInflater.from(DocinShelvesActivity.this)
							.inflate(R.layout.vlist, null);
					view.findViewById(R.id.unselected).setVisibility(View.GONE);
				}
				// Re-reads the count, since deletes or moves made in edit mode may have changed
				// it.
				int number2 = getFolderNumber();
				folder_number = number2;
    			myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + number2 + ")");
			}
		});
		
		// Toggles select-all for the current layout, using the button text as state. 全选 selects
		// every local entry and switches the label to 不选; any other text clears everything and
		// switches the label back to 全选.
		allselectButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (layout_flag == 1) {
					if (allselectButton.getText().equals("全选")) {
						for (int j = 0; j < selectItem.length; j++) {		
							// Only entries with an empty URL (finished files) become selected, and
							// downloading entries stay 0; e.g. [local, downloading, local] gives
							// {1,0,1}.
							if(getURLObject(j)){
								selectItem[j] = 1;
							}else{
								selectItem[j] = 0;
							}
						}

						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
						allselectButton.setText("不选");
					} else {
						for (int j = 0; j < selectItem.length; j++) {
							selectItem[j] = 0;
						}

						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
						allselectButton.setText("全选");
					}
				} else {
					if (layout_flag == -1) {
						
						if (allselectButton.getText().equals("全选")) {
							
							for (int j = 0; j < selectListItem.length; j++) {	
								if(getURLObject(j)){
									selectListItem[j] = 1;
								}else{
									selectListItem[j] = 0;
								}
							}
							
							myAdapter.setFlag(false);
							myAdapter.setUnSelect(false);
							myAdapter.setListSelectItem(selectListItem);
							myAdapter.notifyDataSetChanged();
							allselectButton.setText("不选");
						} else {
							for (int j = 0; j < selectListItem.length; j++) {
								selectListItem[j] = 0;
							}
							myAdapter.setFlag(false);
							myAdapter.setUnSelect(false);
							myAdapter.setListSelectItem(selectListItem);
							myAdapter.notifyDataSetChanged();
							allselectButton.setText("全选");
						}
					}
				}
			}
		});
		
		listBookButton.setOnTouchListener(
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_DOWN toggles. layout_flag flips between 1 (grid) and -1 (list),
					// and the button shows the icon of the other mode. Setting isButtonClick makes
					// the forwarded event flip the ViewFlipper in onDown. Returning false leaves
					// the button's own touch handling in place.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (singleDouble){
							singleDouble = false;
							layout_flag = -1;
							listBookButton.setBackgroundResource(R.drawable.shelves_grid1_selection);
						} else {
							singleDouble = true;
							layout_flag = 1;
							listBookButton.setBackgroundResource(R.drawable.shelves_list1_selection);
						}
						
						isButtonClick = true;
						myListener.onTouch(v, event);
					}
					return false;
				}
			}
		);
		
		// Deletes the selected entries after a confirmation. The grid branch reads selectItem with
		// imgAdapter, and the list branch reads selectListItem with myAdapter.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				int count = 0;
				if (layout_flag == 1) {
					for (int k = 0; k < selectItem.length; k++) {
						if (selectItem[k] == 1) {
							count++;
						}
					}
					// Shows the number of selected items in the prompt. Nothing is deleted if the
					// user cancels.
					if (count > 0) {
						new AlertDialog.Builder(DocinShelvesActivity.this)
								.setMessage("确定删除" + count + "本图书?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												// One database helper serves the whole loop. It is
												// closed at the end of the positive-button callback.
												BooksSqlite bSqlite = new BooksSqlite(DocinShelvesActivity.this);
												boolean flag = false;
												for (int j = 0; j < selectItem.length; j++) {
													if (selectItem[j] == 1) {
														flag = true;
														ShelvesFileInfo deleteFile = imgAdapter.getBsList().get(j);
														long file_id = deleteFile.getId();
														
														String pathString = deleteFile.getPath() +"/"+deleteFile.getFileName();
														// Clears the cached bitmap keyed by the id as text,
														// then removes the database row.
														mExecutor.clearSoftReference("" + file_id);
														bSqlite.deleteFileInfo(file_id);
														
														// The file on disk is deleted only when its full
														// path contains SplashActivity.deleteBookPath. Files
														// stored elsewhere stay on disk and only leave the
														// shelf.
														if(pathString.indexOf(SplashActivity.deleteBookPath) != -1){
															File file = new File(pathString);
															if (file.exists()){
																file.delete();
															}
														}

													}
												}

												// After any deletion, all three filtered lists are
												// re-queried and the active tab's list is shown.
												// That is documents when document_button_status_flag
												// is false, otherwise books when
												// books_button_status_flag is false, otherwise
												// everything.
												if (flag) {
														myFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
														myFileList_books = new ShelvesFileInfoList(DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);
														myFileList_document = new ShelvesFileInfoList(DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
														
														if (!document_button_status_flag) {															
															imgAdapter.setBList(myFileList_document.bsList);
															myAdapter.setBList(myFileList_document.bsList);
														} else {
															if (!books_button_status_flag) {
																imgAdapter.setBList(myFileList_books.bsList);
																myAdapter.setBList(myFileList_books.bsList);
															} else {
																imgAdapter.setBList(myFileList.bsList);
																myAdapter.setBList(myFileList.bsList);
															}
														}
														
														
												
														imgAdapter.setFlag(false);
														// Selection arrays are re-created at the new item
														// counts so that positions match the shorter lists.
														selectItem = new int[imgAdapter.getCount()];
														for (int j = 0; j < selectItem.length; j++) {
															selectItem[j] = 0;
														}
														imgAdapter.setSelectItem(selectItem);
														imgAdapter.notifyDataSetChanged();
														
														myAdapter.setFlag(false);
														myAdapter.setUnSelect(true);
														selectListItem = new int[myAdapter.getCount()];
														for (int j = 0; j < selectListItem.length; j++) {
															selectListItem[j] = 0;
														}
														myAdapter.setListSelectItem(selectListItem);
														myAdapter.notifyDataSetChanged();
														allselectButton.setText("全选");
														// Grid height depends on the item count, so it is
														// recomputed after removals.
														backgroundSetting();
												}
												int number2 = getFolderNumber();
												folder_number = number2;
												myShelvesButton
														.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + number2
																+ ")");
												bSqlite.closeDataBase();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).create().show();
					}
				}
				// The same delete steps for list mode, reading myAdapter's list through
				// selectListItem.
				if (layout_flag == -1) {
					count = 0;
					for (int k = 0; k < selectListItem.length; k++) {
						if (selectListItem[k] == 1) {
							count++;
						}
					}
					if (count > 0) {
						new AlertDialog.Builder(DocinShelvesActivity.this)
								.setMessage("确定删除" + count + "本图书?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
														BooksSqlite bSqlite = new BooksSqlite(DocinShelvesActivity.this);
														boolean flag = false;
														for (int j = 0; j < selectListItem.length; j++) {
															if (selectListItem[j] == 1) {
																flag = true;

																ShelvesFileInfo deleteFile = myAdapter
																		.getBList().get(j);
																long file_id = deleteFile.getId();
																String pathString = deleteFile.getPath() +"/"+deleteFile.getFileName();
																mExecutor.clearSoftReference("" + file_id);
																bSqlite.deleteFileInfo(file_id);
																if(pathString.indexOf(SplashActivity.deleteBookPath)!=-1){
																	File file = new File(pathString);
																	if (file.exists()){
																		file.delete();
																	}
																}

															}
														}

														if (flag) {
															myFileList = new ShelvesFileInfoList(
																	DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
															// The literal 2 here is the value of BOOKS_ONLY.
															myFileList_books = new ShelvesFileInfoList(
																	DocinShelvesActivity.this, 2, DocinCon.CURRENT_FOLDER);
															myFileList_document = new ShelvesFileInfoList(
																	DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
															
															if (!document_button_status_flag) {
																imgAdapter.setBList(myFileList_document.bsList);
																myAdapter.setBList(myFileList_document.bsList);
															} else {
																if (!books_button_status_flag){
																	imgAdapter.setBList(myFileList_books.bsList);
																	myAdapter.setBList(myFileList_books.bsList);
																}else {
																	imgAdapter.setBList(myFileList.bsList);
																	myAdapter.setBList(myFileList.bsList);
																}
															}
															myAdapter.setFlag(false);
															myAdapter.setUnSelect(false);
															selectListItem = new int[myAdapter.getCount()];
															for (int j = 0; j < selectListItem.length; j++) {
																selectListItem[j] = 0;
															}
															myAdapter.setListSelectItem(selectListItem);
															myAdapter.notifyDataSetChanged();

															imgAdapter.setFlag(false);
															imgAdapter.notifyDataSetChanged();
															selectItem = new int[imgAdapter.getCount()];
															allselectButton.setText("全选");
															
														}
														int number2 = getFolderNumber();
														folder_number = number2;
														myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + number2 + ")");
														bSqlite.closeDataBase();
												
												
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										}).create().show();
					}
				}
			}
		});
		
		// Screen size is kept in statics used by backgroundSetting, the slide animations and the
		// popup width. These hold 0 until this line has run.
		Display mDisplay = this.getWindowManager().getDefaultDisplay();
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();
		
		// Order matters: generateShelvesData creates the adapters, backgroundSetting sizes the
		// grid, and gridViewSetAdapter attaches the adapters later through a delayed message.
		generateShelvesData();
		backgroundSetting();
		gridViewSetAdapter();
		
		DocinCon.endTime("====onCreate===");
		// The popup is built once here; showPopupWindow only shows or dismisses it.
		initPopWindow(this);
	}
	
	/**
	 * Routes a file by extension. Extensions accepted by canOpenFileExtension go out as a
	 * broadcast carrying the path. A .pdf starts MMPDFReaderActivity and is recorded as a recent
	 * book. Anything else goes to another app through openFileOtherSoftware, with an analytics
	 * event for the ppt, xls and doc families. Afterwards the entry is marked visited and the grid
	 * is refreshed on the UI thread.
	 */
	private void openBooks(ShelvesFileInfo clickFileInfo, File file) {
		MM.sysout("open books : " + file.getAbsolutePath());
		String filePath = file.getAbsolutePath();
		
		if (DocinShelvesActivity.canOpenFileExtension(filePath)) {
			Intent intent = new Intent();
			intent.setAction("com.pelvetor.reader.shelves.ACTION_FBREADER");
			intent.putExtra("BookPath", filePath);
			intent.putExtra("SNRaction", OPEN_FROM_SHELVES);
			sendBroadcast(intent);
		} else {
			if(filePath.toLowerCase().endsWith(".pdf")){
				Intent intent = new Intent(DocinShelvesActivity.this, MMPDFReaderActivity.class);
				intent.setAction(OPEN_FROM_SHELVES);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				startActivity(intent);
				MobclickAgent.onEvent(this, "Event_Read", "pdf");
				BooksSqlite booksSqlite = new BooksSqlite(this);
				booksSqlite.insertRecentBooke(clickFileInfo.getId());
				booksSqlite.closeDataBase();
			} else {
				openFileOtherSoftware(filePath, clickFileInfo.getId());
				
				DocinCon.Instance().countReadbooks(this, getWindow());
				// Takes the text after the last dot; e.g. "a/b/report.DOCX" gives "DOCX", which is
				// then matched ignoring case.
				String extensionString = filePath.substring(filePath
						.lastIndexOf(".") + 1);
				if (extensionString.equalsIgnoreCase("ppt")
						|| extensionString.equalsIgnoreCase("pptx")){
					MobclickAgent.onEvent(this, "Event_Read", "ppt");
				}else if(extensionString.equalsIgnoreCase("xls")
						|| extensionString.equalsIgnoreCase("xlsx")){
					MobclickAgent.onEvent(this, "Event_Read", "xls");
				}else if (extensionString.equalsIgnoreCase("doc")
						|| extensionString.equalsIgnoreCase("docx")){
					MobclickAgent.onEvent(this, "Event_Read", "doc");
				}
		
			}
		}
		
		// The visited flag changes only on the in-memory entry.
		if (!clickFileInfo.getVisited()) {
			clickFileInfo.setVisited(true);
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				imgAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Returns true when item i of the current layout's list has an empty URL, meaning a finished
	 * local file rather than a download. layout_flag picks the list: 1 reads imgAdapter and -1
	 * reads myAdapter, so it must be one of these two. Select-all and checkAllSelect use it to
	 * skip downloading entries.
	 */
	boolean getURLObject(int i)
	{
		boolean flag = false;
		ShelvesFileInfo myFileInfoList = null;
		
		if(layout_flag  == 1)
		{
			myFileInfoList = imgAdapter.getBsList().get(i);
		}
		
		if(layout_flag  == -1)
		{
			myFileInfoList = myAdapter.getBList().get(i);
		}
		
		if("".equals(myFileInfoList.getURL()))
			flag = true;
		
		return flag;
	}
	
	/**
	 * Grid tap handler with three outcomes. In normal mode a finished file opens if it still
	 * exists on disk. In edit mode the tapped cover's selection is toggled. A tap on a downloading
	 * entry pauses or resumes it.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			MM.sysout("let me click plz");
			ShelvesFileInfo clickFileInfo = imgAdapter.getBsList().get(arg2);
			final String urlString = clickFileInfo.getURL();

			if (urlString.equals("")) {
				if (editButton.getVisibility() == View.VISIBLE) {
					String filePath = clickFileInfo.getPath() + "/" + clickFileInfo.getFileName();
					File file = new File(filePath);
					
					if (file.exists()) {
						openBooks(clickFileInfo, file);
    				} else {
    					Toast.makeText(DocinShelvesActivity.this, "此文件已经不存在.", Toast.LENGTH_SHORT).show();
    				}
					
				} else {
					// The deleteIcon view of the tapped cover shows its selection state. Toggling
					// it updates selectItem[arg2], and checkAllSelect then sets the label: 全选
					// while some local item is still unselected, 不选 otherwise.
					DocinCon.setLongClickMove(true);
					TextView deleteIcon = (TextView) arg1
							.findViewById(R.id.deleteIcon);
					if (deleteIcon.getVisibility() == View.VISIBLE) {
						deleteIcon.setVisibility(View.INVISIBLE);
						selectItem[arg2] = 0;
						if(!checkAllSelect(selectItem)){
							allselectButton.setText("不选");
						} else {
							allselectButton.setText("全选");
						}
						
						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
					} else {
						deleteIcon.setVisibility(View.VISIBLE);
						selectItem[arg2] = 1;
						if(checkAllSelect(selectItem)){
							allselectButton.setText("全选");
						} else {
							allselectButton.setText("不选");
						}
						
						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
					}
				}
			} else {
				// Download entries store their file name as folder=name.ext; e.g. "abc=Book.epub"
				// gives secondPathString "abc", fileName "Book.epub", expString "epub" and
				// showName1 "Book". The name needs an "=" and a dot after it for these lines to
				// work.
				String[] fileStrings = clickFileInfo.getFileName().split("=");
				final String secondPathString = fileStrings[0];
				String fileName = fileStrings[1];
				final String expString = fileName.substring(fileName.lastIndexOf('.') + 1);
				int download_flag = clickFileInfo.download_flag;
				final String showName1 = fileName.substring(0, fileName.lastIndexOf('.'));
				final String idString = DocinCon.getOnlyTagString(clickFileInfo.getFileName());
				// With download_flag 1 the tap stops the transfer (mode 1) and stores 0. With 0 it
				// stores 1 and restarts the download into tempBookCachePath plus the folder part.
				// The local copy is used only for the database write; the entry itself is
				// refreshed by the reload below.
				if (download_flag == 1) {
					download_flag = 0;
					new Thread( new Runnable(){
						public void run() {
							BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
							ServiceConnection.stopDownload(urlString, 1, idString);
						}
					}).start();
					CacheURLSqlite cUrlSqlite = new CacheURLSqlite(DocinShelvesActivity.this);
					cUrlSqlite.updateDownloadFlag(urlString, download_flag);
					cUrlSqlite.closeDataBase();
				} else if (download_flag == 0) {
					download_flag = 1;
					CacheURLSqlite cUrlSqlite = new CacheURLSqlite(DocinShelvesActivity.this);
					cUrlSqlite.updateDownloadFlag(urlString, download_flag);
					cUrlSqlite.closeDataBase();
					new Thread( new Runnable(){
						public void run() {
							BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
							ServiceConnection.beginDownload(urlString, SplashActivity.tempBookCachePath + secondPathString, showName1, expString);
						}
					}).start();
				}
				// Reloads the unfiltered list whatever tab is active, so the new download state is
				// shown.
				myFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, BOOKS_DOCUMENT, DocinCon.CURRENT_FOLDER);
				imgAdapter.setBList(myFileList.bsList);
				imgAdapter.notifyDataSetChanged();
				myAdapter.setBList(myFileList.bsList);
				myAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Returns true when at least one local (empty-URL) item has 0 in selectItem, and false when
	 * every local item is 1. Downloading entries are skipped through getURLObject. Example:
	 * {1,0,1} with all items local gives 1&1&0&1 = 0, so true; an empty array leaves 1 and gives
	 * false.
	 */
	public boolean checkAllSelect(int[] selectItem){
		int tempFlag = 1;
		for(int i = 0; i < selectItem.length; i++){
			if(getURLObject(i)){
				tempFlag &= selectItem[i];
			}
		}
		if(tempFlag == 0){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sizes the grid. Before an adapter is set, or while the grid has fewer items than
	 * gridView.getItemtotal(), it gets the full screen width and height. A fuller grid gets
	 * FILL_PARENT height when DocinCon.isSameFolder is set, and screen size otherwise. Call it
	 * after any change in the number of items.
	 */
	private void backgroundSetting() {
		if(gridView.getAdapter() == null){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height = screenHeight;
			linearParams.width = screenWidth;
			gridView.setLayoutParams(linearParams);
		} else if (gridView.getAdapter().getCount() < gridView.getItemtotal()) {
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height = screenHeight;
			linearParams.width = screenWidth;
			gridView.setLayoutParams(linearParams);
		} else if(DocinCon.isSameFolder){
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.FILL_PARENT;
			gridView.setLayoutParams(linearParams);
		} else {
			ViewGroup.LayoutParams linearParams = gridView.getLayoutParams();
			linearParams.height = screenHeight;
			linearParams.width = screenWidth;
			gridView.setLayoutParams(linearParams);
		}
	}
	
	/**
	 * Vertical offset of the outer ScrollView saved in onPause and also copied into DocinCon.
	 */
	public int position;
	/**
	 * Scrolls back to the saved offset only when DocinCon.isSameFolder is set, and to the top
	 * otherwise, then sets that flag to true.
	 */
	Handler scrollHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(!DocinCon.isSameFolder){
				mScrollView.scrollTo(0, 0);
			} else {
				mScrollView.scrollTo(0, DocinCon.getGridViewPosition());
			}
			
			DocinCon.isSameFolder = true;
		}
	};
	
	/**
	 * Created as a field, so it runs on the thread that builds the activity. It attaches both
	 * adapters and resizes the grid, then posts the scroll restore from a new thread as a separate
	 * message, which therefore runs after this one has returned.
	 */
	Handler ViewHanlder = new Handler() {
		public void handleMessage(Message msg) {
			gridView.setAdapter(imgAdapter);
			mListView.setAdapter(myAdapter);
			backgroundSetting();
			
			new Thread(
					new Runnable() {
						public void run() {
							Message message = new Message();
							scrollHandler.sendMessage(message);
						}
					}
				).start();
		}
	};
	
	/**
	 * Together with resumeTime, limits the fetch button to one jump per resume, and only after the
	 * first 500 ms.
	 */
	boolean isFetchClick = false;
	
	protected final ZLResource myResource = ZLResource.resource("libraryView");
	
	public String mySelectedBookPath; 
	public String SELECTED_BOOK_PATH_KEY = "SelectedBookPath";
	
	long resumeTime = 0;
	
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		// Saved here so that scrollHandler can restore the offset when the shelf is shown again.
		position = mScrollView.getScrollY();
		DocinCon.setGridViewPosition(position);
	}
	
	public void onResume() {
		super.onResume();
		DocinCon.startTime("onResume");
        resumeTime = System.currentTimeMillis();
        isFetchClick = false;
        
        // Long-click move mode follows edit mode, which deleteButton's visibility indicates.
        if(deleteButton.getVisibility() == View.VISIBLE){
        	DocinCon.setLongClickMove(true);
        } else {
        	DocinCon.setLongClickMove(false);
        }
        
		// Any exception from the analytics call is swallowed so the rest of onResume still runs.
		try{
			MobclickAgent.onResume(this);
		} catch(Exception e){}
		
		// Reloads when a document was handed to another app. Here the adapters are reattached at
		// once through ViewHanlder, without the 100 ms delay used at creation.
		if(hasBooksMoveToShelf == true){
			generateShelvesData();
			backgroundSetting();
			gridViewSetAdapterForActivityResult();
			hasBooksMoveToShelf = false;
		}
		
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.NotificationBar);
		DocinCon.endTime("onResume + getCurrentFocus()? " + (getCurrentFocus() == null ? "null" : getCurrentFocus().getId()));
		
		// Clearing and then requesting focus puts the grid in focus after each resume.
		gridView.clearFocus();
    	gridView.requestFocus();
	}
	
	public void updateImageAdapter() {
	}
	
	View bgView;
	private Button listBookButton;
	private Button editButton;
	private Button finishButton;
	private Button allselectButton;
	private Button deleteButton;
	private Button fetchBookButton;
	private Button moveButton;
	private Button myShelvesButton;
	private Button all_book_Button;
	private Button reading_book_Button;
	private Button books_book_Button;
	private Button document_book_Button;
	private Button more_info_Button;
	/**
	 * Builds fresh adapters for the current folder. A call made from the splash screen (a
	 * fromSplash bundle with a "from" value) reuses SplashActivity's preloaded list while count is
	 * still 0; other calls query the active tab's list. Both adapters get the same ArrayList,
	 * zeroed selection arrays of matching length and the bookmark ids, and the folder count label
	 * is refreshed. Attaching the adapters to the views is left to ViewHanlder.
	 */
	private void generateShelvesData(){
		ShelvesFileInfoList tempFileList = null;
		Intent intent = getIntent();
		Bundle bundle = null;
		String fromSplash = null;
		if(intent != null){
			bundle = intent.getBundleExtra("fromSplash");
		}
		if(bundle != null){
			fromSplash = bundle.getString("from");
		}
		
		// count is static and incremented here, so this branch runs at most once per process even
		// if the activity is recreated with the same intent.
		if (fromSplash != null && count == 0){
			tempFileList = SplashActivity.getFileInfoList();
			count += 1;
		} else {
			if(!books_button_status_flag){
				tempFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);
				myFileList_books = tempFileList;
			} else if (!document_button_status_flag){
				tempFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
				myFileList_document = tempFileList;
			} else {
				tempFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
				myFileList = tempFileList;
			}
		}
		
		if(tempFileList != null){
			ArrayList<ShelvesFileInfo> tempBsList = tempFileList.getFileArrayList();
			imgAdapter = new ImageAdapter(this, false, tempBsList, containBookmarksBooksList);
			imgAdapter.setDeleteListener(this);
			imgAdapter.setBList(tempBsList);
			imgAdapter.setBookMarkList(dealBookmarks(containBookmarksBooksList));
			selectItem = new int[imgAdapter.getCount()];
			for (int i = 0; i < selectItem.length; i++) {
				selectItem[i] = 0;
			}
			imgAdapter.setSelectItem(selectItem);

			myAdapter = new MyAdapter(this, false, true);
			myAdapter.setFlag(false);
			myAdapter.setUnSelect(true);
			myAdapter.setBList(tempBsList);
			myAdapter.setAdapterList(dealBookmarks(containBookmarksBooksList));
			myAdapter.setDeleteListener(this);
			selectListItem = new int[myAdapter.getCount()];
			for (int i = 0; i < selectListItem.length; i++) {
				selectListItem[i] = 0;
			}

			myAdapter.setListSelectItem(selectListItem);

			int number2 = getFolderNumber();
			folder_number = number2;
			myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + number2 + ")");
		}
	}

	/**
	 * Returns the bookmarks' book ids without duplicates, in first-seen order; e.g. ids 5, 3, 5
	 * give [5, 3]. It uses List.contains, so the work grows with the square of the number of
	 * bookmarks.
	 */
	public ArrayList<Long> getNorepeatList(List<Bookmark> booksList) {
		ArrayList<Long> list = new ArrayList<Long>();
		for (int index = 0; index < booksList.size(); index++) {
			long tempBookID = booksList.get(index).getBookId();
			list.add(tempBookID);
		}

		ArrayList<Long> LastList = new ArrayList<Long>();
		int listSize = list.size();
		for (int i = 0; i < listSize; i++) {
			final long temp = list.get(i);
			if (!LastList.contains(temp)) {
				LastList.add(temp);
			}
		}
		return LastList;
	}

	
	/**
	 * Toggles the tapped entry's download through changeFileList.
	 */
	public void onListViewStatusItem(ShelvesFileInfo sfi){
		changeFileList(sfi);
	}
	
	/**
	 * Re-reads every bookmark and returns each book id once, in first-seen order, so bookmarks
	 * added since onCreate are included. It also replaces allBooksBookmarks.
	 */
	private ArrayList<Long> dealBookmarks(ArrayList<Long> longList) {
		ArrayList<Long> temp = new ArrayList<Long>();
		allBooksBookmarks = Bookmark.bookmarks();
		for (int i = 0; i < allBooksBookmarks.size(); i++) {
			if (!temp.contains(allBooksBookmarks.get(i).getBookId())) {
				temp.add(allBooksBookmarks.get(i).getBookId());
			}
		}
		return temp;
	}
	
	/**
	 * Sets the progress text on every entry of myFileList whose URL equals url. The filtered lists
	 * are not changed.
	 */
	public void setListProgressValue(ShelvesFileInfoList bsList, String value, String url){
		for(int i = 0 ; i < myFileList.bsList.size(); i++){
			if(myFileList.bsList.get(i).getURL().equals(url)){
				myFileList.bsList.get(i).setProgressValue(value.toString());
			} 
		}
	}
	
	
	
	/**
	 * Stores the latest status code for a download URL in the cache table. Each call opens and
	 * closes its own helper.
	 */
	public void updateCacheUrl(String url, int value){
		CacheURLSqlite cacheURLSqlite = new CacheURLSqlite(this);
		cacheURLSqlite.updateValue(url, value);
		cacheURLSqlite.closeDataBase();
	}
	
	/**
	 * Handles the three registered actions. For download updates, the id extra has the form
	 * url|a|b and value is a status code: 100 and 200 end a download, 404 redraws covers in the
	 * all view only, 1 to 99 is progress, and 0 re-queries the lists. Every code except 100 is
	 * first written to the URL cache table.
	 */
	private BroadcastReceiver broadIntent = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			// Finishes this screen and then ends the whole process.
			if (action.equals("fucku")){
				finish();
				System.exit(0);
			}
			if(action.equals("back2Shelves")){
				openActivity = intent.getIntExtra("backFromWitchActivity", 0);
			}
			if (action.equals(TestService.DOCIN_ACTION_DOWN)) {
				ArrayList<String> extractFiles = null;
				ArrayList<String> extractFilesPath = null;
				String id = "";
				String value = "";
				String path = "";
				
				String idString = "";
				if (intent != null) {
					id = intent.getStringExtra("id");
					// Joins the second and third parts, e.g. "u|a|b" gives idString "ab"; the id
					// therefore needs at least two '|' separators.
					idString = id.split("\\|")[1] + id.split("\\|")[2];
					value = Integer.toString(intent.getIntExtra("value", 0));
					path = intent.getStringExtra("path");
				}
				
				// Keeps only the URL before the first '|', e.g. "u|a|b" becomes "u".
				id = id.substring(0, Math.max(0, id.indexOf("|")));
				int currentValue = Integer.parseInt(value);
				
				if(currentValue != 100){
					updateCacheUrl(id, currentValue);
				}
				
				if (currentValue == 404) {
					if(document_button_status_flag && books_button_status_flag){
						imgAdapter.testUpdateView(idString, currentValue);
						backgroundSetting();
					}
				} else {
					if (currentValue == 100 || currentValue == 200){
						extractFiles = intent.getStringArrayListExtra("extract_name");
						extractFilesPath = intent.getStringArrayListExtra("extract_path");
						if (currentValue == 100){
							DocinCon.Instance().countDownloadBook(DocinShelvesActivity.this, myWindow);
							if(!path.equals("")){
								// Reduces the saved path to the name of its parent folder for the
								// analytics event: for "/x/cat/book.txt", s is the last slash, e
								// is just after the slash before it, and the result is "cat".
								int s = path.lastIndexOf("/");
								int e = path.lastIndexOf("/", s-1) + 1;
								path = path.substring(e, s);
							}
							MobclickAgent.onEvent(DocinShelvesActivity.this, "Event_Download", path);
						}
						
						CollectBook.collectBooks();

						// Each file extracted from a zip or rar archive is added to the shelf with
						// its folder, size and name. It then gets the cover stored for the
						// download URL.
						if (extractFiles != null && extractFiles.size() != 0) {
							String file_path = "";
							MM.getFileSize(file_path);
							for (int i = 0; i < extractFiles.size(); i++) {
								file_path = extractFilesPath.get(i).substring(0,
										extractFilesPath.get(i).lastIndexOf("/"));
								int file_size = MM.getFileSize(extractFilesPath.get(i));
								ShelvesFileInfoList.moveToShelf(file_path, file_size,
										extractFiles.get(i), mContext);
								editZipRarCover(id, extractFiles.get(i));
							}
						}
						
						ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
						ServiceConnection.insertOrDeleteUrl(id, "", "", "delete");
						
						// Re-queries all three lists after the download entry is removed. The list
						// for the active tab then goes to both adapters.
						myFileList = new ShelvesFileInfoList(
								DocinShelvesActivity.this, BOOKS_DOCUMENT, DocinCon.CURRENT_FOLDER);
						
						myFileList_books = new ShelvesFileInfoList(
								DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);

						myFileList_document = new ShelvesFileInfoList(
								DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
						
						setListProgressValue(myFileList, value.toString(), id);
						
						ArrayList<ShelvesFileInfo> tempBsList = null;
						if (!document_button_status_flag) {
							tempBsList = myFileList_document.bsList;
						} else {
							if (!books_button_status_flag) {
								tempBsList = myFileList_books.bsList;
							} else {
								tempBsList = myFileList.bsList;
							}
						}
						
						imgAdapter.setBList(tempBsList);
						imgAdapter.setFlag(false);
						
						myAdapter.setBList(tempBsList);
						
						// In normal mode the selections are reset at the new size. In edit mode
						// the old choices are kept for the leading positions; e.g. 5 old entries
						// and 6 new items copy 5 values and leave the sixth at 0.
						if (editButton.getVisibility() == View.VISIBLE){
							selectItem = new int[imgAdapter.getCount()];
							selectListItem = new int[myAdapter.getCount()];
						} else {
							int[] tempSelect = new int[selectItem.length];
							System.arraycopy(selectItem, 0, tempSelect, 0, selectItem.length);
							selectItem = new int[imgAdapter.getCount()];
							System.arraycopy(tempSelect, 0, selectItem, 0, Math.min(tempSelect.length, selectItem.length));
							
							int[] tempSelect1 = new int[selectListItem.length];
							System.arraycopy(selectListItem, 0, tempSelect1, 0, selectListItem.length);
							selectListItem = new int[myAdapter.getCount()];
							System.arraycopy(tempSelect1, 0, selectListItem, 0, Math.min(tempSelect1.length, selectListItem.length));
						}
						
						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
						myAdapter.setListSelectItem(selectListItem);
						myAdapter.notifyDataSetChanged();
						folder_number = getFolderNumber();
						myShelvesButton.setText(DocinCon.CURRENT_FOLDER_NAME+"(" + folder_number + ")");
						backgroundSetting();
					} else if (currentValue > 0 && currentValue <= 99) {
						setListProgressValue(myFileList, value.toString(), id);
						ArrayList<ShelvesFileInfo> tempBsList = null;
						if (!document_button_status_flag) {
							tempBsList = myFileList_document.bsList;
						} else {
							if (!books_button_status_flag) {
								tempBsList = myFileList_books.bsList;
							} else {
								tempBsList = myFileList.bsList;
								imgAdapter.setBList(tempBsList);
								imgAdapter.testUpdateView(idString, currentValue);
								
								myAdapter.setBList(tempBsList);
								myAdapter.notifyDataSetChanged();
							}
						}
						
						backgroundSetting();
					} else if (currentValue == 0) {
						myFileList = new ShelvesFileInfoList(
								DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
						
						myFileList_books = new ShelvesFileInfoList(
								DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);

						myFileList_document = new ShelvesFileInfoList(
								DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
						
						setListProgressValue(myFileList, value.toString(), id);
						ArrayList<ShelvesFileInfo> tempBsList = null;
						if (!document_button_status_flag) {
							tempBsList = myFileList_document.bsList;
						} else {
							if (!books_button_status_flag) {
								tempBsList = myFileList_books.bsList;
							} else {
								tempBsList = myFileList.bsList;
							}
						}
						
						imgAdapter.setBList(tempBsList);
						imgAdapter.setFlag(false);
						imgAdapter.notifyDataSetChanged();
						myAdapter.setBList(tempBsList);
						myAdapter.notifyDataSetChanged();
						
						if (editButton.getVisibility() == View.VISIBLE){
							selectItem = new int[imgAdapter.getCount()];
						} else {
							int[] tempSelect = new int[selectItem.length];
							System.arraycopy(selectItem, 0, tempSelect, 0, selectItem.length);
							selectItem = new int[imgAdapter.getCount()];
							System.arraycopy(tempSelect, 0, selectItem, 0, Math.min(tempSelect.length, selectItem.length));
						}
						
						imgAdapter.setSelectItem(selectItem);
						imgAdapter.notifyDataSetChanged();
						
						if (editButton.getVisibility() == View.VISIBLE){
							selectListItem = new int[myAdapter.getCount()];
						} else {
							int[] tempSelect = new int[selectListItem.length];
							System.arraycopy(selectListItem, 0, tempSelect, 0, selectListItem.length);
							selectListItem = new int[myAdapter.getCount()];
							System.arraycopy(tempSelect, 0, selectListItem, 0, Math.min(tempSelect.length, selectListItem.length));
						}
						myAdapter.setListSelectItem(selectListItem);
						myAdapter.notifyDataSetChanged();
						backgroundSetting();
					}
				}
			}
		}
		
	};
	
	/**
	 * Ids of bookmarked books collected once in onCreate, in first-seen order without duplicates.
	 */
	private ArrayList<Long> containBookmarksBooksList = new ArrayList<Long>();
	private List<Bookmark> allBooksBookmarks;
	
	
	/**
	 * Handles results from FolderManagerActivity: request 1 comes from browsing and request 2 from
	 * moving. A non-negative result code is taken as the chosen folder's id; negative codes, which
	 * include Activity.RESULT_OK (-1), only update the folder name. Edit mode is left, then the
	 * shelf is reloaded and reattached at once. Nothing happens when data is null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			String folder_nameString;
			if(resultCode >= 0){
				if(requestCode == 2){
					folder_nameString = data
					.getStringExtra("name");
					DocinCon.CURRENT_FOLDER = resultCode;
					DocinCon.CURRENT_FOLDER_NAME	= folder_nameString;
				}
				
				if(requestCode == 1){
					folder_nameString = data
					.getStringExtra("name");
					DocinCon.CURRENT_FOLDER = resultCode;
					DocinCon.CURRENT_FOLDER_NAME	= folder_nameString;
				}
				
				finishButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				allselectButton.setVisibility(View.GONE);
				moveButton.setVisibility(View.GONE);
				
				listBookButton.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
				fetchBookButton.setVisibility(View.VISIBLE);
				myShelvesButton.setVisibility(View.VISIBLE);
				bgView.setVisibility(View.VISIBLE);
				if (layout_flag == 1) {
					listBookButton.setVisibility(View.VISIBLE);
					if(imgAdapter != null){
						imgAdapter.setFlag(false);
						imgAdapter.notifyDataSetChanged();
					}
					
					if(selectItem != null){
						for (int i = 0; i < selectItem.length; i++) {
							selectItem[i] = 0;
						}
					}
				}
				if (layout_flag == -1) {
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(true);
					myAdapter.notifyDataSetChanged();
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}
					View view = LayoutInflater.from(DocinShelvesActivity.this)
							.inflate(R.layout.vlist, null);
					view.findViewById(R.id.unselected).setVisibility(View.GONE);
				}
			} else {
				folder_nameString = data
				.getStringExtra("name");
				DocinCon.CURRENT_FOLDER_NAME	= folder_nameString;
				allselectButton.setText("全选");
			}
			
			// Reload and reattach run whenever data came back, in both the folder-id branch and
			// the name-only branch.
			generateShelvesData();
			backgroundSetting();
			gridViewSetAdapterForActivityResult();
		}
	}
	
	/**
	 * Posts the attach message from a background thread after about 100 ms. An interrupt only
	 * prints the stack trace, and the message is still sent.
	 */
	void gridViewSetAdapter(){
		new Thread(
				new Runnable() {
					public void run() {
						Message message = new Message();
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ViewHanlder.sendMessage(message);
					}
				}
			).start();
	}
	
	/**
	 * Posts the attach message at once. ViewHanlder handles it after the current callback returns.
	 */
	void gridViewSetAdapterForActivityResult(){
		Message message = new Message();
		ViewHanlder.sendMessage(message);
	}
	
	/**
	 * ScrollViewScrollListener callback. Only the vertical amount is applied, to the outer
	 * ScrollView, with a smooth scroll.
	 */
	public void smoothScrollBy(int x, int y) { 
		mScrollView.smoothScrollBy(0, y); 
	} 
	
	private int mCurrentLayoutState;
	private ViewGroup mTitleContainer;

	private PopupWindow mPopupWindow;
	private ListView zipRarListView;
	private View mainView;
	
	/**
	 * Steps the flipper one child at a time until mCurrentLayoutState equals switchTo. Each step
	 * uses the animations matching its direction; e.g. going from 0 to 2 makes two showNext calls,
	 * each sliding in from the right. onDown flips the flipper without updating this index.
	 */
	public void switchLayoutStateTo(int switchTo) {
		while(mCurrentLayoutState != switchTo) {
			if (mCurrentLayoutState > switchTo) {
				mCurrentLayoutState--;
				mFlipper.setInAnimation(inFromLeftAnimation());
	            mFlipper.setOutAnimation(outToRightAnimation());
				mFlipper.showPrevious();				
			} else {
				mCurrentLayoutState++;
				mFlipper.setInAnimation(inFromRightAnimation());
	            mFlipper.setOutAnimation(outToLeftAnimation());
				mFlipper.showNext();
			}	
		}		
	}
	
	private static int screenWidth;
	private static int screenHeight;
	private ListView mListView;
	GestureDetector mGestureDetector;

    private ViewFlipper mFlipper;
    
    
	/**
	 * The new view enters from screenWidth pixels to the right and slides to 0 horizontally.
	 * Because screenWidth is static and set in onCreate, animations built before then have a zero
	 * offset.
	 */
	public static Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
		Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0.0f,
		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		inFromRight.setDuration(duration);
		inFromRight.setInterpolator(new AccelerateInterpolator(acc));
		return inFromRight;
	}

	/**
	 * The current view slides from 0 to minus screenWidth, leaving to the left.
	 */
	public static Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
		Animation.ABSOLUTE, -screenWidth, Animation.ABSOLUTE, 0.0f,
		Animation.ABSOLUTE, 0.0f);
		outtoLeft.setDuration(duration);
		outtoLeft.setInterpolator(new AccelerateInterpolator(acc));
		return outtoLeft;
	}

	/**
	 * The new view enters from minus screenWidth and slides to 0, coming in from the left.
	 */
	public static Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(Animation.ABSOLUTE, -screenWidth,
		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		inFromLeft.setDuration(duration);
		inFromLeft.setInterpolator(new AccelerateInterpolator(acc));
		return inFromLeft;
	}

	/**
	 * The current view slides from 0 to screenWidth, leaving to the right.
	 */
	public static Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
		Animation.ABSOLUTE, screenWidth, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
		outtoRight.setDuration(duration);
		outtoRight.setInterpolator(new AccelerateInterpolator(acc));
		return outtoRight;
	}
	
	/**
	 * Direction of the next flip in onDown: true shows the next child, false shows the previous
	 * one.
	 */
	boolean buttonFlag = true;	
	boolean isButtonClick = false;
	MyOnTouchListener myListener = null;
	
	/**
	 * Tree node with a localized name, an optional parameter for its summary, a cover resource id
	 * and an action that run() executes.
	 */
	class TopLevelTree extends FBTree implements ZLAndroidTree {
		private final ZLResource myResource;
		private final String myParameter;
		private final int myCoverResourceId;

		private final Runnable myAction;

		public TopLevelTree(ZLResource resource, String parameter, int coverResourceId, Runnable action) {
			myResource = resource;
			myParameter = parameter;
			myCoverResourceId = coverResourceId;
			myAction = action;
		}

		public TopLevelTree(ZLResource resource, int coverResourceId, Runnable action) {
			this(resource, null, coverResourceId, action);
		}

		@Override
		public String getName() {
			return myResource.getValue();
		}

		@Override
		public String getSummary() {
			// The summary comes from the resource's "summary" child. Any "%s" is replaced by the
			// parameter when one was given; e.g. "%s items" with "12" gives "12 items".
			String summary = myResource.getResource("summary").getValue();
			if (myParameter != null) {
				summary = summary.replace("%s", myParameter);
			}
			return summary;
		}

		@Override
		public int getCoverResourceId() {
			return myCoverResourceId;
		}

		public void run() {
			myAction.run();
		}

		@Override
		protected String getStringId() {
			return null;
		}
	}
	
	/**
	 * Passes every touch to mGestureDetector and returns whether the detector consumed it.
	 */
	class MyOnTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	}
	
	/**
	 * true while the grid is shown. The list toggle flips it together with layout_flag.
	 */
	boolean singleDouble = true;
	
	/**
	 * Acts only when the list toggle button has set isButtonClick. It then clears that flag and
	 * flips the ViewFlipper forward or back according to buttonFlag. It returns false, so the
	 * detector reports the event as not consumed.
	 */
	public boolean onDown(MotionEvent e) { 
		if(isButtonClick){
			isButtonClick = false;
			if(buttonFlag){
				mFlipper.setInAnimation(inFromRightAnimation());
		        mFlipper.setOutAnimation(outToLeftAnimation());
				mFlipper.showNext();
				buttonFlag = false;
			} else {
				mFlipper.setInAnimation(inFromLeftAnimation());
		        mFlipper.setOutAnimation(outToRightAnimation());
				mFlipper.showPrevious();
				buttonFlag = true;
			}
		}
		return false; 
	} 

	public void onShowPress(MotionEvent e) {} 

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	} 

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	} 

	public void onLongPress(MotionEvent e) {}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void uncaughtException(Thread thread, Throwable ex) {

	}
	
	private ZipRarAdapter zipRarAdapter = null;
    /**
     * Asks for confirmation, then removes the URL from the service's table and reloads the
     * unfiltered list into both adapters with fresh selection arrays. The transfer is then stopped
     * on a background thread with mode 0.
     */
    public void onDeleteDownloadItem(final String urlString, final String idString) {
    	new AlertDialog.Builder(this)
        .setMessage("确定取消下载此书?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MobclickAgent.onEvent(DocinShelvesActivity.this, "Event_Download", "Cancel");
                ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
        		ServiceConnection.insertOrDeleteUrl(urlString, "", "", "delete");
        		myFileList = new ShelvesFileInfoList(
        				DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
        		imgAdapter.setBList(myFileList.bsList);
        		imgAdapter.setFlag(false);
        		selectItem = new int[imgAdapter
        				.getCount()];
        		imgAdapter.setSelectItem(selectItem);
        		imgAdapter.notifyDataSetChanged();
        		myAdapter.setBList(myFileList.bsList);
        		myAdapter.setFlag(false);
        		selectListItem = new int[myAdapter.getCount()];
        		myAdapter.setListSelectItem(selectListItem);
        		myAdapter.notifyDataSetChanged();
        		new Thread( new Runnable(){
        			public void run() {
        				ServiceConnection.stopDownload(urlString, 0, idString);
        			}
        		}).start();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        }).create().show();
    }
    
    /**
     * Pauses or resumes a download entry with the same steps as the grid tap: the folder=name.ext
     * file name is split, download_flag is flipped in the cache table, and the service is told to
     * stop (mode 1) or begin. The unfiltered list is then reloaded into both adapters.
     */
    public void changeFileList(ShelvesFileInfo clickFileInfo){
    	final String urlString = clickFileInfo.getURL();
		final String[] fileStrings = clickFileInfo.getFileName().split("=");
		final String secondPathString = fileStrings[0];
		String fileName = fileStrings[1];
		final String expString = fileName.substring(fileName.lastIndexOf('.') + 1);
		final String showName1 = fileName.substring(0,fileName.lastIndexOf('.'));
		int download_flag = clickFileInfo.download_flag;
		final String idString = DocinCon.getOnlyTagString(clickFileInfo.getFileName());
		if (download_flag == 1) {
			download_flag = 0;
			new Thread( new Runnable(){
				public void run() {
					BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
					ServiceConnection.stopDownload(urlString, 1, idString);
				}
			}).start();
			CacheURLSqlite cUrlSqlite = new CacheURLSqlite(this);
			cUrlSqlite.updateDownloadFlag(urlString, download_flag);
			cUrlSqlite.closeDataBase();
			
		} else if (download_flag == 0) {
			download_flag = 1;
			CacheURLSqlite cUrlSqlite = new CacheURLSqlite(this);
			cUrlSqlite.updateDownloadFlag(urlString, download_flag);
			cUrlSqlite.closeDataBase();
			
			new Thread( new Runnable(){
				public void run() {
					BookDownloaderServiceConnection ServiceConnection = BookDownloaderServiceConnection.instance(DocinShelvesActivity.this);
					ServiceConnection.beginDownload(urlString, SplashActivity.tempBookCachePath + secondPathString, showName1, expString);
				}
			}).start();
		}
		myFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, BOOKS_DOCUMENT, DocinCon.CURRENT_FOLDER);
		imgAdapter.setBList(myFileList.bsList);
		imgAdapter.notifyDataSetChanged();
		myAdapter.setBList(myFileList.bsList);
		myAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adapter for the popup list of zip/rar entries. It shows each entry's name and is backed
     * directly by the list passed in.
     */
    class ZipRarAdapter extends BaseAdapter {
    	
    	private LayoutInflater mInflater;
    	
    	private ArrayList<ZipRarFile> list;
    	
    	/**
    	 * Returns the backing list itself inside a block synchronized on it. Callers get the same
    	 * object, not a copy.
    	 */
    	public ArrayList<ZipRarFile> getBsList() {
    		synchronized (list) {
    			return list;
    		}
    	}
    	
    	public ZipRarAdapter(Context context, ArrayList<ZipRarFile> fileList) {
    		mInflater = LayoutInflater.from(context);
    		this.list = fileList;
    	}
    	
    	public int getCount() {
    		return list.size();
    	}

    	public Object getItem(int arg0) {
    		return list.get(arg0);
    	}

    	public long getItemId(int arg0) {
    		return arg0;
    	}

    	/**
    	 * Reuses the holder stored in a recycled row's tag, otherwise tags a new row with a new
    	 * holder. The name TextView is looked up again on every call before its text is set.
    	 */
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		ViewHolder myHolder = new ViewHolder();
    		if (convertView == null) {
    			convertView = mInflater.inflate(R.layout.zip_rar_list_item, null);
    			convertView.setTag(myHolder);
    		} else {
    			myHolder = (ViewHolder) convertView.getTag();
    		}
    		String name = list.get(position).getName();
    		myHolder.fileName = (TextView)convertView.findViewById(R.id.extract_book_name);
    		myHolder.fileName.setText(name);
    		return convertView;
    	}
    	
    	public final class ViewHolder {
    		public TextView fileName;
    	}
    	
    }
    
    /**
     * Name and file path of one entry offered in the zip/rar popup.
     */
    public static class ZipRarFile {
    	
    	private String name;
    	
    	private String filePath;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

    }
    
    /**
     * Returns true when the text after the last dot matches a listed extension, ignoring case;
     * e.g. "a/b.TXT" gives "TXT", which matches. A path with no dot is compared as a whole.
     */
    public static boolean canOpenFileExtension(String path){
//    	epub, xml, 	ini, txt, html, log umd rar zip
    	boolean flag = false;
    	String extension[] = {"epub", "xml", "ini", "txt", "html", "log", "umd", "rar", "zip" };
    	
    	String extensionString = path.substring(path.lastIndexOf(".") + 1);
    	for(int i = 0; i < extension.length; i++){
    		if(extensionString.equalsIgnoreCase(extension[i])){
    			flag = true;
    		}
    	}
    	return flag;
    }
    
	/**
	 * Keeps the entries whose suffix, including the dot (e.g. ".txt"), equals an entry of
	 * ShelvesFileInfoList.extensionFile, ignoring case. Every name must contain a dot, because
	 * substring(-1) throws.
	 */
	private ArrayList<ZipRarFile> filterFiles(ArrayList<ZipRarFile> result) {
		ArrayList<ZipRarFile> tempList = new ArrayList<ZipRarFile>();
		for (int n = 0; n < result.size(); n++) {
			ZipRarFile tempFile = result.get(n);
			String name = tempFile.getName();
			String suffix = name.substring(name.lastIndexOf("."));
			for (int i = 0; i < ShelvesFileInfoList.extensionFile.length; i++) {
				if (ShelvesFileInfoList.extensionFile[i]
						.equalsIgnoreCase(suffix)) {
					tempList.add(tempFile);
				}
			}
		}
		return tempList;
	}
	
	/*
	 * 获取并修改zip、rar格式的封面图片 
	 */
	private void editZipRarCover(String url, String name){
		// Copies the thumbnail stored for a download URL onto the shelf row with the given name.
		// When no thumbnail is found, the row is left unchanged.
		byte[] mBitmapByte = getCoverFormUrlTable(url);
		if(mBitmapByte != null){
			BooksSqlite bSqlite1 = new BooksSqlite(this);
			bSqlite1.updateImageDataByName(mBitmapByte, name);
			bSqlite1.closeDataBase();
		}
	}
	/*
	 * 获取封面图片,并删除解压文件中的图片
	 */
	private byte[] getCoverFormUrlTable(String url){
		// Reads the first row for the URL. A non-null thumb blob is returned, and a non-null
		// fileName causes the matching extracted cover image to be deleted from storage. The
		// cursor and the helper are closed before returning, and null comes back when there is no
		// row.
		byte[] mBitmapByte = null;
		CacheURLSqlite curlSqite = new CacheURLSqlite(mContext);
		Cursor mCursor = curlSqite.getThumbAndNameCursorByUrl(url);
		if (mCursor != null){
			if (mCursor.moveToFirst()) {
				if(mCursor.getBlob(mCursor.getColumnIndex("thumb")) != null){
					mBitmapByte = mCursor.getBlob(mCursor.getColumnIndex("thumb"));
				}
				if(mCursor.getString(mCursor.getColumnIndex("fileName")) != null){
					String fileName = mCursor.getString(mCursor.getColumnIndex("fileName"));
					deleteZipRarLocalCoverImage(fileName);
				}
			}
			mCursor.close();
		}
		curlSqite.closeDataBase();
		return mBitmapByte;
	}
	/*
	 * 删除SDCARD中解压包内对应的封面图片
	 */
	private void deleteZipRarLocalCoverImage(String fileName){
		// Keeps the part after the last "=" and deletes SplashActivity.extractFilePath plus that
		// part plus ".jpg" if the file exists; e.g. "abc=Book" leads to extractFilePath +
		// "Book.jpg".
		String name = fileName.substring(fileName.lastIndexOf("=") + 1);
		String path = SplashActivity.extractFilePath + name + ".jpg";
		File imgFile = new File(path);
		if(imgFile != null && imgFile.exists()){
			imgFile.delete();
		}
	}
	
	/**
	 * Starts the screen recorded in openActivity. The three library cases share
	 * DocinLibraryActivity and differ only in the currentTab extra (0, 1 or 2).
	 */
	public void jumpToSecond()
	{
		Intent in = new Intent();
		switch (openActivity)
		{
			case FromCatalogActivity:
				in.setClass(DocinShelvesActivity.this,
	    				CatalogActivity.class);
	    		break;
			case FromCatalogBookInfoActivity:
				in.setClass(DocinShelvesActivity.this,
		    			CatalogBookInfoActivity.class);
		    	break;
			case FromCatalogWebViewActivity: 
				in.setClass(DocinShelvesActivity.this,
						CatalogWebviewActivity.class);
			    break;
			case FromDocinRecommend:
				in.setClass(DocinShelvesActivity.this,
						DocinLibraryActivity.class);
				in.putExtra("currentTab",0);
				
			    break;
			case FromDocinCategory:
				in.setClass(DocinShelvesActivity.this,
							DocinLibraryActivity.class);
				in.putExtra("currentTab",1);
			    break;	
			case FromDocinSearchy:
				in.setClass(DocinShelvesActivity.this,
							DocinLibraryActivity.class);
				in.putExtra("currentTab",2);
			    break;
			case 6: 
				in.setClass(DocinShelvesActivity.this,
							DocinFetchbookActivity.class);
				break;
			case FromFinalActivity:
				in.setClass(DocinShelvesActivity.this,
    				FinalActivity.class);
				break;
			case FromPirateCommentListViewActivity: 
				in.setClass(DocinShelvesActivity.this,
						PirateCommentListViewActivity.class);
				break;
		}
		startActivity(in);
	}
	

	/**
	 * Bottom tab bar. The all, books and documents tabs swap the shown list and clear both
	 * selections, but only in normal mode; in edit mode they show a toast instead. The reading tab
	 * reopens the most recent book, and more_info starts MoreMenuActivity.
	 */
	class DocinShelves_Bottom_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_all_book:
				shelves_All_Bottom_Button_change();
				break;
			case R.id.reading_book:
				shelves_Reading_Bottom_Button_change();
				break;
			case R.id.epub_book:
				shelves_Epub_Bottom_Button_change();
				break;
			case R.id.txt_book:
				shelves_Txt_Bottom_Button_change();
				break;
			case R.id.more_info:
				shelves_Moreinfo_Bottom_Button_change();
				Intent intent = new Intent(DocinShelvesActivity.this, MoreMenuActivity.class);
		        startActivity(intent);
				break;
			}
		}
		
		/**
		 * Shows everything in the folder. The tab is highlighted in orange and the other tabs
		 * reset to black, then all_button_status_flag is set false and the rest true. The grid is
		 * resized in both normal and edit mode.
		 */
		private void shelves_All_Bottom_Button_change(){
			if (all_button_status_flag){
				if(editButton.getVisibility() == View.VISIBLE){
					all_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button_line);
					all_book_Button.setTextColor(Color.rgb(0xff, 0x4d, 0x07));
					myFileList = new ShelvesFileInfoList(DocinShelvesActivity.this, 0, DocinCon.CURRENT_FOLDER);
					imgAdapter.setFlag(false);
					imgAdapter.setBList(myFileList.getFileArrayList());
					imgAdapter.setBookMarkList(dealBookmarks(containBookmarksBooksList));
					selectItem = new int[imgAdapter.getCount()];
					for (int i = 0; i < selectItem.length; i++) {
						selectItem[i] = 0;
					}
					imgAdapter.setSelectItem(selectItem);
					imgAdapter.notifyDataSetChanged();
					
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(true);
					myAdapter.setBList(myFileList.bsList);
					myAdapter.setAdapterList(dealBookmarks(containBookmarksBooksList));
					selectListItem = new int[myAdapter.getCount()];
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}
					myAdapter.setListSelectItem(selectListItem);
					myAdapter.notifyDataSetChanged();
					
					reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					reading_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					books_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					books_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					document_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					document_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					more_info_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					more_info_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					
					all_button_status_flag = false;
					reading_button_status_flag = true;
					books_button_status_flag = true;
					document_button_status_flag = true;
					moreinfo_button_status_flag = true;
				}else 
				{
					Toast.makeText(DocinShelvesActivity.this, "编辑完成后，进行操作！",
							Toast.LENGTH_SHORT).show();
				}
				backgroundSetting();
			}
		}
		
		/**
		 * Opens the most recent book: a .pdf goes to MMPDFReaderActivity and anything else to the
		 * reader broadcast. The highlight is reset and the flag stays true, so the tab can be
		 * pressed again. An empty path is treated as having no book in progress.
		 */
		private void shelves_Reading_Bottom_Button_change(){
			if(reading_button_status_flag){
				reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button_line);
				reading_book_Button.setTextColor(Color.rgb(0xff, 0x4d, 0x07));
				BooksSqlite bSqlite = new BooksSqlite(DocinShelvesActivity.this);
				String RecentPath = bSqlite.getRecentFilePath();
				if (RecentPath.equals("")) {
					Toast
							.makeText(DocinShelvesActivity.this, "没有在读的书目",
									Toast.LENGTH_SHORT).show();
					reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					reading_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
				} else {
					if(RecentPath.toLowerCase().endsWith(".pdf")){
						File file = new File(RecentPath);
						Intent intent = new Intent(DocinShelvesActivity.this, MMPDFReaderActivity.class);
						intent.setAction(OPEN_FROM_SHELVES);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						startActivity(intent);
						MobclickAgent.onEvent(DocinShelvesActivity.this, "Event_Read", "pdf");
					} else {
						Intent intent = new Intent().setAction(
								"com.pelvetor.reader.shelves.ACTION_FBREADER")
								.putExtra("BookPath", RecentPath);
						intent.putExtra("SNRaction", OPEN_FROM_SHELVES);
						sendBroadcast(intent);
					}
					reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					reading_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					reading_button_status_flag = true;
				}
				bSqlite.closeDataBase();
			}
		}
		
		/**
		 * Shows books only (BOOKS_ONLY), with the same highlight, selection reset and flag
		 * handling as the all tab.
		 */
		private void shelves_Epub_Bottom_Button_change(){
			if (books_button_status_flag){
				if(editButton.getVisibility() == View.VISIBLE){
					books_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button_line);
					books_book_Button.setTextColor(Color.rgb(0xff, 0x4d, 0x07));
					myFileList_books = new ShelvesFileInfoList(
							DocinShelvesActivity.this, BOOKS_ONLY, DocinCon.CURRENT_FOLDER);
					imgAdapter.setFlag(false);

					imgAdapter.setBList(myFileList_books.getFileArrayList());
					imgAdapter.setBookMarkList(dealBookmarks(containBookmarksBooksList));
					selectItem = new int[imgAdapter.getCount()];
					for (int i = 0; i < selectItem.length; i++) {
						selectItem[i] = 0;
					}
					imgAdapter.setSelectItem(selectItem);
					imgAdapter.notifyDataSetChanged();
					
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(true);
					myAdapter.setBList(myFileList_books.bsList);
					myAdapter.setAdapterList(dealBookmarks(containBookmarksBooksList));
					selectListItem = new int[myAdapter.getCount()];
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}
					myAdapter.setListSelectItem(selectListItem);
					myAdapter.notifyDataSetChanged();
					
					all_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					all_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					reading_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					document_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					document_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					more_info_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					more_info_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					
					books_button_status_flag = false;
					all_button_status_flag = true;
					reading_button_status_flag = true;
					document_button_status_flag = true;
					moreinfo_button_status_flag = true;
				}else
				{
					Toast.makeText(DocinShelvesActivity.this, "编辑完成后，进行操作！",
							Toast.LENGTH_SHORT).show();
				}
				backgroundSetting();
			}
		}
		
		/**
		 * Shows documents only (DOCUMENT_ONLY), with the same highlight, selection reset and flag
		 * handling as the all tab.
		 */
		private void shelves_Txt_Bottom_Button_change(){
			if (document_button_status_flag){
				if(editButton.getVisibility() == View.VISIBLE){
					document_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button_line);
					document_book_Button.setTextColor(Color.rgb(0xff, 0x4d, 0x07));
					myFileList_document = new ShelvesFileInfoList(
							DocinShelvesActivity.this, DOCUMENT_ONLY, DocinCon.CURRENT_FOLDER);
					imgAdapter.setFlag(false);

					imgAdapter.setBList(myFileList_document.getFileArrayList());
					imgAdapter.setBookMarkList(dealBookmarks(containBookmarksBooksList));
					selectItem = new int[imgAdapter.getCount()];
					for (int i = 0; i < selectItem.length; i++) {
						selectItem[i] = 0;
					}
					imgAdapter.setSelectItem(selectItem);
					imgAdapter.notifyDataSetChanged();
					
					myAdapter.setFlag(false);
					myAdapter.setUnSelect(true);
					myAdapter.setBList(myFileList_document.bsList);
					myAdapter.setAdapterList(dealBookmarks(containBookmarksBooksList));
					selectListItem = new int[myAdapter.getCount()];
					for (int i = 0; i < selectListItem.length; i++) {
						selectListItem[i] = 0;
					}
					myAdapter.setListSelectItem(selectListItem);
					myAdapter.notifyDataSetChanged();
					
					all_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					all_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					reading_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					reading_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					books_book_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					books_book_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					more_info_Button.setBackgroundResource(R.drawable.bookshelf_bottom_button);
					more_info_Button.setTextColor(Color.rgb(0x00, 0x00, 0x00));
					
					document_button_status_flag = false;
					all_button_status_flag = true;
					reading_button_status_flag = true;
					books_button_status_flag = true;
					moreinfo_button_status_flag = true;
				}
				else
				{
					Toast.makeText(DocinShelvesActivity.this, "编辑完成后，进行操作！",
							Toast.LENGTH_SHORT).show();
				}
				backgroundSetting();
			}
		}
		
		private void shelves_Moreinfo_Bottom_Button_change(){
		}
    	
    }
	
	public void onDestroy(){
		// Unregisters the receiver registered in onCreate before the superclass tears the activity
		// down.
		unregisterReceiver(broadIntent);
		super.onDestroy();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
	}
	
	public static Uri getUri(String path){
		Uri uri = Uri.fromFile(new File(path));
		return uri;
	}
	
	/**
	 * Maps an extension to a MIME type, ignoring case. The checks run in sequence and the last
	 * match wins. Any extension not listed, e.g. "mp3", keeps the default "text/plain".
	 */
	public static String getType(String Extention){
		String typeString = "text/plain";

		if(Extention.equalsIgnoreCase("txt"))
			typeString = "text/plain";
		if(Extention.equalsIgnoreCase("pdf"))
			typeString = "application/pdf";
		if(Extention.equalsIgnoreCase("doc")
				|| Extention.equalsIgnoreCase("docx")
				||Extention.equalsIgnoreCase("rtf"))
			typeString = "application/msword";
		if(Extention.equalsIgnoreCase("jpg")||Extention.equalsIgnoreCase("bmp")||Extention.equalsIgnoreCase("gif")||Extention.equalsIgnoreCase("png")||Extention.equalsIgnoreCase("tif")||Extention.equalsIgnoreCase("jpeg"))
			typeString = "image/*";
		if(Extention.equalsIgnoreCase("ppt")|| Extention.equalsIgnoreCase("pptx"))
			typeString = "application/vnd.ms-powerpoint";
		if(Extention.equalsIgnoreCase("xls")|| Extention.equalsIgnoreCase("xlsx"))
			typeString = "application/vnd.ms-excel";
		if(Extention.equalsIgnoreCase("epub"))
			typeString = "application/epub+zip";
		
		
		return typeString;
	}
	
	/**
	 * Asks another app to view the file with ACTION_VIEW and the MIME type from getType. When no
	 * app can handle it, a toast is shown and the book is not recorded as recent.
	 * hasBooksMoveToShelf is set either way, so onResume reloads the shelf.
	 */
	private void openFileOtherSoftware(String filePath, Long book_id){
		boolean document_opened = true;
		
		Intent intent = new Intent();	
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		
		String extensionString = filePath.substring(filePath
		.lastIndexOf(".") + 1);
		
		intent.setDataAndType(DocinShelvesActivity.getUri(filePath),
				DocinShelvesActivity.getType(extensionString));
		
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(DocinShelvesActivity.this, "没有找到打开 " + extensionString + " 的应用.",
                            Toast.LENGTH_SHORT).show();
			document_opened = false;
		}
		
		if(document_opened){
			BooksSqlite booksSqlite = new BooksSqlite(this);
			booksSqlite.insertRecentBooke(book_id);
			booksSqlite.closeDataBase();
		}
		
		hasBooksMoveToShelf = true;
	}
	
	/**
	 * Builds the zip/rar popup once: screen width less 60 pixels, dismissable by touching outside,
	 * and focusable. Picking an entry finishes this screen, starts FBReader on the entry's path
	 * with FLAG_ACTIVITY_CLEAR_TOP, then dismisses the popup and sets it to null.
	 */
	private void initPopWindow(Context mContext) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View popunwindwow = factory.inflate(R.layout.zip_rar_layout, null);
		zipRarListView = (ListView) popunwindwow.findViewById(R.id.zip_rar_list);
		mPopupWindow = new PopupWindow(popunwindwow, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setWidth(screenWidth - 60);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		zipRarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (zipRarAdapter != null) {
					ZipRarFile folder = zipRarAdapter.getBsList().get(position);
					final String filePath = folder.getFilePath();
					finish();
					DocinShelvesActivity.this.startActivity(
							new Intent(getApplicationContext(), FBReader.class)
									.setAction(
											"OPEN_FROM_SHELVES")
									.putExtra("BookPath", filePath).addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP));
					
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
				}
			}
		});
		
		Button btnCancel = (Button)popunwindwow.findViewById(R.id.zip_rar_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Shows the popup centred on mainView, 50 pixels below centre, when it is hidden. If it is
	 * already showing, it is dismissed and the field set to null.
	 */
	private void showPopupWindow(View view) {

		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 50);
		} else {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}
	
}
