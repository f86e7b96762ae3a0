/*
 * Shows the detail page of one published book. onCreate binds the views and reads the book id and
 * entry codes from the intent. It then shows the loading layout and asks the shared BookStoreApi
 * for the detail, passing a Message from uiHandler so the reply comes back through that handler.
 * Once book and bookDetail are set, fillViews writes the texts, recommendations and button labels,
 * and updateBookState derives purchaseState and downloadState, which onClick reads to decide
 * whether a tap buys, downloads, opens the full book or opens its trial. Download-listener
 * callbacks match product ids against the book's preview document id and invoice id, and run their
 * tasks on the UI thread.
 */
package com.pelvetor.bookshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvetor.bookdownload.BookDownloadManager;
import com.pelvetor.cache.BookShelfHelper;
import image.ImageOptions;
import com.pelvetor.bookshop.model.BookDetail;
import com.pelvetor.bookshop.activity.BookDetailPublishActivity.PurchaseAction;
import com.pelvetor.bookshop.model.BookInfo;
import com.pelvetor.bookshop.model.BookInfo.DownloadState;
import com.pelvetor.comtools.DialogUtils;
import com.pelvetor.bookshop.launch.FormatUtils;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.view.LoadingDialog;
import app.shelf.BookOpenHelper;
import com.pelvetor.broadcast.DocumentPurchaseReceiver;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.docinreaderx3.R;
import download2.DownloadListener;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.statistics.StatisticsLogger;
import app.statistics.BackStatisticsManager;
import app.stats.BehaviorEvent;
import app.model3.UserProfile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * 出版物详情页面
 */
public class BookPublishDetailActivity extends BaseActivity implements View.OnClickListener, DownloadListener {
	private ImageView backButton; // 返回按钮（标题栏上方）
	private TextView titleText; // 标题文字（标题栏上方）

	private ImageView coverImage; // 书籍封面
	private TextView bookTitleText; // 书籍标题
	private TextView authorText; // 作者信息
	private TextView sizeText; // 书籍大小

	private LinearLayout priceLayout; // 销售价格栏（包括原价、豆点和折扣，适用于非免费书）
	private TextView originalPriceText; // 书籍原价
	private TextView beanText; // 豆点价格
	private TextView discountText; // 折扣

	/**
	 * Its label and purchaseState are always changed together, in updateBookState and in the
	 * DOWNLOAD branch of onClick, so the text shown matches what a tap will do.
	 */
	TextView primaryActionButton; // 重要操作，购买、下载、阅读
	/**
	 * Its label and downloadState are changed together by updateTrialState and by the DOWNLOAD
	 * branch of the trial click.
	 */
	TextView secondaryActionButton; // 次要操作，试读、下载

	private LinearLayout shareLayout; // 书籍分享
	private LinearLayout commentLayout; // 书籍评论

	private TextView descriptionText; // 书籍摘要
	private TextView expandButton; // 展开/折叠按钮

	private TextView catalogueButton; // 书籍目录

	private ImageView refreshIcon; // 更换推荐书的刷新按钮
	private TextView refreshLabel; // 更换推荐书的文字

	// 推荐书1
	private LinearLayout recommendLayout1;
	private ImageView recommendCover1;
	private TextView recommendTitle1;
	private TextView recommendAuthor1;

	// 推荐书2
	private LinearLayout recommendLayout2;
	private ImageView recommendCover2;
	private TextView recommendTitle2;
	private TextView recommendAuthor2;

	// 推荐书3
	private LinearLayout recommendLayout3;
	private ImageView recommendCover3;
	private TextView recommendTitle3;
	private TextView recommendAuthor3;

	private TextView copyrightText; // 版权（点击进入评论列表）
	private TextView publishDateText; // 出版日期
	private TextView updateDateText; // 更新日期
	private TextView isbnText; // 书号（ISBN）

	LinearLayout loadingLayout;
	ScrollView contentScroll;
	LinearLayout contentLayout;
	private ImageView reloadButton;

	Context context; // 上下文
	/**
	 * Supplies the summary, the catalogue list and the related-books list. It is read by
	 * fillViews, by showRecommendBooks and by the catalogue and recommendation clicks, so it must
	 * be set before any of them run.
	 */
	BookDetail bookDetail; // 书籍详情
	/**
	 * fillViews, updateBookState, onClick and every download callback dereference this, so they
	 * must only run after it has been assigned.
	 */
	BookInfo book; // 书籍
	BookStoreApi bookService; // 网络服务

	/**
	 * Comes from the "come_from" extra. Values 18, 19 and 20 pick the request status in
	 * fetchBookDetail, and 2 triggers the editor-recommendation statistics.
	 */
	int comeFrom; // 入口来源
	int sortType; // 分类类型
	/**
	 * Comes from the "come_from_push" extra. The value 40 adds a push statistic when the trial is
	 * opened.
	 */
	int pushSource; // 推送来源
	LoadingDialog loadingDialog; // 加载框

	private final int sourceTypeAll = 1;
	/**
	 * Compared with comeFrom in onCreate to log the editor-recommendation click.
	 */
	private final int sourceTypeXs = 2;
	private final int sourceTypeJg = 3;
	private final int sourceTypeSh = 4;
	private final int sourceTypeSk = 5;
	private final int sourceTypeOther = 6;

	private String bookId = ""; // 书籍id
	/**
	 * 1-based page of the recommendation carousel. showRecommendBooks offsets the three indices by
	 * (page - 1) * 3 and then increments it, so each refresh shows the next three related books.
	 */
	private int carouselPage = 1; // 推荐书换页（刷新）
	/**
	 * Positions in bookDetail.getRelative() of the books shown in the three slots. The slot click
	 * handlers read them to open that book.
	 */
	private int recommendIndex1 = 0;
	private int recommendIndex2 = 1;
	private int recommendIndex3 = 2;

	private boolean descriptionExpanded = false; // 摘要是否已展开
	/**
	 * Set by updateBookState from the pay mode, purchase flag and download state. In onClick,
	 * PURCHARSE leads to the confirm dialog or to login, DOWNLOAD starts the download and READ
	 * opens the book. DOWNLOADING matches no case, so taps are ignored while it lasts.
	 */
	PurchaseAction purchaseState = PurchaseAction.PURCHARSE; // 主按钮状态
	/**
	 * Drives the trial button the same way: DOWNLOAD enqueues the trial, READ opens it, and
	 * DOWNLOADING makes taps do nothing.
	 */
	PurchaseAction downloadState = PurchaseAction.DOWNLOAD; // 试读按钮状态

	private RotateAnimation refreshAnimation; // 刷新按钮转动效果

	private DocumentPurchaseReceiver downloadReceiver; // 下载广播接收器

	/**
	 * Every network callback receives a Message obtained from this handler, and the purchase
	 * receiver is built with it. Its String.valueOf form is also the key used to unregister the
	 * download listener.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new DetailHandler(this);

	/**
	 * Order matters here. initViews must run before bindListeners and initData, which use the view
	 * fields (initData writes titleText). initData must set bookId, comeFrom and bookService
	 * before loadData sends the request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_publish_detail);

		initViews(); // 初始化控件并绑定
		bindListeners();
		initData(); // 获取传递参数和初始化变量

		loadData(); // 加载数据

		// Registered after the first request is sent and removed in onDestroy, so each creation
		// pairs with exactly one unregistration.
		downloadReceiver = new DocumentPurchaseReceiver(uiHandler); // 注册广播
		IntentFilter filter = new IntentFilter(DocumentPurchaseReceiver.purchaseAction);
		registerReceiver(downloadReceiver, filter);

		StatisticsLogger.logEventWithLabel(context, "Y_Bookshop_Book", "书籍点击");
		if (comeFrom == sourceTypeXs) { // 编辑推荐
			StatisticsLogger.logEventWithLabel(context, "Y_Book_Editor_Recom", "编辑推荐图书点击");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are opened here and closed in onPause, so every resume is matched by a
		// pause.
		MobclickAgent.onPageStart("书城—出版书籍详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("书城—出版书籍详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate must be removed here, or Android reports it as
		// leaked when the activity is destroyed.
		unregisterReceiver(downloadReceiver);
		// The download listener was registered under the string form of uiHandler (a DetailHandler).
		DocinApplication.getInstance().mBookDownloadManager.unregisterListener(String.valueOf(uiHandler), this);
	}

	/**
	 * 加载数据
	 */
	final void loadData() {
		// Used both for the first load and by the reload button. It always hides the content and
		// shows loadingLayout before requesting, so a retry starts from the same screen state as
		// the first load.
		loadingLayout.setVisibility(View.VISIBLE); // 隐藏滚动效果栏和内容栏，显示loading框
		contentScroll.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);

		fetchBookDetail(); // 获取书籍详情
	}

	// 获取参数和变量的初始化
	private void initData() {
		context = this;
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("book_id") != null) {
			bookId = getIntent().getExtras().getString("book_id");
		}
		// When book is already set, its id takes precedence over the intent extra.
		if (book != null) {
			bookId = book.getBook_id();
		}
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			// Bundle.getInt returns 0 for a missing key, so absent extras leave these codes at 0,
			// which falls into the default branches wherever they are compared.
			comeFrom = bundle.getInt("come_from"); // 入口来源
			sortType = bundle.getInt("sort_type_checker");
			pushSource = bundle.getInt("come_from_push"); // 推送消息
		}

		titleText.setText("书籍详情");
		titleText.setTextColor(getResources().getColor(R.color.wz_font_333));

		bookService = DocinApplication.getInstance().bsNetWoker;

		// Rotates once, 0 to 360 degrees about the icon's centre (0.5f relative to itself), at a
		// constant rate over 500 ms, for each refresh tap.
		refreshAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setInterpolator(new LinearInterpolator());
		refreshAnimation.setDuration(500);

		loadingDialog = new LoadingDialog(context, "正在购买...");
	}

	/**
	 * 填充界面
	 */
	final void fillViews() {
		// 判断是否属于小说-经管-社科-生活
		if (!StringUtils.isEmpty(book.getCategory_id())) {
			// category_id is parsed as an int. Values 1 to 4 each log their own category click,
			// other numbers log nothing, and an empty id is skipped by the isEmpty check.
			switch (Integer.parseInt(book.getCategory_id())) {
				case 1:
					StatisticsLogger.logEventWithLabel(context, "Y_Book_XS", "小说点击");
					break;
				case 2:
					StatisticsLogger.logEventWithLabel(context, "Y_Book_JG", "经管点击");
					break;
				case 3:
					StatisticsLogger.logEventWithLabel(context, "Y_Book_SH", "生活点击");
					break;
				case 4:
					StatisticsLogger.logEventWithLabel(context, "Y_Book_SK", "社科点击");
					break;
				default:
					break;
			}
		}


		ImageLoader.getInstance().displayImage(book.getCover_url(), coverImage, ImageOptions.BOOK_COVER); // 书籍的封面图片
		bookTitleText.setText(book.getTitle()); // 书籍标题
		authorText.setText("作者：" + book.getAuthor()); // 作者信息
		sizeText.setText("大小：" + FormatUtils.formatFileSize(book.getFile_size(), 2)); // 书籍文件大小

		originalPriceText.setText("￥" + FormatUtils.formatDecimal(book.getOriginal_price(), 2)); // 书籍原价
		// The bean price is current_price times 100, formatted with 0 passed as the digit count.
		// For example, 12.5 gives 1250 before formatting.
		beanText.setText(FormatUtils.formatDecimal(book.getCurrent_price() * 100, 0) + "豆点"); // 书籍豆点价格

		descriptionText.setMaxLines(4); // 设置摘要的行数为4
		descriptionText.setText(bookDetail.getSummary()); // 书籍摘要内容
		// 根据摘要的实际长度判断是否需要展开按钮
		float lines = ((int) measureTextWidth(descriptionText) + 0.5f + descriptionText.getPaddingLeft() + descriptionText.getPaddingRight())
				/ descriptionText.getWidth();
		// Estimates the line count as the one-line text width (truncated to int, plus 0.5 and the
		// horizontal padding) divided by the view width. For example, 2000px of text with 40px of
		// padding in a 600px view gives about 3.4 lines, so the text fits in the four lines and
		// the expand button is hidden.
		if (lines < 4.0f) {
			expandButton.setVisibility(View.GONE);
		}

		copyrightText.setText("版权  " + book.getCopyright()); // 版权信息
		isbnText.setText("书号  " + book.getISBN()); // ISBN编号

		// Parsing and then formatting rewrites the value in yyyy-MM-dd form. parse reads only the
		// leading date part, so trailing time text is dropped. A value that does not start with
		// the pattern throws ParseException and leaves just the label.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); // 发布日期和更新日期
		try {
			publishDateText.setText("出版  " + format.format(format.parse(book.getPublish_date())));
		} catch (ParseException e) {
			publishDateText.setText("出版  ");
		}
		try {
			updateDateText.setText("更新  " + format.format(format.parse(book.getDatetime())));
		} catch (ParseException e) {
			updateDateText.setText("更新  ");
		}

		// Runs before updateBookState. This first call uses carouselPage 1 and advances it to 2,
		// so the first refresh tap moves to the next three books.
		showRecommendBooks(); // 加载推荐书籍
		updateBookState(); // 初始化状态
	}

	/**
	 * 根据条件初始化书籍的各种状态
	 */
	private void updateBookState() {
		// updateTrialState uses book.bookState for the preview document. The next line then
		// overwrites it with the full document's state, so the trial label must be computed first,
		// and after this method bookState refers to the full book.
		updateTrialState();

		book.bookState = BookShelfHelper.getDownloadState(book.getDocument_id(), context);
		CloudAccount account = new CloudAccount(context);

		// Visibility starts from isCanPreview, but pay modes 1 and 4, and books already paid for,
		// hide the trial button again below.
		if (book.isCanPreview()) { // 有试读版本
			secondaryActionButton.setVisibility(View.VISIBLE);
		} else {
			secondaryActionButton.setVisibility(View.GONE);
		}

		// A pay_mode outside 1 to 5 matches no case and leaves both buttons' text and
		// purchaseState as they were.
		switch (Integer.parseInt(book.getPay_mode())) {
			case 1: // 免费 -> 无价格栏和试读按钮 -> 下载、阅读
				StatisticsLogger.logEventWithLabel(context, "Y_Book_Free", "免费图书点击");
				priceLayout.setVisibility(View.GONE);
				secondaryActionButton.setVisibility(View.GONE);
				// Only three download states are matched. Any other state leaves the label and
				// purchaseState unchanged.
				if (book.bookState == DownloadState.DOWNLOADED) {
					primaryActionButton.setText("阅读");
					purchaseState = PurchaseAction.READ;
				} else if (book.bookState == DownloadState.UNDOWNLOADED) {
					primaryActionButton.setText("下载");
					purchaseState = PurchaseAction.DOWNLOAD;
				} else if (book.bookState == DownloadState.DOWNLOADING) {
					primaryActionButton.setText("正在下载...");
					purchaseState = PurchaseAction.DOWNLOADING;
				}
				break;
			case 2: // 豆点价格 -> 不显示折扣 -> 购买
				priceLayout.setVisibility(View.VISIBLE);

				discountText.setVisibility(View.INVISIBLE);

				if (book.isPay()) { // 已经购买过 -> 下载、阅读
					secondaryActionButton.setVisibility(View.GONE);
					if (book.bookState == DownloadState.DOWNLOADED) {
						primaryActionButton.setText("阅读");
						purchaseState = PurchaseAction.READ;
					} else if (book.bookState == DownloadState.UNDOWNLOADED) {
						primaryActionButton.setText("下载");
						purchaseState = PurchaseAction.DOWNLOAD;
					} else if (book.bookState == DownloadState.DOWNLOADING) {
						primaryActionButton.setText("正在下载...");
						purchaseState = PurchaseAction.DOWNLOADING;
					}
				} else { // -> 购买

					UserProfile coupon = DocinApplication.getInstance().getUserAccountInfo();
					// The cast truncates toward zero. For example, a price of 12.345 gives 1234
					// beans.
					int beans = (int) (book.getCurrent_price() * 100);
					if (account.isLoggedIn()) { // 已经登陆
						if (coupon != null) { // 有代金券信息
							if (book.isUser_voucher()) { // 允许代金券
								// With 1250 beans and a 300 voucher the label reads "950豆点+300代金券
								// 购买". A voucher of 0 gives "1250豆点 购买", and a voucher of 1500
								// covers the price and gives "1250代金券 购买". Only the label differs:
								// purchaseState is PURCHARSE in every branch.
								if (beans > coupon.getVoucher()) { // 本书的豆点价格大于代金券
									if (coupon.getVoucher() != 0) {
										primaryActionButton.setText((beans - coupon.getVoucher()) + "豆点+" + coupon.getVoucher() + "代金券  购买");
									} else {
										primaryActionButton.setText(beans + "豆点 购买");
									}
								} else { // 本书的豆点价格<=代金券
									primaryActionButton.setText(beans + "代金券 购买");
								}
							} else { // 不能使用代金券
								primaryActionButton.setText(beans + "豆点 购买");
							}
						} else { // 没有分配到代金券（用豆点购买）
							primaryActionButton.setText(beans + "豆点 购买");
						}
					} else { // 没有登陆
						primaryActionButton.setText(beans + "豆点 购买");
					}
					purchaseState = PurchaseAction.PURCHARSE;
				}

				break;
			case 3: // 折扣价格 -> *原价、*豆点和*折扣 -> 购买
			case 5: // 折扣价格 -> *原价、*豆点和*折扣 -> 购买
				priceLayout.setVisibility(View.VISIBLE);

				// The strike-through on the original price is set only in modes 3, 4 and 5. Mode 2
				// shows the original price without it.
				originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加上中割线
				discountText.setVisibility(View.VISIBLE);
				// The discount is current_price * 10 / original_price. For example, 3 against an
				// original of 10 gives 3 before formatting, meaning three tenths of the original.
				discountText.setText(FormatUtils.formatDecimal(book.getCurrent_price() * 10 / book.getOriginal_price(), 1) + "折"); // 折扣
				discountText.setBackgroundResource(R.drawable.shape_red); // 红色背景图

				if (book.isPay()) { // -> 下载、阅读
					secondaryActionButton.setVisibility(View.GONE);
					if (book.bookState == DownloadState.DOWNLOADED) {
						primaryActionButton.setText("阅读");
						purchaseState = PurchaseAction.READ;
					} else if (book.bookState == DownloadState.UNDOWNLOADED) {
						primaryActionButton.setText("下载");
						purchaseState = PurchaseAction.DOWNLOAD;
					} else if (book.bookState == DownloadState.DOWNLOADING) {
						primaryActionButton.setText("正在下载...");
						purchaseState = PurchaseAction.DOWNLOADING;
					}
				} else { // -> 购买

					// Same label rules as mode 2, traced in the example there, except that the
					// voucher label has no space before 购买.
					UserProfile coupon = DocinApplication.getInstance().getUserAccountInfo();
					int beans = (int) (book.getCurrent_price() * 100);
					if (account.isLoggedIn()) { // 已经登陆
						if (coupon != null) { // 有代金券信息
							if (book.isUser_voucher()) { // 允许代金券
								if (beans > coupon.getVoucher()) { // 本书的豆点价格大于代金券
									if (coupon.getVoucher() != 0) {
										primaryActionButton.setText((beans - coupon.getVoucher()) + "豆点+" + coupon.getVoucher() + "代金券购买");
									} else {
										primaryActionButton.setText(beans + "豆点 购买");
									}
								} else { // 本书的豆点价格<=代金券
									primaryActionButton.setText(beans + "代金券 购买");
								}
							} else { // 不能使用代金券
								primaryActionButton.setText(beans + "豆点 购买");
							}
						} else { // 没有分配到代金券（用豆点购买）
							primaryActionButton.setText(beans + "豆点 购买");
						}
					} else { // 没有登陆
						primaryActionButton.setText(beans + "豆点 购买");
					}
					purchaseState = PurchaseAction.PURCHARSE;
				}
				break;
			// Limited-free books skip the purchase branch regardless of isPay, so they go straight
			// to download or read.
			case 4: // 限免 -> *原价、*豆点和*折扣 -> 下载、阅读
				priceLayout.setVisibility(View.VISIBLE);

				originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加上中割线
				discountText.setVisibility(View.VISIBLE);
				discountText.setText("限免"); // 限免
				discountText.setBackgroundResource(R.drawable.shape_green); // 绿色背景图

				secondaryActionButton.setVisibility(View.GONE);
				if (book.bookState == DownloadState.DOWNLOADED) {
					primaryActionButton.setText("阅读");
					purchaseState = PurchaseAction.READ;
				} else if (book.bookState == DownloadState.UNDOWNLOADED) {
					primaryActionButton.setText("下载");
					purchaseState = PurchaseAction.DOWNLOAD;
				} else if (book.bookState == DownloadState.DOWNLOADING) {
					primaryActionButton.setText("正在下载...");
					purchaseState = PurchaseAction.DOWNLOADING;
				}
				break;
			default:
				break;
		}
	}

	// 修改“试读”“下载”“正在下载”状态
	private void updateTrialState() {
		// Uses the preview document's id, so the state here is that of the trial file, not of the
		// full book.
		book.bookState = BookShelfHelper.getDownloadState(book.getPreview_document_id(), context);
		if (book.bookState == DownloadState.DOWNLOADED) // 已下载
		{
			downloadState = PurchaseAction.READ;
			secondaryActionButton.setBackgroundResource(R.drawable.shape_readlater_right);
			secondaryActionButton.setText("阅读");
			secondaryActionButton.setTextColor(getResources().getColor(R.color.black_mask01));
		} else if (book.bookState == DownloadState.UNDOWNLOADED) // 未下载
		{
			downloadState = PurchaseAction.DOWNLOAD;
			secondaryActionButton.setBackgroundResource(R.drawable.shape_readlater_left);
			secondaryActionButton.setText("免费试读");
			secondaryActionButton.setTextColor(getResources().getColor(R.color.black_mask02));
		} else if (book.bookState == DownloadState.DOWNLOADING) {
			downloadState = PurchaseAction.DOWNLOADING;
			secondaryActionButton.setText("正在下载");
			secondaryActionButton.setTextColor(getResources().getColor(R.color.black_mask02));
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view. Every view bound in bindListeners passes
		// through here, and ids without a case fall to default and do nothing.
		switch (v.getId()) {
			// 返回按钮
			case R.id.top_back_btn:
				ActivityTransition.finishSlideOut(this);
				break;
			// 次要操作，试读、下载
			case R.id.book_detail_secondary_action_btn:
				switch (downloadState) {
					case DOWNLOAD:
						// Set before enqueueing so that a second tap lands in no case and cannot
						// enqueue the same trial twice.
						downloadState = PurchaseAction.DOWNLOADING;
						secondaryActionButton.setText("准备下载");
						BookDownloadManager.enqueue(BookDownloadManager.createTrialTask(book)); // 下载试读版本
						break;
					case READ:
						StatisticsLogger.logEventWithLabel(context, "Y_Bookshop_Book", "书籍试读");
						// The value 2 here is the same entry code as sourceTypeXs.
						switch (comeFrom) {
							case 2:
								StatisticsLogger.logEventWithLabel(context, "Y_Book_Editor_Recom", "编辑推荐试读");
								break;
							default:
								break;
						}
						switch (pushSource) { // 推送
							case 40:
								StatisticsLogger.logEventWithLabel(context, "Y_Push_Info", "打开后试读");
								break;
							default:
								break;
						}
						if (!StringUtils.isEmpty(book.getCategory_id())) { // 书籍类别判断（小说-经管-生活-社科）
							switch (Integer.parseInt(book.getCategory_id())) {
								case 1:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_XS", "小说试读");
									break;
								case 2:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_JG", "经管试读");
									break;
								case 3:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_SH", "生活试读");
									break;
								case 4:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_SK", "社科试读");
									break;
								default:
									break;
							}
						}
												// Opens the preview document, not the full book's
												// document_id, which the primary button's READ case
												// uses.
												BookOpenHelper.openBookById(context, book.getPreview_document_id()); // 打开试读版本
						break;
					default:
						break;
				}
				break;
			// 重要操作，阅读、下载和购买
			case R.id.book_detail_primary_action_btn:
				// A new CloudAccount is built on each tap, so the login check reflects the current
				// state rather than the state when the page was filled.
				CloudAccount account = new CloudAccount(context);
				switch (purchaseState) {
					case PURCHARSE:
						if (account.isLoggedIn()) {
							// The confirm dialog hands the actual purchase to
							// PurchaseConfirmListener, which gets both this activity and the
							// account.
							DialogUtils.showConfirmDialog(new PurchaseConfirmListener(this, account), this, "书籍购买提示", "请确认是否购买本书？", "取消", "确定");
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							ActivityTransition.startSlideIn(intent, BookPublishDetailActivity.this);
						}
						break;
					case DOWNLOAD:
						// 统计下载数量
						{
							// Records a back-end behavior event carrying the book id before the
							// download request is made.
							BehaviorEvent t = new BehaviorEvent();
							t.setBook_id(book.getBook_id());
							BackStatisticsManager.getInstance().sendStatistics("7", t);
						}

						StatisticsLogger.logEventWithLabel(context, "Y_Bookshop_Book", "书籍下载");
						if (book.getPay_mode().equals("1")) {
							StatisticsLogger.logEventWithLabel(context, "Y_Book_Free", "免费图书下载");
						}
						// 判断是否属于小说-经管-社科-生活
						if (!StringUtils.isEmpty(book.getCategory_id())) {
							switch (Integer.parseInt(book.getCategory_id())) {
								case 1:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_XS", "小说下载");
									break;
								case 2:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_JG", "经管下载");
									break;
								case 3:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_SH", "生活下载");
									break;
								case 4:
									StatisticsLogger.logEventWithLabel(context, "Y_Book_SK", "社科下载");
									break;
								default:
									break;
							}
						}
						// Switched before the request so that repeated taps during the request
						// fall into no case.
						purchaseState = PurchaseAction.DOWNLOADING;
						primaryActionButton.setText("准备下载");

						ArrayList<String> ids = new ArrayList<String>(); // 开始下载
						ids.add(book.getBook_id());
						Message message = uiHandler.obtainMessage();
						// The download begins by sending a one-element id list to collectBooks.
						// BatchDownloadCallback gets this activity and a handler message to report
						// the outcome.
						bookService.collectBooks(new BatchDownloadCallback(BookPublishDetailActivity.this, message), ids);
						break;
					case READ:
						BookOpenHelper.openBookById(context, book.getDocument_id());
						break;
					default:
						break;
				}
				break;

			case R.id.book_detail_store_copyright: // 版权，进入评论列表
				Intent publicCommentIntent = new Intent(context, BookCommenBooklistActivity.class);
				publicCommentIntent.putExtra(BookCommenBooklistActivity.COME_FROM, BookCommenBooklistActivity.FROM_COPYRIGHT);
				publicCommentIntent.putExtra(BookCommenBooklistActivity.Copyright_Id, book.getCopyright_id());
				publicCommentIntent.putExtra(BookCommenBooklistActivity.Copyright_Name, book.getCopyright());
				ActivityTransition.startSlideInAlt(publicCommentIntent, this);
				break;
			// 摘要的展开/收起按键
			case R.id.book_detail_description_expand_btn:
				if (!descriptionExpanded) {
					// Bounds must be set because setCompoundDrawables draws a drawable at its
					// current bounds, unlike the variant that uses intrinsic bounds. The expanded
					// state caps the summary at 20 lines.
					Drawable collapse = getResources().getDrawable(R.drawable.expand_detail);
					collapse.setBounds(0, 0, collapse.getMinimumWidth(), collapse.getMinimumHeight());
					expandButton.setCompoundDrawables(null, null, collapse, null); // 设置收起图标
					descriptionText.setMaxLines(20);
				} else {
					Drawable expand = getResources().getDrawable(R.drawable.expand_default);
					expand.setBounds(0, 0, expand.getMinimumWidth(), expand.getMinimumHeight());
					expandButton.setCompoundDrawables(null, null, expand, null); // 设置展开图标
					descriptionText.setMaxLines(4);
				}
				descriptionText.postInvalidate();
				// The flag flips only after the views change, so the next tap picks the opposite
				// branch.
				descriptionExpanded = !descriptionExpanded;
				break;
			// 目录
			case R.id.book_detail_store_catalogue_btn:
				Intent catalogueIntent = new Intent(context, BookCataloguePublishActivity.class);
				catalogueIntent.putStringArrayListExtra("catalogue_array", bookDetail.getCatalogs());
				ActivityTransition.startSlideIn(catalogueIntent, this);
				break;
			// 刷新推荐书籍
			case R.id.book_detail_store_refresh:
			case R.id.book_detail_store_refresh_icon:
				// setAnimation followed by startAnimation restarts the turn even if a previous one
				// is still running.
				refreshIcon.setAnimation(refreshAnimation); // 旋转刷新图标
				refreshIcon.startAnimation(refreshAnimation);
				showRecommendBooks();
				break;
			// 推荐书籍1
			case R.id.book_detail_store_recommend_layout_one:
				Intent recommendIntent1 = new Intent(context, BookPublishDetailActivity.class);
				// Hidden slots receive no taps, and in the rotating case the index is reduced
				// modulo the list size, so the index read here is always within the list.
				recommendIntent1.putExtra("book_id", bookDetail.getRelative().get(recommendIndex1).getBook_id());
				ActivityTransition.startSlideIn(recommendIntent1, this);
				break;
			// 推荐书籍2
			case R.id.book_detail_store_recommend_layout_two:
				Intent recommendIntent2 = new Intent(context, BookPublishDetailActivity.class);
				recommendIntent2.putExtra("book_id", bookDetail.getRelative().get(recommendIndex2).getBook_id());
				ActivityTransition.startSlideIn(recommendIntent2, this);
				break;
			// 推荐书籍3
			case R.id.book_detail_store_recommend_layout_three:
				Intent recommendIntent3 = new Intent(context, BookPublishDetailActivity.class);
				recommendIntent3.putExtra("book_id", bookDetail.getRelative().get(recommendIndex3).getBook_id());
				ActivityTransition.startSlideIn(recommendIntent3, this);
				break;
			case R.id.request_is_failed_reload_btn: // 网络请求失败时的重新加载
				loadData();
				break;
			default:
				break;
		}

	}

	/**
	 * Maps the entry code to the request status: 18 gives 1, 19 gives 2, 20 gives 3, and any other
	 * code gives 0. The status is sent together with bookId.
	 */
	private void fetchBookDetail() {
		// 根据进入该页面的入口确定请求参数
		int status = 0;
		switch (comeFrom) {
			case 18:
				status = 1;
				break;
			case 19:
				status = 2;
				break;
			case 20:
				status = 3;
				break;
			default:
				break;
		}
		// 获取数据
		Message message = uiHandler.obtainMessage();
		bookService.getBookDetailWithClick(new BookDetailCallback(BookPublishDetailActivity.this, message), bookId, status);
	}

	/**
	 * 加载目录
	 * 
	 * @param id
	 * 
	 */
	final void loadCatalogue(String id, ArrayList detail) {
		// Passes the list to fill to CatalogueCallback, together with a handler message for the
		// reply, and forwards id and the value 1 unchanged to getBookCatalog.
		Message message = uiHandler.obtainMessage();
		bookService.getBookCatalog(new CatalogueCallback(BookPublishDetailActivity.this, message, detail), id, 1);
	}

	/** 计算TextView text的长度 */
	public static float measureTextWidth(TextView text) {
		// A fresh Paint copies only the text size, so typeface and other text attributes stay at
		// their defaults. The result is an estimate of the width of the whole text drawn on one
		// unwrapped line, and empty text measures 0.
		Paint mPaint = new Paint(); // 获取一个画笔
		mPaint.setTextSize(text.getTextSize()); // 获取TextView的文字大小
		String temp = text.getText() + ""; // 获取TextView的文字
		float textLength = mPaint.measureText(temp); // 得到TextView的文字长度
		return textLength;
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		// Must run after setContentView and before any other method touches these fields. Every
		// lookup targets an id in activity_book_publish_detail.
		backButton = (ImageView) findViewById(R.id.top_back_btn);
		titleText = (TextView) findViewById(R.id.top_title_txt);
		coverImage = (ImageView) findViewById(R.id.book_detail_book_info_cover);
		bookTitleText = (TextView) findViewById(R.id.book_detail_book_info_title);
		authorText = (TextView) findViewById(R.id.book_detail_book_info_author);
		sizeText = (TextView) findViewById(R.id.book_detail_book_info_size);

		priceLayout = (LinearLayout) findViewById(R.id.book_detail_book_price_layout);
		originalPriceText = (TextView) findViewById(R.id.book_detail_book_price_text);
		beanText = (TextView) findViewById(R.id.book_detail_book_price_beans);
		discountText = (TextView) findViewById(R.id.book_detail_book_price_discount);

		primaryActionButton = (TextView) findViewById(R.id.book_detail_primary_action_btn);
		secondaryActionButton = (TextView) findViewById(R.id.book_detail_secondary_action_btn);
		shareLayout = (LinearLayout) findViewById(R.id.book_detail_share_layout);
		commentLayout = (LinearLayout) findViewById(R.id.book_detail_comment_layout);

		descriptionText = (TextView) findViewById(R.id.book_detail_description_text);
		expandButton = (TextView) findViewById(R.id.book_detail_description_expand_btn);

		catalogueButton = (TextView) findViewById(R.id.book_detail_store_catalogue_btn);

		refreshIcon = (ImageView) findViewById(R.id.book_detail_store_refresh_icon);
		refreshLabel = (TextView) findViewById(R.id.book_detail_store_refresh);

		recommendLayout1 = (LinearLayout) findViewById(R.id.book_detail_store_recommend_layout_one);
		recommendCover1 = (ImageView) findViewById(R.id.book_detail_store_recommend_cover_one);
		recommendTitle1 = (TextView) findViewById(R.id.book_detail_store_recommend_title_one);
		recommendAuthor1 = (TextView) findViewById(R.id.book_detail_store_recommend_author_one);

		recommendLayout2 = (LinearLayout) findViewById(R.id.book_detail_store_recommend_layout_two);
		recommendCover2 = (ImageView) findViewById(R.id.book_detail_store_recommend_cover_two);
		recommendTitle2 = (TextView) findViewById(R.id.book_detail_store_recommend_title_two);
		recommendLayout3 = (LinearLayout) findViewById(R.id.book_detail_store_recommend_layout_three);
		recommendCover3 = (ImageView) findViewById(R.id.book_detail_store_recommend_cover_three);
		recommendTitle3 = (TextView) findViewById(R.id.book_detail_store_recommend_title_three);
		recommendAuthor2 = (TextView) findViewById(R.id.book_detail_store_recommend_author_two);

		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		contentScroll = (ScrollView) findViewById(R.id.book_detail_content_scroll);
		contentLayout = (LinearLayout) findViewById(R.id.book_detail_content_layout);
		reloadButton = (ImageView) findViewById(R.id.request_is_failed_reload_btn);

		recommendAuthor3 = (TextView) findViewById(R.id.book_detail_store_recommend_author_three);

		copyrightText = (TextView) findViewById(R.id.book_detail_store_copyright);
		publishDateText = (TextView) findViewById(R.id.book_detail_store_publish_date);
		updateDateText = (TextView) findViewById(R.id.book_detail_store_update_date);
		isbnText = (TextView) findViewById(R.id.book_detail_store_isbn);
	}

	/**
	 * 绑定控件的监听器
	 */
	private void bindListeners() {
		// Every listener is this activity, so all taps go through onClick's switch on the view id.
		backButton.setOnClickListener(this);
		primaryActionButton.setOnClickListener(this);
		secondaryActionButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		catalogueButton.setOnClickListener(this);
		refreshLabel.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
		recommendLayout1.setOnClickListener(this);
		recommendLayout2.setOnClickListener(this);
		recommendLayout3.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		copyrightText.setOnClickListener(this);
	}

	/**
	 * 显示推荐书籍
	 */
	private void showRecommendBooks() {
		// Reads the same related list each time it is called, so the carousel pages through a list
		// that stays fixed for this detail.
		ArrayList<BookInfo> bookList = bookDetail.getRelative();

		// With no list, or three books or fewer, the books present are shown without rotating
		// and the empty slots are hidden. The indices then stay at 0,1,2, and the recommendation
		// click handlers read those positions.
		if (bookList == null || bookList.size() <= 3) { // 请求为空或者不超过3本时不刷新
			int count = bookList == null ? 0 : bookList.size();
			recommendLayout1.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			recommendLayout2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
			recommendLayout3.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
			if (count > 0) fillRecommendSlot(bookList.get(0), recommendCover1, recommendTitle1, recommendAuthor1);
			if (count > 1) fillRecommendSlot(bookList.get(1), recommendCover2, recommendTitle2, recommendAuthor2);
			if (count > 2) fillRecommendSlot(bookList.get(2), recommendCover3, recommendTitle3, recommendAuthor3);
		} else {
			// The indices are reset to 0, 1, 2 on every call, so the offset depends only on
			// carouselPage and never accumulates.
			recommendIndex1 = 0;
			recommendIndex2 = 1;
			recommendIndex3 = 2;

			// With 7 related books, page 1 gives 0, 1, 2, page 2 gives 3, 4, 5, and page 3 gives
			// 6, 0, 1, wrapping to the start. Because the list has at least four books, the three
			// indices in one call are always distinct.
			recommendIndex1 = (recommendIndex1 + (carouselPage - 1) * 3) % bookList.size();

			recommendIndex2 = (recommendIndex2 + (carouselPage - 1) * 3) % bookList.size();

			recommendIndex3 = (recommendIndex3 + (carouselPage - 1) * 3) % bookList.size();

			// Incremented after the indices are computed, so this call shows the current page and
			// the next call shows the following one.
			carouselPage++;

			fillRecommendSlot(bookList.get(recommendIndex1), recommendCover1, recommendTitle1, recommendAuthor1);
			fillRecommendSlot(bookList.get(recommendIndex2), recommendCover2, recommendTitle2, recommendAuthor2);
			fillRecommendSlot(bookList.get(recommendIndex3), recommendCover3, recommendTitle3, recommendAuthor3);
		}
	}

	/**
	 * Shared by both branches of showRecommendBooks. It writes the cover, the title and the
	 * author, with " 著" appended to the author.
	 */
	private void fillRecommendSlot(BookInfo info, ImageView cover, TextView title, TextView author) {
		ImageLoader.getInstance().displayImage(info.getCover_url(), cover, ImageOptions.BOOK_COVER);
		title.setText(info.getTitle());
		author.setText(info.getAuthor() + " 著");
	}

	/**
	 * 下载事件的回调函数
	 */

	@Override
	public void onAddToTasks(String productId) {
	}

	/**
	 * A product id equal to the preview document id gets the Book task, one equal to the invoice
	 * id gets the Sample task, and any other id is ignored. runOnUiThread runs the task at once
	 * when already on the UI thread and otherwise posts it there.
	 */
	@Override
	public void onPrepareToDownload(String productId) {
		if (StringUtils.equals(book.getPreview_document_id(), productId)) {
			runOnUiThread(new BookPrepareTask(this));
		} else if (StringUtils.equals(book.getInvoice_id(), productId)) {
			runOnUiThread(new SamplePrepareTask(this));
		}
	}

	/**
	 * Uses the same id matching as onPrepareToDownload, and forwards progress unchanged to the
	 * chosen task.
	 */
	@Override
	public void onDownload(String productId, int progress) {
		if (StringUtils.equals(book.getPreview_document_id(), productId)) {
			runOnUiThread(new BookProgressTask(this, progress));
		} else if (StringUtils.equals(book.getInvoice_id(), productId)) {
			runOnUiThread(new SampleProgressTask(this, progress));

		}
	}

	/**
	 * Uses the same id matching. filePath is not passed on, so the finish tasks get only the
	 * activity.
	 */
	@Override
	public void onDownloadFinish(String productId, String filePath) {
		if (StringUtils.equals(book.getPreview_document_id(), productId)) {
			runOnUiThread(new BookFinishTask(this));
		} else if (StringUtils.equals(book.getInvoice_id(), productId)) {
			runOnUiThread(new SampleFinishTask(this));
		}
	}

	/**
	 * Only the product id decides which task runs. The failure reason is not passed on.
	 */
	@Override
	public void onDownloadFail(String productId, DownloadFailReason error) {
		if (StringUtils.equals(book.getPreview_document_id(), productId)) {
			runOnUiThread(new BookFailTask(this));
		} else if (StringUtils.equals(book.getInvoice_id(), productId)) {
			runOnUiThread(new SampleFailTask(this));
		}
	}

	/**
	 * Pauses trigger nothing here, and neither does onAddToTasks, so neither changes any view or
	 * state.
	 */
	@Override
	public void onDownloadPause(String productId, int progress) {
	}

}
