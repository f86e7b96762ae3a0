/*
 * Shows a book's table of contents and its bookmarks as two tabs over the current BookDocument
 * taken from the application, and sends the reader's choice back to the calling screen through the
 * result intent. onCreate reads theme and orientation settings, builds the views, and registers
 * three receivers, which onDestroy unregisters. The contents list loads on a background thread
 * from onResume while the static tocLoaded flag is false. Bookmarks load when their tab opens,
 * after contents rows stored in the database have been turned into bookmarks and deleted. For
 * SPLIT books, a share bar and a buy view that starts a full-book download are also set up.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.UserAccountManager;
import app.book.BookContentWriter;
import app.gesture2.ReaderSettings;
import app.reader.BookDocument;
import app.reader.BookDocument.BookFormat;
import app.reader.CBookReader;
import app.reader.data.BookLocation;
import app.reader.data.Bookmark;
import app.util.VerifyDialogs;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.broadcast.DocinBookReceiver;
import com.pelvetor.cloud.CloudSettings;
import com.pelvetor.comtools.Logger;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.database.DatabaseModel;
import com.pelvetor.database.entity.TOCEntity;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.share.widget.ShareBar;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.simonvt.messagebar.MessageBar;

/**
 * Acts as the click listener for every tab and edit button and for buyView, and as the cancel
 * listener for progressDialog.
 */
public class ReadInfoActivity extends Activity implements
		DialogInterface.OnCancelListener, View.OnClickListener {

    private ListView bookmarkList;
    ListView tocList;
	RelativeLayout tocLayout;
	RelativeLayout bookmarkLayout;
	RelativeLayout emptyLayout;
	Button tocTabButton;
	Button bookmarkTabButton;
	Button editButton;
	Button deleteButton;
	Button backButton;
	ImageButton cancelEditButton;
	TextView titleView;
	View buyView;
	String title;
    ProgressDialog waitDialog = null;
	/**
	 * Both the edit and cancel-edit buttons flip this flag, and the bookmark adapter is notified
	 * after each flip so its rows redraw.
	 */
	boolean editMode = false;
	/**
	 * One of "night", "green" or "day", set once in onCreate; the tab styling code compares
	 * against exactly these strings.
	 */
	String theme = "";
	int textColor = 0;
	int pageIndex = 0;
	public int selectedIndex = -1;
	/**
	 * Static, so it outlives this instance: once it is true, onResume in every later instance
	 * skips loadToc.
	 */
	static boolean tocLoaded = false;
	
	/**
	 * Deleting bookmarks assigns a freshly built list to this field rather than removing entries
	 * in place.
	 */
	ArrayList bookmarks;
	ArrayList cachedItems;
	ArrayList noteItems;
	ArrayList markItems;
	ArrayList chapterItems;
	ArrayList selectedChapters;
	/**
	 * Cleared when edit mode is entered and again after a delete.
	 */
	ArrayList selectedBookmarks;
		
	int[] indexes;
	
	BookDocument reader;

	MessageBar messageBar;
	TocListAdapter tocAdapter;

	BookmarkListAdapter bookmarkAdapter;	
	private DocinBookReceiver broadcastHelper;

    ProgressDialog progressDialog;

    /**
     * Stays -1 unless onResume finds a logged-in account.
     */
    private long userId = -1;
    private long bookId = -1;
    ShareBar shareBar;
	
	final int MODE_NONE = 0;
	final int MODE_ONE = 1;
	final int MODE_TWO = 2;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application-wide activity list; onDestroy removes it again.
		DocinApplication.getInstance().addActivity(this);
        Logger.log("ReadInfoActivity taskid:="+getTaskId());
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.bookinfo);
		// May be null; loadToc and loadBookmarks skip their work in that case.
		reader = DocinApplication.getInstance().getMyBook();

		messageBar = new MessageBar(this);
		applyOrientation();
		RelativeLayout rootView = (RelativeLayout)findViewById(R.id.bookinfo_container);
		rootView.setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
		textColor = ReaderSettings.getInstance().getTextColor();	
		int theme = ReaderSettings.getInstance().getThemeType();
		// Theme type 3 maps to "night", 2 to "green", and any other value to "day".
		if (theme == 3)
			this.theme = "night";
		else if (theme == 2)
			this.theme = "green";
		else
			this.theme = "day";
		// These lists must exist before initViews, because initViews may call showBookmarks, which
		// reads bookmarks.
		bookmarks = new ArrayList();
		selectedBookmarks = new ArrayList();
		chapterItems = new ArrayList();
		noteItems = new ArrayList();
		markItems = new ArrayList();
		cachedItems = new ArrayList();

		initViews();		
	
		// Unregistered and nulled in onDestroy.
		broadcastHelper = new DocinBookReceiver(this, new ReadInfoBroadcastListener(this));
		broadcastHelper.register();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zenvivel.mmbookreader.ReadInfoActivity.REFRESH");

		// Wrapped in try so a failed registration does not abort onCreate; the matching unregister
		// in onDestroy is wrapped the same way, since unregistering a receiver that was never
		// registered throws.
		try {
			registerReceiver(refreshReceiver,intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		registerChapterReceiver();
	}
    
    private void initViews() {

        View rootView = findViewById(R.id.bookinfo_container);
        // Only SPLIT books get a share bar; the reader's encoding serves as both the share data
        // and the book id.
        if (reader != null && reader.getFormat() == BookFormat.SPLIT) {
            BookDocument onlineReader = reader;

            shareBar = new ShareBar(this, rootView);
            shareBar.setBookData(onlineReader.encoding);
            BookInfo book = new BookInfo();
            book.setBook_id(onlineReader.encoding);
            book.setTitle(onlineReader.title);
            book.setCover_url(onlineReader.coverUrl);
            shareBar.setBookInfo(book);

            shareBar.setOnShareClickListener(new ShareClickListener(this));
        }
		tocLayout = (RelativeLayout)findViewById(R.id.bookinfo_toc_container);
		bookmarkLayout = (RelativeLayout)findViewById(R.id.bookinfo_bookmark_container);
		emptyLayout = (RelativeLayout)findViewById(R.id.bookinfo_empty_container);
		bookmarkList = (ListView)findViewById(R.id.bookmark_list);
		tocList = (ListView)findViewById(R.id.toc_list);
		titleView = (TextView)findViewById(R.id.bookinfo_title);
		buyView = findViewById(R.id.buyView);
		buyView.setOnClickListener(this);

		// Hiding buyView for every non-SPLIT book is what lets downloadFullBook treat the reader
		// as an online book.
		if (!(reader != null && reader.getFormat() == BookFormat.SPLIT)) {
			buyView.setVisibility(View.GONE);
		}
		cancelEditButton = (ImageButton)findViewById(R.id.bookinfo_cancel_edit_button);
		cancelEditButton.setOnClickListener(this);
		editButton = (Button)findViewById(R.id.bookinfo_edit_button);

		editButton.setOnClickListener(this);
		deleteButton = (Button)findViewById(R.id.bookinfo_delete_button);
		deleteButton.setOnClickListener(this);
		tocTabButton = (Button)findViewById(R.id.bookinfo_toc_button);
		tocTabButton.setOnClickListener(this);
		bookmarkTabButton = (Button)findViewById(R.id.bookinfo_bookmark_button);
		bookmarkTabButton.setOnClickListener(this);
		backButton = (Button)findViewById(R.id.bookinfo_back_button);
		backButton.setOnClickListener(this);
        if (waitDialog == null)
            waitDialog = new ProgressDialog(this, R.style.dialog);
        // Shown by downloadFullBook and made non-cancelable.
        progressDialog = new ProgressDialog(this, R.style.dialog);
        progressDialog.setCancelable(false);

        progressDialog.setOnCancelListener(this);
        progressDialog.setCanceledOnTouchOutside(false);


        // With DidOpenBookMark the bookmark tab opens first; otherwise the tabs are styled for the
        // contents tab.
        if (getIntent().getBooleanExtra("DidOpenBookMark", false)) {
            showBookmarks();
        } else {
            applyTheme();
        }
	}
	
	/**
	 * Styles the tabs for the contents view exactly as showToc does. Night uses the settings text
	 * color on both tabs; green and day use the day font color on the contents tab and the green
	 * font color on the bookmark tab.
	 */
	private void applyTheme() {
		if (theme.equals("night")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_select);
			tocTabButton.setTextColor(textColor);
			bookmarkTabButton.setTextColor(textColor);
		}
		else if (theme.equals("green")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_select);
			tocTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
		}
		else if (theme.equals("day")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_select);
			tocTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the flag is static, this loads the contents once per process rather than once
		// per screen.
		if (!tocLoaded) {
			Logger.log("xxx", "get toc");
			loadToc(true);
		}
		MobclickAgent.onResume(this);
        UserAccountManager userAccount = new UserAccountManager(this);
        if (userAccount.isLoggedIn()) {
            // userId stays -1 when no one is logged in.
            // parseLong throws if uid is not numeric.
            userId = Long.parseLong(userAccount.userAddress);
        }
	}

    @Override
    public void finish() {
        // Every exit path ends here, including the back button, onBackPressed and returnToChapter,
        // so each one gets the fade transition.
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

	/**
	 * The reload flag is passed to TocLoadTask unchanged; nothing happens when there is no reader.
	 */
	protected void loadToc(final boolean reload) {
		if (reader != null) {
            new Thread(new TocLoadTask(this, reload)).start();
		}
		
	}



	private void registerChapterReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("getChapterInfoSuccess");	
		// Not exported, so only broadcasts sent from inside the app reach chapterInfoReceiver.
		registerReceiver(chapterInfoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Field initializers run before onCreate, so this receiver already exists when
	 * registerChapterReceiver uses it.
	 */
	private BroadcastReceiver chapterInfoReceiver = new ChapterInfoReceiver(this);
	

    
	@Override
    protected void onPause() {  
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
		if (broadcastHelper != null) {
			broadcastHelper.unregister();
			broadcastHelper = null;
		}
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		// Unlike refreshReceiver, this unregister is not wrapped in try.
		if (chapterInfoReceiver != null) {
			unregisterReceiver(chapterInfoReceiver);
			chapterInfoReceiver = null;
		}
	}

	private void applyOrientation() {
		int targetOrientation = CloudSettings.getScreenOrientation(this);
		// 0 requests portrait and 1 requests landscape; any other value leaves the requested
		// orientation unchanged.
		if (targetOrientation == 0)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (targetOrientation == 1)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		

	}	
	
	/**
	 * Requires reader to be a CBookReader. The list is filled from the bookmark helper only while
	 * it is empty, so switching tabs again does not add duplicates.
	 */
	private void loadBookmarks() {
		if (reader != null) {
            saveBookmarks();// 首先把目录保存至书签
			if (bookmarks.size() == 0) {
				ArrayList items = new ArrayList(((CBookReader) reader).getBookmarkHelper().bookmarks);
				if (items != null && !items.isEmpty()) {
					for (int i = 0; i < items.size(); i++) {
						Bookmark bookmark = (Bookmark)items.get(i);
						bookmarks.add(bookmark);						
					}
				}
			}
		}
	}

	// 向数据库保存目录数据
	private void saveBookmarks() {
		ArrayList bookmarks;
		// Stored contents rows are keyed by the book's file length.
		bookmarks = DatabaseModel.getInstance().getTOCLists(reader.fileLength);
		if (bookmarks != null && bookmarks.size() > 0) {	
			
			// UMD rows are skipped here, but the delete below still removes them.
			if (reader.getFormat() != BookFormat.UMD) { // xxx, not supported for umd yet
				for (int i = 0; i < bookmarks.size(); i++) {
					TOCEntity tocItem = (TOCEntity)bookmarks.get(i);		
					Bookmark bookmark = new Bookmark();
					bookmark.content = tocItem.getContent();
					// By default the bookmark keeps the row's chapter, paragraph and string
					// indices unchanged.
					BookLocation chapterIndex = new BookLocation(tocItem.getChapterIndex(), tocItem.getParagraphIndexInChapter(), tocItem.getStringIndexInParagraph());
					// For EPUB the row's chapter number is used as a position in reader.chapters
					// and replaced by that chapter's own chapterIndex; a position past the end
					// falls back to chapter 0 but keeps the paragraph and string indices.
					if (reader.getFormat() == BookFormat.EPUB) {
						if (tocItem.getChapterIndex() < reader.chapters.size()) {
							chapterIndex = 
								new BookLocation(reader.chapters.get(tocItem.getChapterIndex()).getLocation().chapterIndex, tocItem.getParagraphIndexInChapter(), tocItem.getStringIndexInParagraph());
						} 
						else {
							chapterIndex = new BookLocation(0, tocItem.getParagraphIndexInChapter(), tocItem.getStringIndexInParagraph());
							
						}
					}
					DecimalFormat format = new DecimalFormat("0.00");
					// The reader's progress is divided by 100 and shown with two decimals, for
					// example 4567 becomes "45.67%".
					String progress = format.format(reader.getProgressOf(chapterIndex)/100f) + "%";
					bookmark.location = chapterIndex;
					bookmark.locationInfo = progress;
					((CBookReader) reader).getBookmarkHelper().saveBookmark(reader.fileLength, bookmark);
				}
			}
            // Deleting the rows after conversion means each stored set is turned into bookmarks
            // only once.
            DatabaseModel.getInstance().deleteTOC(reader.fileLength);
		}
	}
	
    private void showBookmarks() {
		loadBookmarks();
		// An empty list hides both tabs' content and shows the empty view instead.
		if (bookmarks.size() == 0) {
			bookmarkLayout.setVisibility(View.GONE);
			tocLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			// The adapter is created on first use and only notified after that.
			if (bookmarkAdapter == null)
				bookmarkAdapter = new BookmarkListAdapter(this, bookmarkList);
			else
				bookmarkAdapter.notifyDataSetChanged();
			bookmarkLayout.setVisibility(View.VISIBLE);
			tocLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
		// Uses the "_nosplit" drawables, and for green and day it swaps the font colors used on
		// the contents tab.
		int textColor = 0;
		if (theme.equals("night")) {
			textColor = ReaderSettings.getInstance().getTextColor();
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_normal_nosplit);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_select_nosplit);
			tocTabButton.setTextColor(textColor);
			bookmarkTabButton.setTextColor(textColor);
		}
		else if (theme.equals("green")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_normal_nosplit);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_select_nosplit);
			tocTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
		}
		else if (theme.equals("day")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_normal_nosplit);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_select_nosplit);
			tocTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
		}
	}
    
	private void showToc() {
		// Created on first use, then only notified.
		if (tocAdapter == null) {
			tocAdapter = new TocListAdapter(this, tocList);
		} else
			tocAdapter.notifyDataSetChanged();
		if (theme.equals("night")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_night_select);
			tocTabButton.setTextColor(textColor);
			bookmarkTabButton.setTextColor(textColor);
		}
		else if (theme.equals("green")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_green_select);
			tocTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
		}
		else if (theme.equals("day")) {
			tocTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_normal);
			bookmarkTabButton.setBackgroundResource(R.drawable.bookmarkpagebutton_day_select);
			tocTabButton.setTextColor(getResources().getColor(R.color.day_theme_font_color));
			bookmarkTabButton.setTextColor(getResources().getColor(R.color.green_theme_font_color));
		}
		tocLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		bookmarkLayout.setVisibility(View.GONE);			
	}
	
	@Override
	public void onClick(View view) {
		if (view == bookmarkTabButton) {
			showBookmarks();
		}
		else if (view == tocTabButton) {
			showToc();
		}
		else if (view == editButton) {
			// Entering edit mode clears any earlier selection, shows the cancel button and hides
			// edit and delete.
			editMode = !editMode;
			bookmarkAdapter.notifyDataSetChanged();
			selectedBookmarks.clear();
			cancelEditButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
			if (bookmarks.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				bookmarkLayout.setVisibility(View.GONE);
				tocLayout.setVisibility(View.GONE);
			}
		}
		else if (view == deleteButton) {

			if (selectedBookmarks.size() != 0) {
				// The database removal runs on a background thread while the visible list is
				// rebuilt here from a copy, minus each selected bookmark.
				new Thread(new DeleteBookmarksTask(this)).start();
				ArrayList newBookmarks = new ArrayList(bookmarks);
                for (Bookmark bookmark : (ArrayList<Bookmark>) selectedBookmarks) {
					newBookmarks.remove(bookmark);
				}
				selectedBookmarks.clear();
				bookmarks = newBookmarks;
				bookmarkAdapter.notifyDataSetChanged();
				if (bookmarks.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					bookmarkLayout.setVisibility(View.GONE);
					tocLayout.setVisibility(View.GONE);
				}				
			} else
				messageBar.show("当前未选中任何一项！", "Button", R.drawable.amz_myshelf_popup_error, null);
			
		}
		else if (view == cancelEditButton) {
			// Leaving edit mode restores the edit and delete buttons but keeps the current
			// selection.
			editMode = !editMode;
			bookmarkAdapter.notifyDataSetChanged();

			cancelEditButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		}
		else if (view == backButton) {
			Intent intent = new Intent();
			// DidOpenBookMark is true whenever the contents tab is not visible, meaning the
			// bookmark or empty view was on screen. The caller can then reopen on that tab.
			if (tocLayout.getVisibility() == View.VISIBLE)
				intent.putExtra("DidOpenBookMark", false);
			else
				intent.putExtra("DidOpenBookMark", true);
			this.setResult(Activity.RESULT_CANCELED, intent);
			finish();
		} else if (view == buyView) {
            downloadFullBook();
		}
	}


    /**
     * Starts a whole-book download from chapter 0. It assumes a SPLIT (online) book; buyView, the
     * only caller, is hidden for other formats. Nothing is shown once the activity is finishing.
     */
    private void downloadFullBook() {
        if (!isFinishing()) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                // The panel layout replaces the dialog's content, which is only possible once the
                // dialog window has been shown.
                progressDialog.getWindow().setContentView(R.layout.panel);
            }
            final BookDocument onlineReader = reader;
            // The loader uses the book's encoding as its id and its description as the root
            // directory, runs silently, and reports to FullBookDownloadListener.
            final BookContentWriter loader = new BookContentWriter(onlineReader.encoding);
            loader.setRootDir(onlineReader.description);
            loader.setErrorCode(0);
            loader.setSilent(true);
            loader.setCallback(new FullBookDownloadListener(this));

            loader.load();
            // The Handler is bound to the main thread (this runs from onClick), so the check task
            // runs there about one second after the load starts.
            new Handler().postDelayed(new FullBookCheckTask(this, onlineReader), 1000);


        }
    }
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Returns the same tab information as the back button.
		if (tocLayout.getVisibility() == View.VISIBLE)
			intent.putExtra("DidOpenBookMark", false);
		else
			intent.putExtra("DidOpenBookMark", true);
		this.setResult(Activity.RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}
	
	BroadcastReceiver refreshReceiver = new ReadInfoRefreshReceiver(this);

	@Override
	public void onCancel(DialogInterface dialog) {
		// Shown whenever progressDialog is canceled.
		ToastUtils2.showToast(this.getApplicationContext(), "正在生成目录，请耐心等待...");
	}

    public void showBuyDialog() {
        // Offers an OK/Cancel prompt to buy the whole book; the choice goes to BuyDialogListener.
        VerifyDialogs.showOkCancelDialog(new BuyDialogListener(this), this, "温馨提示", "您可通过购买阅读全书！", "确定", "取消");
    }

    /**
     * 检查是否可显示的格式
     */
    public boolean isDisplayableType(int format)
    {  
        boolean isDisplayable = false;  
        // Only the values 1 and 3 count; any other value, including 0, gives false.
        if(format == 1 || format == 3){  
            isDisplayable = true;  
        }  
        return isDisplayable;  
    }

	final void returnToChapter(int index) {
		Intent intent = new Intent();
		// Always points to the start of a chapter. For example, index 5 gives ChapterIndex 5 with
		// paragraph and string indices 0.
		BookLocation chapterIndex = new BookLocation(index, 0, 0);
		intent.putExtra("ChapterIndex", chapterIndex.chapterIndex);
		intent.putExtra("ParagraphIndexInChapter", chapterIndex.paragraphIndexInChapter);
		intent.putExtra("StringIndexInParagraph", chapterIndex.stringIndexInParagraph);	
		intent.putExtra("DidOpenBookMark", false);
		// The location travels in the extras even though the result code is RESULT_CANCELED.
		this.setResult(Activity.RESULT_CANCELED, intent);
        finish();
	}
	
	/**
	 * Parses each chapter title as an integer and returns the position whose value equals index.
	 * For example, titles "3", "4", "5" with index 4 give 1. With no match, or for any other
	 * format, it returns 0, and a non-numeric title throws NumberFormatException.
	 */
	final int findChapterIndex(int index) {
		if (reader.getFormat() == BookFormat.SPLIT) {
			BookDocument onlineReader = reader;
			for (int i = 0; i < onlineReader.chapters.size(); i++) {
				if (Integer.parseInt(onlineReader.chapters.get(i).chapterTitle) == index)
					return i;
			}
		} else if (reader.getFormat() == BookFormat.DOC || reader.getFormat() == BookFormat.DOCX) { // 文档类
			BookDocument docReader = reader;
			for (int i = 0; i < docReader.chapters.size(); i++) {
				if (Integer.parseInt(docReader.chapters.get(i).chapterTitle) == index)
					return i;
			}
			return 0;
		}
		else if (reader.getFormat() == BookFormat.UMD) {
			BookDocument umdReader = reader;
			for (int i = 0; i < umdReader.chapters.size(); i++) {
				if (Integer.parseInt(umdReader.chapters.get(i).chapterTitle) == index)
					return i;
			}
		}
		return 0;
	}
}
