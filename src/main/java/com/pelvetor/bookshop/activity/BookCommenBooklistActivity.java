package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetor.bookshop.adapter.BookCategoryListAdapter;
import com.pelvetor.bookshop.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.common.util.ActivityTransition;
import app.common.util.BookDetailNavigator;
import app.util.AppUtils;
import app.model3.BookInfo;
import app.model3.PageInfo2;
import app.bookstore.api.BookStoreApi;
import app.bookstore.api.Callback2;
import util.ActivityStyler;
import util.ToastUtil;

// 展示通用的书单列表
public class BookCommenBooklistActivity extends BookshopBaseActivity implements
		View.OnClickListener, RefreshListView.RefreshListViewListener, AdapterView.OnItemClickListener {

	// 跳转本Activity的Key值
	public static String COME_FROM = "come_from";
	/**
	 * Intent extra keys read in prepareForData; the COME_FROM value decides which of them are
	 * used.
	 */
	public static String BookTag_Keyword = "booktag_keyword";
	public static String Copyright_Name = "copyright_name";
	public static String Copyright_Id = "copyright_id";

	// 打开本Activity的几种情况
	public static int FROM_BOOK_TAG = 10;
	public static int FROM_COPYRIGHT = 11;

	private ImageView leftButton;
	private TextView title;
	private ImageView rightButton;

	// 控件
	private RefreshListView lvDataContent;// 内容
	private LinearLayout progress;// 进度
	private LinearLayout llNetStatus;// 网络异常状态
	private ImageView ivNetReload;// 重新加载
	private TextView tvNetHints;// 获取失败提示文字

	// 网络数据
	private BookStoreApi netWork;
	private Context context;// 本activity实例
	private BookCategoryListAdapter adapter;

	// 标识传过来的搜索类型(6:Tag标签搜索,7:版权方搜索)
	private String cur_search_type = "";

	// 标识传过来的booktag_keyword(BookTag标签搜索)
	private String cur_booktag_keyword = "";
	// 标识传过来的Copyright_Id(版权方搜索)
	private String cur_copyright_id = "";

	// 网络请求排序方式
	private String cur_sort = "";
	// 标识当前页码
	private int cur_page;
	// 当前网络请求是否上拉加载更多
	private boolean isLoadMore = false;

	// 两个网络请求的返回状态
	private final int SUCCESS = 1;
	/**
	 * Message.what codes that the request callback sends to handler and that handleMessage
	 * switches on.
	 */
	private final int ERROR = 2;
	// 网络返回的书籍列表数据及分页信息
	public class BookListResult {
		public ArrayList<BookInfo> books;// 书列表
		public PageInfo2 pageInfo;// 分页信息

		public BookListResult() {
			books = new ArrayList<BookInfo>();
			pageInfo = new PageInfo2();
		}
	}
	// 页面所展示书籍列表容器
	private BookListResult netData = new BookListResult();

	// 界面元素初始化
	@Override
	public void initView() {

		ActivityStyler.applyStyle(this);
		// 准备UI变量
		prepareForUI();
		// 准备数据变量
		prepareForData();

		// 控件的初始显示状态
		progress.setVisibility(View.VISIBLE);
		// The list and status panel stay hidden until the first response arrives; the reload click
		// restores this same state before retrying.
		lvDataContent.setVisibility(View.INVISIBLE);
		llNetStatus.setVisibility(View.INVISIBLE);

	}

	// 准备UI变量
	private void prepareForUI() {
		leftButton = (ImageView) findViewById(R.id.iv_go_back);
		title = (TextView) findViewById(R.id.tv_category_title);
		rightButton = (ImageView) findViewById(R.id.iv_go_next);
		rightButton.setVisibility(View.GONE);

		lvDataContent = (RefreshListView) findViewById(R.id.lv_ranks_bestsell_list);
		progress = (LinearLayout) findViewById(R.id.ll_news_progress);
		llNetStatus = (LinearLayout) findViewById(R.id.ll_setting_net);
		ivNetReload = (ImageView) findViewById(R.id.iv_net_label);
		tvNetHints = (TextView) findViewById(R.id.tv_network_promte);
		// The title is capped at 200dp and ellipsized at the end, because it shows a
		// caller-supplied tag or publisher name of any length.
		title.setMaxWidth(AppUtils.dpToPxValue(200.0F));
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		// 设置监听器
		leftButton.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);

		// 列表区域关闭下拉刷新和上拉加载
		lvDataContent.setPullRefreshEnable(false);
		// Paging starts off; handleMessage enables pull-to-load only when more pages exist, and
		// pull-to-refresh is never enabled, which is why onRefresh is empty.
		lvDataContent.setPullLoadEnable(false);
		lvDataContent.setRefreshListViewListener(this);
		lvDataContent.setOnItemClickListener(this);
	}

	// 准备数据变量
	private void prepareForData() {
		this.context = this;
		// 开始创建api专属对象api类型为单例模式
		netWork = BookStoreApi.getInstance();
		// With no extras, or a COME_FROM value other than the two known ones, the search fields
		// stay empty strings and the title is never set, but initData still sends the request.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getInt(COME_FROM) == FROM_BOOK_TAG) {
				// A missing extra becomes an empty string, so the request and title never receive
				// null.
				if (bundle.getString(BookTag_Keyword) != null) {
					cur_booktag_keyword = bundle.getString(BookTag_Keyword);
				} else {
					cur_booktag_keyword = "";
				}
				cur_copyright_id = "";
				// 书籍搜索类型
				cur_search_type = "6";
				title.setText(cur_booktag_keyword);
			} else if (bundle.getInt(COME_FROM) == FROM_COPYRIGHT) {
				if (bundle.getString(Copyright_Id) != null) {
					cur_copyright_id = bundle.getString(Copyright_Id);
				} else {
					cur_copyright_id = "";
				}
				cur_booktag_keyword = "";
				// 书籍搜索类型
				cur_search_type = "7";
				if (bundle.getString(Copyright_Name) != null) {
					title.setText(bundle.getString(Copyright_Name));
				} else {
					// Fallback title when no publisher name was passed.
					title.setText("出版社");
				}
			}
		}
		// cur_page starts at 1 and changes only in onLoadMore and in the load-more error branch.
		cur_sort = "3";
		cur_page = 1;

	}

	// 绑定点击事件监听器
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一页
		case R.id.iv_go_back:
			ActivityTransition.closeActivity(this);
			break;

		// 网络异常重新加载内容
		case R.id.iv_net_label:
			progress.setVisibility(View.VISIBLE);
			llNetStatus.setVisibility(View.INVISIBLE);
			lvDataContent.setVisibility(View.INVISIBLE);
			// A retry after a failed first load asks again for the current cur_page, which is
			// still 1.
			obtainServerData();
			break;

		default:
			break;
		}
	}

	// 网络请求方法封装
	private void obtainServerData() {
		// The Message is obtained before the asynchronous call and filled in by whichever callback
		// runs; sending it through handler lets the result be applied on the handler's thread,
		// where the views are changed.
		final Message msg = handler.obtainMessage();
		netWork.getBookListAsync(
				new Callback2.PairedListCallback() {
					@Override
					public void onPairedList(PageInfo2 pageInfo,
							ArrayList<BookInfo> books) {
						BookListResult br = new BookListResult();
						br.pageInfo = pageInfo;
						br.books = books;
						msg.obj = br;
						msg.what = SUCCESS;
						handler.sendMessage(msg);
					}

					@Override
					public void onError(String error) {
						// msg.obj is left unset on error; the ERROR branch never reads it.
						msg.what = ERROR;
						handler.sendMessage(msg);
					}
				}, cur_search_type, "", cur_page, cur_booktag_keyword,
				cur_sort, cur_copyright_id);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 网络获取成功
			case SUCCESS:

				// 分页-加载更多数据
				BookListResult bookResult = (BookListResult) msg.obj;
				// New books are appended to the same list the adapter was built with, so later
				// pages appear after notifyDataSetChanged without a new adapter.
				netData.books.addAll(bookResult.books);
				netData.pageInfo = bookResult.pageInfo;
				// Load-more is offered only while the server reports pages beyond the current one:
				// with getTotalPages() of 3, a cur_page of 1 or 2 enables it and a cur_page of 3
				// disables it.
				if (netData.books.size() > 0
						&& netData.pageInfo.getTotalPages() > cur_page) {
					lvDataContent.setPullLoadEnable(true);
				} else {
					lvDataContent.setPullLoadEnable(false);
				}

				// An empty result shows the status panel with an empty-result message and hides
				// its reload button.
				if (netData.books.size() == 0) {
					progress.setVisibility(View.INVISIBLE);
					ivNetReload.setVisibility(View.INVISIBLE);
					tvNetHints.setText("搜索结果为空");
					llNetStatus.setVisibility(View.VISIBLE);
					lvDataContent.setVisibility(View.INVISIBLE);
				} else {
					// 获取成功隐藏进度和获取按钮状态文本
					progress.setVisibility(View.INVISIBLE);
					llNetStatus.setVisibility(View.INVISIBLE);
					lvDataContent.setVisibility(View.VISIBLE);
				}

				// 获取数据成功
				if (adapter == null) {
					// 新建adapter
					adapter = new BookCategoryListAdapter(netData.books,
							context);
					// 为listview设置适配器
					lvDataContent.setAdapter(adapter);
				} else {
					// 分页-更新适配器
					lvDataContent.stopLoadMore();
					// Runs after stopLoadMore has ended the list's loading state, and redraws the
					// rows from the grown netData.books.
					adapter.notifyDataSetChanged();
				}
				break;

			case ERROR:
				// 获取数据失败
				if (isLoadMore) {
					ToastUtil.show("获取数据失败");
					// Undoes the increment from onLoadMore so the next attempt asks for the same
					// page: a failed request for page 3 leaves cur_page at 2.
					cur_page--;
					lvDataContent.setPullLoadEnable(true);
					isLoadMore = false;
				} else {
					// 显示网络异常控件
					progress.setVisibility(View.INVISIBLE);
					// A failed first load replaces everything with the network status panel, whose
					// reload button repeats the request.
					lvDataContent.setVisibility(View.INVISIBLE);
					llNetStatus.setVisibility(View.VISIBLE);
				}
				break;
			}

		};
	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_category_list;
	}

	@Override
	public void initData() {
		obtainServerData();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and isLoadMore makes the error branch roll it
		// back and show a toast instead of the error panel.
		cur_page++;
		isLoadMore = true;
		obtainServerData();
	}

	// 列表中的点击监听方法
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The clicked position is shifted down by one before it is used as an index into
		// netData.books.
		BookInfo data = netData.books.get(position - 1);
		BookDetailNavigator.openBookDetail(data, context, -1);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookCommenBooklistActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookCommenBooklistActivity");
		MobclickAgent.onResume(this);
	}
}
