/*
 * Runs a full-text keyword search over the open book and lists each hit with its reading progress
 * and a highlighted excerpt. A search runs on the application's executor in batches from
 * nowSearchLocation; each callback is moved to the UI thread, where results, the resume location
 * and the isSearching/canGoOn flags are updated and the adapter is refreshed. Scrolling to the
 * bottom of the list starts the next batch from the saved location. Every exit path (return
 * button, back key, tapping a hit, or no loaded book on resume) sets result code 3, adding
 * chapter, paragraph and string indexes when a location is known.
 */
package com.zenvivel.mmbookreader;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.reader.base.base.BaseActivity;

import app.cloud.CloudSettings;
import app.gesture2.ReaderSettings;
import app.reader.data.BookLocation;
import app.reader.style.Link;
import app.reader.style.LinkListener;
import util.Logger2;
import util.ToastUtil;

import java.util.ArrayList;

import net.simonvt.messagebar.MessageBar;

public class SearchActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Passed as the limit argument to each searchKeyword batch.
	 */
	private static final int limitCount = 10000;
	private Button BtnReturn;
	private Button BtnStart;
	private Button BtnCancel;
	private EditText EtKeyWord;
	private ListView LvSearch;
	private TextView TvTitle;
	public ProgressBar PbSearch;
	private TextView TvCount;
	/**
	 * Where the next batch begins; reset to (0, 0, 0) for a new keyword and moved to a clone of
	 * the last link's end when a batch reports action 2.
	 */
	public BookLocation nowSearchLocation;
	public ArrayList<Link> results = new ArrayList<Link>();
	public String theme = "";
	public String keyWord = "";
	public int currentPageIndex = 0;
	public SearchResultAdapter searchAdapter;
	public int textColor = 0;
	/**
	 * Set before startSearch and cleared only by the action 2 or 3 callbacks, so Start clicks and
	 * scroll triggers are refused while a batch runs.
	 */
	private boolean isSearching = false;
	/**
	 * True only after a batch ends with action 2, meaning the search can resume from
	 * nowSearchLocation.
	 */
	private boolean canGoOn = false;
	private MessageBar mMessageBar;
	
	private void hideSoftInput()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(EtKeyWord.getWindowToken(), 0);
	}

	private void initScreenOrientation()
	{
		int orien = CloudSettings.getScreenOrientation(this);
		if (orien == 0)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else if (orien == 1)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void initUI()
	{
		BtnReturn = (Button) findViewById(R.id.BtnReturn);
		BtnReturn.setOnClickListener(this);
		
		BtnCancel = (Button) findViewById(R.id.BtnCancel);
		BtnCancel.setOnClickListener(this);
		
		BtnStart = (Button) findViewById(R.id.BtnStart);
		BtnStart.setOnClickListener(this);

		TvCount = (TextView)findViewById(R.id.TvCount);
		TvTitle = (TextView)findViewById(R.id.TvTitle);
		EtKeyWord = (EditText)findViewById(R.id.EtKeyWord);
		LvSearch = (ListView)findViewById(R.id.LvSearch);
		LvSearch.setOverScrollMode(View.OVER_SCROLL_NEVER);
		PbSearch = (ProgressBar) findViewById(R.id.PbSearch);
		EtKeyWord.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Fires only when the length equals the limit exactly, so the toast appears as the
				// field reaches the maximum, not on every later change.
				if (s.length() == DocinApplication.getInstance().SEARCH_KEYWORDS_LENGTH_LIMIT)
					ToastUtil.show("搜索内容最多" + DocinApplication.getInstance().SEARCH_KEYWORDS_LENGTH_LIMIT + "位字符");
			}
		});
		LvSearch.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 判断是否滚动到底部
					System.out.println(view.getLastVisiblePosition() + "===" + view.getCount());
					// Index equals count minus 1 only when the last row is on screen; an empty
					// list gives -1 == -1 and also passes.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						if (!isSearching && canGoOn)
						{
							// Cleared before starting so a second idle event at the bottom cannot
							// start another batch from the same location.
							canGoOn = false;
							isSearching = true;
							startSearch();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		setTheme();
	}

	private void setTheme()
	{
		// Any other value leaves the button backgrounds as they are, but the text colours below
		// are still applied.
		if (theme.equals("night"))
		{
			
			BtnReturn.setBackgroundResource(R.drawable.button_shape_night);
			BtnStart.setBackgroundResource(R.drawable.button_shape_night);
		}
		else if (theme.equals("green"))
		{
			
			BtnReturn.setBackgroundResource(R.drawable.button_shape_green);
			BtnStart.setBackgroundResource(R.drawable.button_shape_green);
		}
		else if (theme.equals("day"))
		{
			
			BtnReturn.setBackgroundResource(R.drawable.button_shape_day);
			BtnStart.setBackgroundResource(R.drawable.button_shape_day);
		}

		BtnReturn.setTextColor(textColor);
		BtnStart.setTextColor(textColor);
		TvTitle.setTextColor(textColor);
		EtKeyWord.setTextColor(textColor);
		TvCount.setTextColor(textColor);
	}

	/**
	 * Hides the keyboard, then runs the search on a worker thread; all list and view changes are
	 * posted back with runOnUiThread because the adapter and views must be touched on the UI
	 * thread.
	 */
	private void startSearch()
	{
		hideSoftInput();
		DocinApplication.getInstance().getExecutorService().submit(new Runnable()
		{
			@Override
			public void run()
			{
				// Searches the trimmed keyword from nowSearchLocation; each hit or status arrives
				// through onLink with an action code.
				DocinApplication.getInstance().getMyBook().searchKeyword(keyWord.trim(), nowSearchLocation, limitCount, new LinkListener()
				{

					@Override
					public void onLink(final Link link, final int action)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Logger2.log("action:" + action);
								// Action 1 appends a hit; 2 saves the end of the last link as the
								// resume point and allows continuing; 3 ends the search without a
								// resume point. In each branch that finishes, the book is marked
								// loaded.
								switch (action)
								{
									case 1:
										Logger2.log("第" + results.size() + "个结果：" + link.getStart().paragraphIndexInChapter);
										results.add(link);
										break;
									case 2:
										DocinApplication.getInstance().getMyBook().loaded = true;
										// Cloned so later changes to the link's end location do
										// not move the resume point.
										nowSearchLocation = link.getEnd().clone();
										canGoOn = true;
										isSearching = false;
										break;
									case 3:
										DocinApplication.getInstance().getMyBook().loaded = true;
										isSearching = false;
										break;
									default:
										break;
								}

								// The adapter constructor attaches itself to the list, so creating
								// it is enough the first time; afterwards only a refresh is
								// needed.
								if (searchAdapter == null)
									searchAdapter = new SearchResultAdapter(LvSearch);
								else
									searchAdapter.notifyDataSetChanged();
							}
						});
					}

				});

				// Posted once searchKeyword returns on the worker thread; it hides the progress
				// bar and reports no results if the list is still empty at that moment.
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						PbSearch.setVisibility(ProgressBar.GONE);
						if (results.size() == 0)
							TvCount.setText("无搜索结果");
					}
				});
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.search_activity;
	}

	@Override
	public void initView() {
		mMessageBar =new MessageBar(this);
		initScreenOrientation();
		
		Intent intent = getIntent();
		this.keyWord = intent.getStringExtra("searchKeyWord");
		// Page the reader was on; used only to build the return location when leaving without
		// choosing a hit.
		this.currentPageIndex = intent.getIntExtra("BookCurrentPageIndex", 0);
		findViewById(R.id.RlHeader).setBackgroundColor(ReaderSettings.getInstance().getBackgroundColor());
		textColor = ReaderSettings.getInstance().getTextColor();
		int theme = ReaderSettings.getInstance().getThemeType();
		// Theme type 3 maps to night, 2 to green, anything else to day.
		if (theme == 3)
			this.theme = "night";
		else if (theme == 2)
			this.theme = "green";
		else
			this.theme = "day";
		
		initUI();
		
		// A keyword passed in by the caller starts a search from the beginning of the book right
		// away.
		if (!TextUtils.isEmpty(keyWord))
		{
			EtKeyWord.setText(keyWord.trim());
			PbSearch.setVisibility(ProgressBar.VISIBLE);
			TvCount.setText("正在搜索中...");
			nowSearchLocation = new BookLocation(0, 0, 0);
			isSearching = true;
			startSearch();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Without a book there is nothing to search, so the activity returns result 3 with no
		// extras and stops before calling onResume on the book.
		if(DocinApplication.getInstance().getMyBook() ==null)
		{
			setResult(3, new Intent());
			finish();
			return;
		}
		DocinApplication.getInstance().getMyBook().onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
 
	@Override
	public void onClick(View v)
	{
		if (v == BtnReturn)
		{
			DocinApplication.getInstance().getMyBook().loaded = true;

			Intent intent = new Intent();
			// The stored page index is turned back into a location so the reader reopens where it
			// was; a null location returns no position extras.
			BookLocation location = DocinApplication.getInstance().getMyBook().getPageAt(currentPageIndex);
			Logger2.logObject(location);
			if (location != null)
			{
				intent.putExtra("ChapterIndex", location.chapterIndex);
				intent.putExtra("ParagraphIndexInChapter", location.paragraphIndexInChapter);
				intent.putExtra("StringIndexInParagraph", location.stringIndexInParagraph);
			}
			setResult(3, intent);
			this.finish();
		}
		else if (v == BtnCancel)
		{
			EtKeyWord.setText("");
		}
		else if (v == BtnStart)
		{
			// The keyword is read after the busy check, so it is kept when the click is
			// rejected.
			if(isSearching){
				mMessageBar.show("正在搜索中，请稍候！","Button",R.drawable.toast_fail_mark,null);
				return;
			}
			keyWord = EtKeyWord.getEditableText().toString().trim();
			
			if (TextUtils.isEmpty(keyWord))
			{
				mMessageBar.show("请输入关键字后进行搜索！","Button",R.drawable.toast_fail_mark,null);
				return;
			}
			PbSearch.setVisibility(ProgressBar.VISIBLE);
			if (!TextUtils.isEmpty(keyWord))
			{
				TvCount.setText("正在搜索中...");

				// Old hits are dropped and the list refreshed before the new search starts, so
				// stale rows are not shown.
				results.clear();

				if (searchAdapter == null)
					searchAdapter = new SearchResultAdapter(LvSearch);
				else
					searchAdapter.notifyDataSetChanged();

				isSearching = true;

				// A new keyword always restarts from the beginning of the book.
				nowSearchLocation = new BookLocation(0, 0, 0);
				startSearch();
			}
		}
	}

	/**
	 * Shows the activity's results list directly, so it reflects every add or clear after
	 * notifyDataSetChanged.
	 */
	public class SearchResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		public SearchResultAdapter(ListView listView)
		{
			listView.setAdapter(this);
			listView.setOnItemClickListener(this);
		}

		@Override
		public int getCount()
		{
			return results.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public Link getItem(int position)
		{
			if (position >= 0)
				return results.get(position);
			else
				return null;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);

			TextView TvPercent = (TextView) view.findViewById(R.id.TvPercent);
			TextView TvContent = (TextView) view.findViewById(R.id.TvContent);

			TvPercent.setTextColor(getResources().getColor(R.color.searchcolor));
			TvContent.setTextColor(textColor);

			Link link = getItem(position);
			BookLocation bookLocation = link.getStart();

			if (bookLocation != null)
			{
				// The progress value is in hundredths of a percent; for example 1234 gives
				// integerPart 12, tenths 3 and hundredths 4, shown as "12.34%", and 5 shows as
				// "0.05%".
				int value = DocinApplication.getInstance().getMyBook().getProgressOf(bookLocation);
				int integerPart = value / 100;
				int fraction = value % 100;
				int tenths = fraction / 10;
				int hundredths = fraction % 10;

				TvPercent.setText(integerPart + "." + tenths + "" + hundredths + "%");
				
				String content = link.getText();
				final SpannableString spanString = new SpannableString(content);
				
				// The link's line and column are used as start and end character offsets into the
				// excerpt for the red highlight.
				int start = link.getLine();
				int end = link.getColumn();
				// -1 表示没有需要高亮的范围
				if (start != -1)
					spanString.setSpan(new ForegroundColorSpan(0xffff0000), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				TvContent.setText(spanString);
				// The total count label is rewritten on each row bind, so it tracks results.size()
				// as the list grows.
				TvCount.setText("已搜到" + results.size() + "条记录");
			}
			return view;
		
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			DocinApplication.getInstance().getMyBook().loaded = true;
			Intent intent = new Intent();
			// The chosen hit's start location is returned so the reader can jump to it.
			Link searchResult = results.get(position);
			BookLocation bookLocation = searchResult.getStart();
			intent.putExtra("ChapterIndex", bookLocation.chapterIndex);
			intent.putExtra("ParagraphIndexInChapter", bookLocation.paragraphIndexInChapter);
			intent.putExtra("StringIndexInParagraph", bookLocation.stringIndexInParagraph);
			setResult(3, intent);
			finish();
		}

	}

	@Override
	public void onBackPressed()
	{
		// Unlike the return button, the back key also releases the book before returning the saved
		// page location.
		DocinApplication.getInstance().getMyBook().release();
		DocinApplication.getInstance().getMyBook().loaded = true;

		Intent intent = new Intent();
		BookLocation location = DocinApplication.getInstance().getMyBook().getPageAt(currentPageIndex);
		Logger2.logObject(location);
		if (location != null)
		{
			intent.putExtra("ChapterIndex", location.chapterIndex);
			intent.putExtra("ParagraphIndexInChapter", location.paragraphIndexInChapter);
			intent.putExtra("StringIndexInParagraph", location.stringIndexInParagraph);
		}
		setResult(3, intent);

		super.onBackPressed();
	}

}
