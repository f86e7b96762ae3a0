/*
 * Shows one book list ("shudan"): it reads the list id from the launching intent, requests the
 * list's cover, title and books from the server, and renders them. When the network state check
 * reports no connection, or the request fails, the reload panel is shown instead. The network
 * callback stores its results in fields and then posts SUCCESS or ERROR to the handler, which
 * switches the visible panel and fills the views. Tapping a book opens its detail page with extras
 * describing where the tap came from.
 */
package com.pelvetor.bookshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.pelvetor.bookshop.BookshopBaseActivity;
import com.pelvetor.bookshop.adapter.BookDocumentListAdapter;
import com.pelvetor.bookshop.commtools.ActivityTools;
import com.pelvetor.bookshop.constant.ImageLoaderProperity;
import com.pelvetor.bookshop.entity.BookDocumentInfo;
import app.model3.ShudanInfo;
import com.pelvetor.cloud.CloudTools;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.network.BSNetWoker;
import com.pelvetor.network.BSNetWokerListener;
import com.pelvetor.zlibrary.ui.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ShudanDetailActivity extends BookshopBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys read in prepareForData; FROM_TOP_POSITION is a value compared against the
	 * COME_FROM extra rather than a key.
	 */
	public static final String SHUDAN_ID = "shudan_id";
	public static final String COME_FROM = "come_from_hotmain";
	public static final String FROM_TOP_POSITION = "from_top_position_hotmain";

	/**
	 * Message codes that the network callback posts to the handler.
	 */
	private final int SUCCESS = 1;
	private final int ERROR = 2;

	private ImageView leftButton;
	private ImageView rightButton;
	private TextView title;
	private ProgressBar progress;
	private ScrollView svMainContent;

	private LinearLayout llBaseNetStatus;
	private ImageView ivBaseNetReload;

	private Context mContext;
	private String shudanID;
	private String comeFromWhere;
	private BSNetWoker netWorker;

	private ImageView ivShudanPic;
	private TextView tvShudanDesc;
	private ListView lvBooksList;
	private ShudanInfo shudanInfo;
	private ArrayList<BookDocumentInfo> booksList;
	private BookDocumentListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shudan_detail);
		// Order matters: views must be bound before prepareForData attaches listeners to them, and
		// mContext must be set there before checkNetWork and the analytics calls use it.
		findViewById();
		prepareForData();
		checkNetWork();
		// Resets the scroll view to its top.
		svMainContent.smoothScrollTo(0, 0);

		// Records the same list-open event with two analytics services.
		MobclickAgent.onEvent(mContext, "Bookshop_Shudan", "所有书单点击");
		StatService.onEvent(mContext, "BS_Shudan", "所有书单点击");
	}

	/**
	 * 判断网络是否可用
	 */
	private void checkNetWork() {
		// A state of 0 is handled as offline: the progress bar and content are hidden and only the
		// reload panel shows, so no request is sent.
		if (CloudTools.getNetWorkState(mContext) == 0) {
			progress.setVisibility(View.INVISIBLE);
			svMainContent.setVisibility(View.INVISIBLE);
			llBaseNetStatus.setVisibility(View.VISIBLE);
		} else {
			obtainServerData();
		}
	}

	/**
	 * 初始化数据
	 */
	private void prepareForData() {
		netWorker = new BSNetWoker(DocinApplication.getInstance());
		mContext = this;
		shudanID = getIntent().getExtras().getString(SHUDAN_ID);
		comeFromWhere = getIntent().getExtras().getString(COME_FROM);
		// Missing extras become empty strings so that comeFromWhere.equals in onItemClick never
		// runs on null, and the request always receives a non-null id.
		if (comeFromWhere == null) {
			comeFromWhere = "";
		}
		if (shudanID == null) {
			shudanID = "";
		}

		title.setText("书单详情");
		title.setTextColor(getResources().getColor(R.color.bookshop_black));
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		ivBaseNetReload.setOnClickListener(this);
		lvBooksList.setOnItemClickListener(this);
	}

	/**
	 * 从服务器上拉取数据
	 */
	private void obtainServerData() {
		progress.setVisibility(View.VISIBLE);
		svMainContent.setVisibility(View.INVISIBLE);
		llBaseNetStatus.setVisibility(View.INVISIBLE);
		// A fresh Message is taken for each request; the callback fills in what (and obj on error)
		// and posts it.
		final Message message = this.handler.obtainMessage();
		netWorker.getBookshopShudanDetail(
				new BSNetWokerListener.GetBookshopShudanDetailListener() {

					@Override
					public void onFinish(ShudanInfo mShudanInfo,
							ArrayList<BookDocumentInfo> mBooksList) {
						// The results are stored in fields before the message is posted, so
						// prepareForUi reads them when the handler runs it.
						shudanInfo = mShudanInfo;
						booksList = mBooksList;
						message.what = SUCCESS;
						handler.sendMessage(message);
					}

					@Override
					public void onError(String error) {
						message.what = ERROR;
						message.obj = error;
						handler.sendMessage(message);
					}
				}, shudanID);
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		progress = (ProgressBar) this.findViewById(R.id.progress);

		leftButton = (ImageView) this.findViewById(R.id.iv_leftButton);
		rightButton = (ImageView) this.findViewById(R.id.iv_rightButton);
		title = (TextView) this.findViewById(R.id.tv_title);
		ivShudanPic = (ImageView) this.findViewById(R.id.iv_shudan_pic);
		tvShudanDesc = (TextView) this.findViewById(R.id.tv_shudan_desc);
		lvBooksList = (ListView) this.findViewById(R.id.lv_books_list);
		svMainContent = (ScrollView) this.findViewById(R.id.sv_main_content);

		llBaseNetStatus = (LinearLayout) this
				.findViewById(R.id.ll_base_net_status);
		ivBaseNetReload = (ImageView) this
				.findViewById(R.id.iv_base_status_reload);
	}

	/**
	 * 初始化界面
	 */
	private void prepareForUi() {
		// Runs only after a SUCCESS message, so shudanInfo and booksList have been set by
		// onFinish.
		ImageLoader.getInstance().displayImage(shudanInfo.getCover_url(),
				ivShudanPic, ImageLoaderProperity.shudanImageOptions);
		tvShudanDesc.setText(shudanInfo.getTitle());
		if (booksList.size() > 0) {
			adapter = new BookDocumentListAdapter(booksList, mContext);
			lvBooksList.setAdapter(adapter);
			// The list sits inside a ScrollView, so its height is set explicitly to fit every row
			// rather than left to the list itself.
			handleVerticalListview(lvBooksList);
		} else {
			// An empty result hides the list, so no adapter or height adjustment is applied.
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
		case R.id.iv_base_status_reload:
			// The reload button sends the request again without repeating the network state check.
			obtainServerData();
			break;
		default:
			break;
		}
	}

	/**
	 * Created when the activity is constructed, so its messages are handled on the main thread,
	 * where the view changes it makes are allowed.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.setVisibility(View.INVISIBLE);
				svMainContent.setVisibility(View.VISIBLE);
				prepareForUi();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, BookDetailActivity.class);
		// position indexes booksList directly, because the adapter shows one row per entry in the
		// same order.
		intent.putExtra("book_id", booksList.get(position)
				.getBook().getBook_id());
		// The top-position tag is forwarded only when the list itself was opened from there;
		// come_from_2 is always set.
		if (comeFromWhere.equals(FROM_TOP_POSITION)) {
			intent.putExtra("come_from", "from_top_position");
		}
		intent.putExtra("come_from_2", "from_shudan");
		ActivityTools.startCustomActivity(intent, this);
	}

	/**
	 * Sets the list height to the height of the first row plus one divider, multiplied by the item
	 * count, plus top and bottom padding. For example, rows 200px tall with 2px dividers and 5
	 * items give 1010px before padding. measure(0, 0) passes an unspecified size, so the row
	 * reports its natural height.
	 */
	private void handleVerticalListview(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter != null) {
			View item = listAdapter.getView(0, null, list);
			item.measure(0, 0);
			int totalHeight = (item.getMeasuredHeight() + list
					.getDividerHeight()) * listAdapter.getCount();
			ViewGroup.LayoutParams params = list.getLayoutParams();
			totalHeight += list.getPaddingBottom();
			totalHeight += list.getPaddingTop();
			params.height = totalHeight;
			list.setLayoutParams(params);
		}
	}
}
