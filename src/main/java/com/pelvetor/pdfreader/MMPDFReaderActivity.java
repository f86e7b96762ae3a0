/*
 * Runs a PDF reader that uses one ViewFlipper to switch between a thumbnail preview and a
 * page-reading view. onStart makes sure the book database exists before openBook runs. openBook
 * resolves the file from the intent's data URI, looks up its Book record and gathers the visible
 * bookmarked pages for that book. It then opens the PDF at the stored page and fills the preview.
 * Messages posted to the public handler set up and move the vertical page seek bar, swap the
 * bookmark button image and fade the toolbar in or out. Stored reading positions and bookmarks use
 * the paragraph index as the page number.
 */
package com.pelvetor.pdfreader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelvetor.android.fbreader.SQLiteBooksDatabase;
import com.pelvetor.fbreader.library.Book;
import com.pelvetor.fbreader.library.Bookmark;
import com.pelvetor.pdfreader.base.PDFPageLoader;
import com.pelvetor.pdfreader.base.PreviewPageLoader;
import com.pelvetor.reader.shelves.DocinShelvesActivity;
import com.pelvetor.util.BitmapStorer;
import com.pelvetor.util.MM;
import com.pelvetor.util.VerticalSeekBar;
import com.pelvetor.zlibrary.core.filesystem.ZLFile;
import com.pelvetor.zlibrary.core.filesystem.ZLPhysicalFile;
import com.pelvetor.zlibrary.text.view.ZLTextFixedPosition;
import com.pelvetor.zlibrary.text.view.ZLTextPosition;
import com.pelvetor.zlibrary.ui.android.R;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MMPDFReaderActivity extends Activity {

	public PDFPreReadView preView;
	public PDFView view;
	private ViewFlipper vf;

	private Button pre_continue;
	private Button pre_thumb;
	private Button pre_showBookmark;
	private Button read_return;
	private Button read_brower;
	private Button read_addBookmark;
	private TextView readingProgressText;

	/**
	 * Child indexes of the ViewFlipper, passed to setDisplayedChild and changeToView.
	 */
	public static final int VIEW_PREVIEW = 0;
	public static final int VIEW_READ = 1;

	/**
	 * Values of msg.what that the handler below acts on; other values are ignored.
	 */
	public static final int INIT_SEEKBAR = 0;
	public static final int CHANGE_SEEKBAR_PROGRESS = 2;
	public static final int CHANGE_TITLEBAR_SHOW = 4;
	public static final int SHOW_BOOK_MARK = 5;
	public static final int HIDE_BOOK_MARK = 6;
	public static final int CHANGE_TITLEBAR_HIDE = 7;

	/**
	 * Zero-based page that openBook opens, taken from the stored position; it is also the starting
	 * seek bar value when INIT_SEEKBAR arrives.
	 */
	int currentPage = 0;
	
	private Book FB_BOOK;
	private boolean isOpenFromShelves = false;
	/**
	 * Built while the activity is constructed, so messages are handled on the UI thread and may
	 * touch views directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SEEKBAR:
				// msg.obj carries the page count as an Integer; the seek bar is only looked up
				// here, so readingProgress stays null until this message arrives.
				initSeekBar((Integer) msg.obj, currentPage);
				break;
			case CHANGE_SEEKBAR_PROGRESS:
				// The bar runs inverted, with progress = max - page: for max 20 and page 5 the
				// progress is 15.
				readingProgress.setProgress(readingProgress.getMax()
						- ((Integer) msg.obj).intValue());
				break;
			case SHOW_BOOK_MARK:
				read_addBookmark.setBackgroundResource(R.drawable.pdf_bookmark_d);
				break;
			case HIDE_BOOK_MARK:
				read_addBookmark.setBackgroundResource(R.drawable.pdf_bookmark_u);
				break;
			case CHANGE_TITLEBAR_SHOW:
				MM.sysout("CHANGE_TITLEBAR_PROGRESS VISIBLE");
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Visibility changes only when the 300 ms fade ends, so isToolBarVisible
						// reports the old state while the fade runs.
						toolBar.setVisibility(View.VISIBLE);
					}
				});
				toolBar.startAnimation(anim);

				// With at most one page only the toolbar fades in; the return leaves handleMessage
				// without showing the seek bar.
				if (readingProgress.getMax() <= 1)
					return;
				anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						readingProgress.setVisibility(View.VISIBLE);
					}
				});
				readingProgress.startAnimation(anim);
				break;
			case CHANGE_TITLEBAR_HIDE:
				MM.sysout("CHANGE_TITLEBAR_PROGRESS INVISIBLE");
				anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						toolBar.setVisibility(View.INVISIBLE);
					}
				});
				toolBar.startAnimation(anim);
				// The seek bar fades out only if it was shown, which matches the single-page case
				// above.
				if (readingProgress.getVisibility() != View.VISIBLE)
					return;
				anim = new AlphaAnimation(1.0f, 0.0f);
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						readingProgress.setVisibility(View.INVISIBLE);
					}
				});
				readingProgress.startAnimation(anim);
				break;
			}
		}
	};
	View toolBar = null;
	VerticalSeekBar readingProgress = null;

	/**
	 * True only between the start and stop of a touch on the seek bar, so setProgress calls from
	 * CHANGE_SEEKBAR_PROGRESS do not move the reader to another page.
	 */
	private boolean isFromUser = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isOpenFromShelves = false;
		
		setContentView(R.layout.pdf_main);

		vf = (ViewFlipper) findViewById(R.id.PDFFlp);
		// Starts on the preview; openBook switches to the reading view once the PDF has opened.
		vf.setDisplayedChild(VIEW_PREVIEW);
		preView = (PDFPreReadView) findViewById(R.id.PDFPreView);
		view = (PDFView) findViewById(R.id.PDFView);
		readingProgressText = (TextView) findViewById(R.id.reading_progress_text);
		toolBar = findViewById(R.id.pdf_toolbar_view);
		initButtons();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		BitmapStorer.initCacheDirs();
		// Creating the database finishes asynchronously, so openBook runs from its callback on the
		// UI thread; any failure there closes the activity.
		if(SQLiteBooksDatabase.Instance() == null){
			new SQLiteBooksDatabase(this, "READER", new SQLiteBooksDatabase.OnCreateDBFinishCallBack() {
				@Override
				public void onCreateFinish() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								openBook();
							} catch (Exception e) {
								e.printStackTrace();
								finish();
							}
						}
					});
				}
			});
			return;
		}
		
		// openBook runs here when the database already exists; when it was created just above,
		// the callback runs it once creation ends.
		try {
			openBook();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void openBook() throws Exception{
		ArrayList<Integer> bookMarkPage = new ArrayList<Integer>();
		// init path
		Intent intent = getIntent();
		if("OPEN_FROM_SHELVES".equals(intent.getAction())){
			isOpenFromShelves = true;
		}
		// An intent without a data URI gives nothing to open, so the activity closes.
		Uri uri = intent.getData();
		String path = null;
		if (uri != null) {
			path = uri.getPath();
		} else {
			finish();
			return;
		}
		
		File zfile = new File(path);
		MM.sysout("file : "+zfile.exists());
		ZLFile zlfile = new ZLPhysicalFile(zfile);
		MM.sysout("zlfile : " + (zlfile == null));
		FB_BOOK = Book.getByFile(zlfile);
		
		if(FB_BOOK == null){
			Toast.makeText(getApplicationContext(), "打开文件失败", Toast.LENGTH_SHORT).show();
			super.finish();
		}else{
			// bookMark
			List<Bookmark> allBookmarks = Bookmark.bookmarks();
			if (allBookmarks != null && FB_BOOK != null) {
				for (int i = 0; i < allBookmarks.size(); i++) {
					Bookmark bm = allBookmarks.get(i);
					// ParagraphIndex holds a page number, because the bookmark button saves
					// positions as (page, 0, 0).
					if (bm != null && bm.IsVisible == true && bm.getBookId() == FB_BOOK.getId()){
						bookMarkPage.add(bm.ParagraphIndex);
					}
				}
			}

			// start
			if (PDFPageLoader.getInstance().PDF_BOOK == null && FB_BOOK != null) {
				
				// The paragraph index of the stored position is the page that onPause saved.
				ZLTextPosition position = FB_BOOK.getStoredPosition();
				if(position != null){
					currentPage = position.getParagraphIndex();
				}
				
				// startPDF sets BOOK_Size; a value of zero or less means the file could not be
				// read.
				view.startPDF(path, currentPage);
				if(view.BOOK_Size <= 0){
					Toast.makeText(this, "打开文件失败,文件损坏", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
			if(FB_BOOK == null){
				finish();
			}else{
				// If the page loader already held a book, opening is skipped and the existing
				// view.BOOK_Size is reused for the preview.
				preView.init(view.BOOK_Size,bookMarkPage);
				vf.setDisplayedChild(VIEW_READ);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// FB_BOOK is null when no book was opened, for example with no data URI or a failed
		// lookup; the catch lets pausing go on without saving a position.
		try {
			//————pdf特殊处理，书签都使用了getParagraphIndex【即未使用key】，所以位置信息需要标记到此类位置。
			ZLTextFixedPosition position = new ZLTextFixedPosition(view.currentPageIndex, 0, 0);
			FB_BOOK.storePosition(position);
		} catch (NullPointerException e){}
	}

	public boolean isToolBarVisible() {
		return toolBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * Example: max 20 and current 5 set progress 15, the same inverted mapping that
	 * CHANGE_SEEKBAR_PROGRESS uses.
	 */
	private void initSeekBar(int max, int current) {
		readingProgress = (VerticalSeekBar) findViewById(R.id.reading_progress);
		readingProgress.setMax(max);
		readingProgress.setProgress(max - current);

		readingProgress
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(
							final VerticalSeekBar seekBar, final int progress,
							boolean fromUser) {
						if (isFromUser) {
							// The page is max - progress: max 20 and progress 15 go to page 5, and
							// the label shows the one-based number 6.
							view.gotoPage(seekBar.getMax() - progress);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									int[] location = new int[2];
									seekBar.getLocationOnScreen(location);

									readingProgressText.setText(""
											+ (seekBar.getMax() - progress + 1));

									int seekBarPosition = seekBar
											.getThumbTopOnScreen();

									// The label is centred on the thumb by padding its holder view
									// down to the thumb top minus half the label height.
									int textaddPadding = seekBarPosition
											- (readingProgressText.getHeight() / 2);
									findViewById(R.id.reading_progress_temp)
											.setPadding(0, textaddPadding, 0, 0);
								}
							});
						}
					}

					@Override
					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
						isFromUser = true;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								readingProgressText.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
						isFromUser = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								readingProgressText.setVisibility(View.GONE);
							}
						});
					}
				});

	}

	@Override
	public void onBackPressed() {
		// Back goes through the overridden finish, so loaders and views are released.
		finish();
	}

	private void initButtons() {

		pre_continue = (Button) findViewById(R.id.pdf_continue);
		pre_thumb = (Button) findViewById(R.id.pdf_thumb);
		pre_showBookmark = (Button) findViewById(R.id.pdf_hbookmark);

		// The preview opens in show-all mode, so the thumbnail button starts highlighted.
		pre_thumb.setBackgroundResource(R.drawable.pdf_thumb_d);
		pre_showBookmark.setBackgroundResource(R.drawable.pdf_half_bookmark_u);

		pre_continue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeToView(VIEW_READ);
				// Reloads the current page after the switch, because leaving the reading view
				// cleared the page loader's bitmaps.
				view.gotoPage(view.currentPageIndex);
			}
		});
		pre_thumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShowMode 0 is the show-all state, so a click that would not change the mode does
				// nothing; the bookmark button below uses the opposite test.
				if (PreviewPageLoader.getInstance().ShowMode != 0) {
					preView.showAll();
					pre_thumb.setBackgroundResource(R.drawable.pdf_thumb_d);
					pre_showBookmark.setBackgroundResource(R.drawable.pdf_half_bookmark_u);
				}
			}
		});
		pre_showBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PreviewPageLoader.getInstance().ShowMode == 0) {
					preView.showHasBookmark();
					pre_thumb.setBackgroundResource(R.drawable.pdf_thumb_u);
					pre_showBookmark.setBackgroundResource(R.drawable.pdf_half_bookmark_d);
				}
			}
		});

		read_return = (Button) findViewById(R.id.pdf_return_shelves);
		read_brower = (Button) findViewById(R.id.pdf_brower);
		read_addBookmark = (Button) findViewById(R.id.pdf_bookmark);

		read_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		read_brower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeToView(VIEW_PREVIEW);
			}
		});
		read_addBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 means no main page is on screen, so there is nothing to bookmark.
				int page = view.getMainPageIndex();
				if (page == -1)
					return;
				// bookmark
				Bookmark bookmark = null;
				List<Bookmark> allBookmarks = Bookmark.bookmarks();
				if (allBookmarks != null) {
					for (int i = 0; i < allBookmarks.size(); i++) {
						Bookmark bm = allBookmarks.get(i);
						// This toggles the bookmark: a visible bookmark on this page of this book
						// is deleted, otherwise a new one is saved.
						if (bm.IsVisible == true
								&& bm.getBookId() == FB_BOOK.getId()
								&& bm.ParagraphIndex == page) {
							bookmark = bm;
							break;
						}
					}
				}

				if (bookmark == null) {
					ZLTextFixedPosition cursor = new ZLTextFixedPosition(page, 0, 0);
					bookmark = new Bookmark(FB_BOOK, null, cursor,"PDF_BOOKMARK", true);
					bookmark.save();
					
					// The preview loader's page list is kept in step with the database, so the
					// preview reflects the change without reloading bookmarks.
					PreviewPageLoader.getInstance().bookMarkPage.add(page);
				} else {
					bookmark.delete();
					// The Integer cast selects remove(Object): for page 3 it removes the value 3,
					// not the element at index 3.
					PreviewPageLoader.getInstance().bookMarkPage.remove((Integer)page);
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Redraws the page so the new bookmark state is drawn.
						view.postInvalidate();
					}
				});
			}
		});

	}

	/**
	 * Going to the preview slides from the left, and going back to reading slides from the right.
	 * The toolbar fades out or in, and the bitmaps of the loader for the view being left are
	 * cleared.
	 */
	public void changeToView(final int idx) {
		if (idx == VIEW_PREVIEW) {
			vf.setInAnimation(DocinShelvesActivity.inFromLeftAnimation());
			vf.setOutAnimation(DocinShelvesActivity.outToRightAnimation());
		} else {
			vf.setInAnimation(DocinShelvesActivity.inFromRightAnimation());
			vf.setOutAnimation(DocinShelvesActivity.outToLeftAnimation());
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				vf.setDisplayedChild(idx);
			}
		});

		if (idx == VIEW_PREVIEW) {
			handler.sendEmptyMessage(CHANGE_TITLEBAR_HIDE);
			PreviewPageLoader.getInstance().clearBitmap();
		} else {
			handler.sendEmptyMessage(CHANGE_TITLEBAR_SHOW);
			PDFPageLoader.getInstance().clearBitmap();
		}
	}
	
	/**
	 * Every exit path calls this finish, including the back key and the return button, so both
	 * page loaders and both views are released before the activity ends.
	 */
	@Override
	public void finish() {
		
		BitmapStorer.initCacheDirs();
		
		PDFPageLoader.getInstance().release();
		PreviewPageLoader.getInstance().release();
		view.release();
		preView.release();
		super.finish();
	}
	
}
