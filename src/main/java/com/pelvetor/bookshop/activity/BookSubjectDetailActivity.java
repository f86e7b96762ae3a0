/*
 * Shows one book subject, with its cover, title, description and book list, fetched from the
 * server by subject id. onCreate binds the views, then prepareForData reads the id and wires
 * listeners, then checkNetWork either shows the offline panel or starts obtainServerData. The
 * network listener stores results in mSubject and mBooks and posts SUCCESS or ERROR to the
 * Handler, which changes visibility and on success calls prepareForUi. The reload icon repeats the
 * fetch, and tapping a book opens BSBookDetailActivity with its id.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.BooksListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import app.common.util.TextFormatUtils;
import com.pelvetor.bookshop.commtools.ScrollViewHandler;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BSBookSubject;
import com.pelvetor.bookshop.entity.BookInfo;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookSubjectDetailActivity extends BookshopBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private LinearLayout progress;
	private ImageView ivSubPic;
	private TextView tvSubTitle;
	private TextView tvSubDesc;
	private ListView lvBooksList;
	private ScrollView svMainContent;
	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;
	private BSBookSubject mSubject;
	private ArrayList<BookInfo> mBooks;
	/**
	 * Intent extra key for the subject id that the fetch requests.
	 */
	public static final String SUBJECT_ID = "subject_id";
	/**
	 * Message codes passed from the network listener to the Handler.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;
	private BooksListAdapter adapter;
	private BSNetWoker netWorker;
	private ImageView ivBaseNetReload;
	private LinearLayout llBaseNetStatus;
	private String subjectId;

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may change
	 * views whatever thread the network callback uses.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				// Runs only after mSubject and mBooks were set by onFinish, which prepareForUi
				// depends on.
				prepareForUi();
				break;
			case ERROR:
				progress.setVisibility(View.INVISIBLE);
				llBaseNetStatus.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_activity_book_subject_detail);
		// Views must be bound first, because prepareForData sets the title and listeners on them.
		findViewById();
		// Must precede checkNetWork, since mContext and netWorker are assigned here and the fetch
		// uses both.
		prepareForData();
		checkNetWork();
		svMainContent.smoothScrollTo(0, 0);
		// mContext was set in prepareForData, so the event is recorded against this activity.
		MobclickAgent.onEvent(mContext, "BS_Book_Subject", "专题点击");
	}

	private void checkNetWork() {
		// 0 means no network connection
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			// Content stays hidden until the Handler reports a result.
			progress.setVisibility(View.VISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			obtainServerData();
		}
	}

	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = this;

		subjectId = this.getIntent().getExtras().getString(SUBJECT_ID);
		// A missing id becomes an empty string, so the request always gets a non-null id.
		if (subjectId == null) {
			subjectId = "";
		}

		title.setText("专题");
		title.setTextColor(getResources().getColor(R.color.bookshop_gray));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ivBaseNetReload.setOnClickListener(this);
		lvBooksList.setOnItemClickListener(this);
	}

	private void obtainServerData() {
		// One Message per fetch is handed to whichever callback fires; a Message can only be sent
		// once, so each retry calls this method again for a fresh one.
		final Message message = handler.obtainMessage();
		netWorker
				.getBSBookSubjectDetailData(
						new BSNetWokerListener.GetBSBookSubjectDetailListener() {

							@Override
							public void onFinish(BSBookSubject subject,
									ArrayList<BookInfo> books) {
								mSubject = subject;
								mBooks = books;
								message.what = SUCCESS;
								handler.sendMessage(message);
							}

							@Override
							public void onError(String error) {
								message.what = ERROR;
								handler.sendMessage(message);
							}
						}, subjectId);
	}

	private void findViewById() {
		progress = (LinearLayout) findViewById(R.id.progress);
		leftButton = (ImageView) findViewById(R.id.iv_leftButton);
		rightButton = (ImageView) findViewById(R.id.iv_rightButton);
		rightButton.setVisibility(View.GONE);
		title = (TextView) findViewById(R.id.tv_title);
		ivSubPic = (ImageView) findViewById(R.id.iv_sub_pic);
		tvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		tvSubDesc = (TextView) findViewById(R.id.tv_sub_desc);
		lvBooksList = (ListView) findViewById(R.id.lv_books_list);
		svMainContent = (ScrollView) findViewById(R.id.sv_main_content);
		llBaseNetStatus = (LinearLayout) findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) findViewById(R.id.iv_base_status_reload);
	}

	private void prepareForUi() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cover spans the screen less 40dp and has a 5:2 ratio; on a 1080 px screen at density
		// 3, 40dp is 120 px, giving 960 by 384.
		int width = dm.widthPixels - TextFormatUtils.dpToPx(mContext, 40);
		int height = width * 2 / 5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		ivSubPic.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(
				mSubject.getCover_url(),
				ivSubPic,
				ImageLoaderProperity.bookSubjectImageOptions);
		tvSubTitle.setText(mSubject.getTitle());
		tvSubDesc.setText(mSubject.getDesc());

		// With no books the list is hidden, but INVISIBLE keeps its space in the scroll content.
		if (mBooks.size() > 0) {
			lvBooksList.setVisibility(View.VISIBLE);
			adapter = new BooksListAdapter(mBooks, mContext);
			lvBooksList.setAdapter(adapter);
			// Called only once the adapter holds the books.
			ScrollViewHandler.handleVerticalListview(lvBooksList);
		} else {
			lvBooksList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftButton:
			ActivityTools.finishCustomActivity(this);
			break;
		case R.id.iv_rightButton:
			startActivity(new Intent(mContext, QuickSearchActivity.class));
			break;
		// Retries without checking the network state again; a failed fetch comes back as ERROR and
		// shows the offline panel.
		case R.id.iv_base_status_reload:
			llBaseNetStatus.setVisibility(View.INVISIBLE);
			progress.setVisibility(View.VISIBLE);
			obtainServerData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(BookSubjectDetailActivity.this,
				BSBookDetailActivity.class);
		// position indexes mBooks directly because the adapter was built over that same list.
		intent.putExtra("book_id", mBooks.get(position)
				.getBook_id());
		// Tells the detail screen that it was opened from a subject page.
		intent.putExtra("come_from", "book_subject");
		ActivityTools.startCustomActivity(intent, this);
	}

}
