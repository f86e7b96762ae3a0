/*
 * Shows a document's outline, bookmarks and digests as three tabs of a ViewAnimator, and sends the
 * reader a chosen position through the activity result code. onCreate reads the current page and
 * book id from the launching intent, binds the views, loads bookmarks and digests, and getUI then
 * builds the three adapters and finds the outline entry that holds the current page. Outline items
 * and the picked index pass through the shared OutlineData singleton. Each exit path (list tap,
 * continue button, back key) calls setResult with a number as result code and then finish.
 */
package com.pelvetor.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.media.R;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import app.reader.data.Bookmark;
import util.AppContext;

/**
 * One click handler serves the three tab buttons and the continue button.
 */
public class ThumbActivity extends Activity implements OnClickListener {
	private Button BtnBookmark, BtnOutline, BtnDigest;
	private ImageView BtnContinue;
	private SwipeMenuListView mMarkLV, mDigestLV;
	private ListView mOutLineView;
	private ViewAnimator mViewSwitcher;
	private OutlineAdapter outlineAdapter;
	private PdfMarkAdapter mPdfMarkAdapter;
	private PdfDigestAdapter mPdfDigestAdapter;

	private RelativeLayout pdf_bookmark_none;
	private TextView pdf_tv_noBookmark;
	private ImageView pdf_iv_noBookmark;
	/**
	 * Outline entries taken from OutlineData, re-read each time the outline tab is clicked.
	 */
	private OutlineItem mItems[];

	/**
	 * Page the reader is on, from the "viewIndex" extra (default 0), returned unchanged when the
	 * user goes back.
	 */
	private int viewIndex = -1;
	private long bookId;
	private FlashReadInfoManager mFlashReadInfoManager;

	private List<Bookmark> mBookMarks = new ArrayList<Bookmark>();
	private List<DigestPDF> digestPDFs;

	/**
	 * Index of the outline entry that holds viewIndex, or -1 if none was found; it drives the row
	 * highlight and the initial scroll.
	 */
	public int currentPosition = -1;

	/**
	 * Caches a row's two TextViews in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView TOC_item_page;
		public TextView TOC_item_title;
	}
	
	/**
	 * Registers itself on the given ListView as both adapter and item click listener, so
	 * constructing it is enough to wire the list.
	 */
	public class OutlineAdapter extends BaseAdapter implements OnItemClickListener {
		private final OutlineItem[] mItems;
		
		public OutlineAdapter(ListView lv,OutlineItem[] items) {
			mItems = items;
			lv.setAdapter(this);
			lv.setOnItemClickListener(this);
		}
		
		@Override
		public int getCount() {
			return mItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder views = null;
			if (convertView == null) {
				convertView = View.inflate(ThumbActivity.this.getApplicationContext(), R.layout.pdf_thumb_item, null);
				views = new ViewHolder();				
				views.TOC_item_title = (TextView) convertView.findViewById(R.id.title);
				views.TOC_item_page = (TextView) convertView.findViewById(R.id.page);				
				convertView.setTag(views);
			} else {
				views = (ViewHolder) convertView.getTag();
			}
			
			// indent the title by its outline level, at most 8 levels deep
			int level = mItems[position].getLevel();
			if(level > 8){
				level = 8;
			}
			// Each level adds three spaces, so level 2 gives six leading spaces and a level of 12
			// is capped to 8, giving 24.
			String marks = "";
			for(int i = 0;i < level;i++){
				marks = marks + "   ";
			}			
			views.TOC_item_title.setText(marks + mItems[position].title);
			// Pages are zero-based in the items but shown one-based, so page 0 is displayed as
			// "1".
			views.TOC_item_page.setText(String.valueOf(mItems[position].getPage()+1));
			// Non-current rows are reset to black so a recycled row does not keep an earlier
			// highlight.
			if(currentPosition != -1){
				if(position == currentPosition){
					views.TOC_item_title.setTextColor(getResources().getColor(R.color.thumb_toc_current));
					views.TOC_item_page.setTextColor(getResources().getColor(R.color.thumb_toc_current));
				}else{
					views.TOC_item_title.setTextColor(Color.BLACK);
					views.TOC_item_page.setTextColor(Color.BLACK);					
				}
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position,
				long id) {
			// The tapped index is stored for the reader side, while the result code carries the
			// entry's zero-based page.
			OutlineData.get().position = position;
			Intent intent = new Intent(ThumbActivity.this, MuPDFActivity.class);
			setResult(mItems[position].getPage(), intent);
			finish();
		}
	}

	/**
	 * Only in immersive mode: tints the status bar strip and sets its height to the system status
	 * bar height; the cast requires the strip's parent to be a LinearLayout.
	 */
	private void addStatusBar() {
		if (AppContext.isStatusBarImmersive()) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.readerStatusBar);
			layout.setBackgroundColor(AppContext.getColor(R.color.thumb_status_bar));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
					.getLayoutParams();
			params.height = AppContext.getStatusBarHeight();
			layout.setLayoutParams(params);
		}
	}

	/**
	 * Overridden so every close, from any path, plays the same slide animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
	}

	/**
	 * Returns the page the reader was on, so the reader stays where it was.
	 */
	private void backToContinueReadPDF(){
		OutlineData.get().position = viewIndex;
		Intent intent = new Intent(ThumbActivity.this, MuPDFActivity.class);
		setResult(viewIndex, intent);
		finish();
	}
	
	/**
	 * Must run before getUI and showWhich, which use these fields.
	 */
	private void findView() {
		mOutLineView = (ListView) findViewById(R.id.pdf_outline_listview);
		mMarkLV = (SwipeMenuListView) findViewById(R.id.pdf_mark_listview);
		mDigestLV = (SwipeMenuListView) findViewById(R.id.pdf_digest_listview);
		mViewSwitcher = (ViewAnimator) findViewById(R.id.pdf_thumbSwitcher);
		BtnBookmark = (Button) findViewById(R.id.pdf_bookmarkListButton);
		BtnOutline = (Button) findViewById(R.id.pdf_outlineListButton);
		BtnContinue = (ImageView) findViewById(R.id.pdf_continueButton);
		BtnDigest = (Button) findViewById(R.id.pdf_digestListBtn);
		pdf_bookmark_none = (RelativeLayout) findViewById(R.id.pdf_bookmark_none);
		pdf_tv_noBookmark = (TextView) findViewById(R.id.pdf_tv_noBookmark);
		pdf_iv_noBookmark = (ImageView) findViewById(R.id.pdf_iv_noBookmark);
		BtnOutline.setOnClickListener(this);
		BtnBookmark.setOnClickListener(this);
		BtnContinue.setOnClickListener(this);
		BtnDigest.setOnClickListener(this);
	}

	/**
	 * Creates the manager lazily; the same instance is later handed to PdfMarkAdapter.
	 */
	private void getBookmark() {
		if (mFlashReadInfoManager == null) {
			mFlashReadInfoManager = new FlashReadInfoManager();
		}
		mBookMarks = mFlashReadInfoManager.getMarkers(bookId);
	}
	
	private void getDigestPdfs(){
		// The book id is passed as a string and the list is limited to the current user's digests.
		digestPDFs = DigestPDF.DAOOpearator.getDigestPdfListAllPage(bookId+"", MuPDFActivity.getCurrentUserUid());
	}

	private void getUI() {
		mViewSwitcher.setDisplayedChild(0);
		showWhich(0);

		mItems = OutlineData.get().items;
		if (mItems == null || mItems.length == 0) {
			pdf_bookmark_none.setVisibility(View.VISIBLE);
			pdf_iv_noBookmark.setImageResource(R.drawable.pdf_no_outline);
			pdf_tv_noBookmark.setText(this.getResources().getString(
					R.string.pdf_no_outline_hint));

		} else {
			pdf_bookmark_none.setVisibility(View.GONE);
			outlineAdapter = new OutlineAdapter(mOutLineView, mItems);

			// find the outline entry that contains the current page
			for(int i = 0;i < mItems.length;i++){
				// Assumes entries ordered by page; with pages 0, 5, 12 and viewIndex 7, i=0 fails
				// 7<5, i=1 matches 5<=7<12, so currentPosition is 1, while viewIndex 15 hits the
				// last-entry check and gives 2.
				if(mItems.length <= 0){
					break;
				}else if(mItems.length == 1){
					currentPosition = 0;
					break;
				}else{
					if(viewIndex >= mItems[mItems.length - 1].getPage()){
						currentPosition = mItems.length - 1;
						break;
					}else{
						if(viewIndex >= mItems[i].getPage() && viewIndex < mItems[i+1].getPage()){
							currentPosition = i;
							break;
						}else{
							continue;
						}
					}	
				}	
			}
			
			// Scrolls the list so the current entry is in view.
			if(currentPosition != -1){
				mOutLineView.setSelection(currentPosition);	
			}			
		}

		// The empty callback swaps the list for the shared placeholder when the adapter reports no
		// data left.
		mPdfMarkAdapter = new PdfMarkAdapter(ThumbActivity.this, mMarkLV, mBookMarks, mFlashReadInfoManager);
		mPdfMarkAdapter.setDataEmptyListener(new OnDataEmptyListener() {

			@Override
			public void onDataEmpty() {
				showMarkEmptyUI();
			}
		});
		mMarkLV.setAdapter(mPdfMarkAdapter);
		mMarkLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(ThumbActivity.this, MuPDFActivity.class);
				// Bookmarks return their location's paragraphIndexInChapter as the result code,
				// not an outline page.
				setResult(mBookMarks.get(position).location.paragraphIndexInChapter, intent);
				finish();
			}
		});
		mPdfDigestAdapter = new PdfDigestAdapter(ThumbActivity.this, mDigestLV, digestPDFs);
		mPdfDigestAdapter.setDataEmptyListener(new OnDataEmptyListener() {
			
			@Override
			public void onDataEmpty() {
				showDigestEmptyUI();			
			}
		});
		mDigestLV.setAdapter(mPdfDigestAdapter);
		mDigestLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(ThumbActivity.this, MuPDFActivity.class);
				// Digests return their stored page index.
				setResult(digestPDFs.get(position).pageIndex,intent);
				finish();
			}
		});
	}
	
	/**
	 * Unlike the bookmark placeholder, this one shows text only and hides the image.
	 */
	private void showDigestEmptyUI() {
		pdf_bookmark_none.setVisibility(View.VISIBLE);
		mDigestLV.setVisibility(View.GONE);
		pdf_iv_noBookmark.setVisibility(View.GONE);
		pdf_tv_noBookmark.setText(this.getResources().getString(
				R.string.pdf_no_digest_hint));
	}

	private void showMarkEmptyUI() {
		pdf_bookmark_none.setVisibility(View.VISIBLE);
		mMarkLV.setVisibility(View.GONE);
		pdf_iv_noBookmark.setVisibility(View.VISIBLE);
		pdf_iv_noBookmark
				.setImageResource(R.drawable.pdf_no_bookmark);
		pdf_tv_noBookmark.setText(this.getResources().getString(
				R.string.pdf_no_bookmark_hint));
	}

	/**
	 * Tab buttons pick ViewAnimator children 0, 1 and 2 and the matching showWhich index; the
	 * placeholder view is shared by all tabs, so each branch must either fill it or hide it.
	 */
	@Override
	public void onClick(View v) {
		if (v == BtnOutline) {
			mViewSwitcher.setDisplayedChild(0);
			mItems = OutlineData.get().items;
			if (mItems == null || mItems.length == 0) {
				pdf_bookmark_none.setVisibility(View.VISIBLE);
				pdf_iv_noBookmark.setVisibility(View.VISIBLE);
				pdf_iv_noBookmark.setImageResource(R.drawable.pdf_no_outline);
				pdf_tv_noBookmark.setText(this.getResources().getString(
						R.string.pdf_no_outline_hint));

			} else {
				pdf_bookmark_none.setVisibility(View.GONE);
				// The adapter keeps the array given in getUI, so this only redraws rows, for
				// example to refresh the highlight.
				outlineAdapter.notifyDataSetChanged();	
				if(currentPosition != -1){
					mOutLineView.setSelection(currentPosition);	
				}
			}
			showWhich(0);
		} else if (v == BtnBookmark) {
			mViewSwitcher.setDisplayedChild(1);
			// mBookMarks holds whatever getMarkers returned in onCreate; an empty list shows the
			// no-bookmark placeholder.
			if (mBookMarks.size() == 0) {
				showMarkEmptyUI();
			} else {
				pdf_bookmark_none.setVisibility(View.GONE);
				mMarkLV.setVisibility(View.VISIBLE);
			}
			showWhich(1);
		} else if (v == BtnDigest) {
			mViewSwitcher.setDisplayedChild(2);
			if (digestPDFs.size() == 0) {
				showDigestEmptyUI();
			} else {
				pdf_bookmark_none.setVisibility(View.GONE);
				mDigestLV.setVisibility(View.VISIBLE);
			}
			showWhich(2);
		} else if(v == BtnContinue){
			backToContinueReadPDF();
		}
	}

	/**
	 * Resets all three tabs to the plain style, then marks one; a value other than 0, 1 or 2
	 * leaves none selected.
	 */
	private void showWhich(int which) {
		BtnOutline.setTextColor(Color.BLACK);
		BtnOutline.setBackgroundResource(R.drawable.thumb_tab_outline);
		BtnBookmark.setTextColor(Color.BLACK);
		BtnBookmark.setBackgroundResource(R.drawable.thumb_tab_bookmark);
		BtnDigest.setTextColor(Color.BLACK);
		BtnDigest.setBackgroundResource(R.drawable.thumb_tab_digest);
		switch (which) {
		case 0:
			BtnOutline.setTextColor(Color.WHITE);
			BtnOutline.setBackgroundResource(R.drawable.thumb_tab_outline_selected);
			break;
		case 1:
			BtnBookmark.setTextColor(Color.WHITE);
			BtnBookmark
					.setBackgroundResource(R.drawable.thumb_tab_bookmark_selected);
			break;
		case 2:
			BtnDigest.setTextColor(Color.WHITE);
			BtnDigest.setBackgroundResource(R.drawable.thumb_tab_digest_selected);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_thumb);
		DocinApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// Both extras are read before getBookmark and getDigestPdfs, which query by bookId; a
		// missing book id becomes -1.
		viewIndex = intent.getIntExtra("viewIndex", 0);
		bookId = intent.getLongExtra("bookId", -1);
		findView();
		addStatusBar();
		getBookmark();
		getDigestPdfs();
		// getUI runs last because it needs the views, bookmarks and digests loaded above.
		getUI();
	}

	@Override
	public void onDestroy() {
		// Clears the adapters' empty callbacks so they no longer call into this activity after it
		// is destroyed.
		super.onDestroy();
		DocinApplication.getInstance().removeActivity(this);
		if (mPdfMarkAdapter != null) {
			
			mPdfMarkAdapter.setDataEmptyListener(null);
			mPdfMarkAdapter = null;
		}
		if (mPdfDigestAdapter != null) {
			
			mPdfDigestAdapter.setDataEmptyListener(null);
			mPdfDigestAdapter = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes, then the key is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToContinueReadPDF();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page tracking under the name "ThumbActivity", started in onResume and ended here.
		MobclickAgent.onPageEnd("ThumbActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ThumbActivity");
		MobclickAgent.onResume(this);
	}
	
	
	/**
	 * Callback used by both swipe list adapters to report that their list has become empty.
	 */
	public interface OnDataEmptyListener{
		public void onDataEmpty();
	}
	
}
