/*
 * Shows a book's chapter catalogue one spinner page at a time, and opens, sells or gates each
 * chapter according to its mode. initData reads the BookInfo extra and asks getBookCatalogue for
 * page 1. That method's ChapterListLoader replies through progressOnSuccess or progressOnError,
 * which post to mHandler, swap in the new list and page info, and build the page spinner on the
 * first success only. Choosing a spinner entry or pressing the retry image asks for a page again.
 * Tapping a row checks the cloud session, then opens the chapter, starts a book or chapter
 * purchase, or sends the user to login.
 */
package com.pelvetor.bookshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetor.bookreader.book.order.ChapterOrderManager;
import com.pelvetor.bookshop.adapter.BookOriginalCatalogueAdapter;
import com.pelvetor.bookshop.launch.ActivityTransition;
import com.pelvetor.bookshop.entity.PageInfo;
import com.pelvetor.bookshop.view.NormalProgressDialog1;
import com.pelvetor.cloud.account.CloudAccount;
import com.pelvetor.comtools.ToastUtils2;
import com.pelvetor.docinreaderx3.DocinApplication;
import com.pelvetor.hereader.ReaderListenerAdapter;
import com.pelvetor.network.BookStoreApi;
import com.pelvetor.network.NetCallback;
import com.pelvetor.oauth.activity.LoginActivity;
import com.pelvetor.zlibrary.ui.android.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.book.ChapterInfo2;
import app.book.ChapterListLoader;
import app.model3.BookInfo;
import app.shelf.BookOpenHelper;

public class BookCatalogueObletecActivity extends BookshopBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key for the serialized BookInfo; when it is absent, initData falls back to an empty
	 * BookInfo.
	 */
	public static final String BOOK_INFO = "book_info";

	private LinearLayout llNetPart;

	private LinearLayout progress;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView title;
	private TextView tvTotalCatalogues;
	private RelativeLayout rlRecordInfo;
	private ListView lvCatalogue;
	private ImageView reloadData;
	private Spinner mSpinnerSelect;
    private NormalProgressDialog1 loadingDialog;

	private BookOriginalCatalogueAdapter mAdapter;
	private BookInfo mBookInfo;

	private BookStoreApi netWoker = DocinApplication.getInstance().bsNetWoker;
	private Handler mHandler = new Handler();

	/**
	 * Replaced only by a non-empty load result, and onItemClick indexes into it by row position,
	 * so it must stay the list the adapter shows.
	 */
	private List<ChapterInfo2> mCatalogueList = new ArrayList<ChapterInfo2>();
	private PageInfo mPageInfo = new PageInfo();
	/**
	 * One-based page number; retry and each successful purchase re-request this same page.
	 */
	private int mCurPage = 1;

	/**
	 * Built once, together with mSpinnerAdapter; a null mSpinnerAdapter is what marks the spinner
	 * as not yet built.
	 */
	private CharSequence[] mSpinnerDatas;
	private ArrayAdapter<CharSequence> mSpinnerAdapter = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_book_original_catalogue;
	}

	// Views must be bound before initData, because initData writes to the title, spinner and
	// list; the base onCreate runs initView, then initData.
	@Override
	public void initView() {
		findViewById();
	}

	@Override
	public void initData() {
		Bundle bud = getIntent().getExtras();
		if (bud != null && bud.getSerializable(BOOK_INFO) != null) {
			mBookInfo = (BookInfo) bud.getSerializable(BOOK_INFO);
		} else {
			mBookInfo = new BookInfo();
		}
		title.setText("目录");
		mSpinnerSelect.setPrompt("请选择查看的章节：");
		mAdapter = new BookOriginalCatalogueAdapter(this, mCatalogueList);
		lvCatalogue.setAdapter(mAdapter);

        // One dialog is created here and shown and dismissed by every purchase attempt.
        loadingDialog = new NormalProgressDialog1(this, "正在购买...");
		// The progress panel stays visible until one of the posted callbacks hides it.
		progress.setVisibility(View.VISIBLE);
		getBookCatalogue(mCurPage);
	}

	/**
	 * Hides the progress panel and shows the network-error panel, whose reload image calls
	 * getBookCatalogue again through onClick.
	 */
	protected void progressOnError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
				llNetPart.setVisibility(View.VISIBLE);
				ToastUtils2.showToast(getApplicationContext(), "获取章节信息失败");
			}
		});
	}
	/**
	 * Network callbacks may arrive off the UI thread. The fields are swapped and all view
	 * changes are made in a task posted to mHandler.
	 */
	protected void progressOnSuccess(final ArrayList<ChapterInfo2> mCatalogueList, final PageInfo mPageInfo) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Page info is taken even when the list is empty, so the spinner ranges can still
				// come from an empty first response.
				BookCatalogueObletecActivity.this.mPageInfo = mPageInfo;
				progress.setVisibility(View.GONE);
				if (mCatalogueList != null && mCatalogueList.size() > 0) {
					BookCatalogueObletecActivity.this.mCatalogueList = mCatalogueList;
					llNetPart.setVisibility(View.GONE);
					rlRecordInfo.setVisibility(View.VISIBLE);
					mAdapter.setDatas(mCatalogueList);
					mAdapter.notifyDataSetChanged();
				} else {
					llNetPart.setVisibility(View.VISIBLE);
					rlRecordInfo.setVisibility(View.GONE);
				}

				// Later loads never rebuild the spinner, so its count and ranges always come from
				// the first successful response.
				if (mSpinnerAdapter == null) {
					tvTotalCatalogues.setText("共" + BookCatalogueObletecActivity.this.mPageInfo.getTotalCount() + "章");

					// 每100章为一页
					mSpinnerDatas = new CharSequence[BookCatalogueObletecActivity.this.mPageInfo.getPageCount()];
					for (int i = 0; i < BookCatalogueObletecActivity.this.mPageInfo.getPageCount(); i++) {
						int start = 1 + i * 100;
						// Example: a total of 250 chapters and a page count of 3 give "1-100章",
						// "101-200章" and "201-250章", with the last end clamped to the total.
						int end = (i + 1) * 100;
						if (end > BookCatalogueObletecActivity.this.mPageInfo.getTotalCount())
							end = BookCatalogueObletecActivity.this.mPageInfo.getTotalCount();
						mSpinnerDatas[i] = "" + start + "-" + end + "章";
					}

					mSpinnerAdapter = new ArrayAdapter<CharSequence>(BookCatalogueObletecActivity.this, android.R.layout.simple_spinner_item, Arrays.asList(mSpinnerDatas));
					mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mSpinnerSelect.setAdapter(mSpinnerAdapter);

					// The listener is attached only after the adapter is set.
					mSpinnerSelect.setOnItemSelectedListener(new PageSpinnerListener());
				}
			}
		});
	}

	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// leftButton is the back arrow; reloadData is the retry image on the error panel.
		if (v == leftButton) {
			ActivityTransition.finishSlideOut(this);
		} else if (v == reloadData) {
			progress.setVisibility(View.VISIBLE);
			getBookCatalogue(mCurPage);
		}
	}

	@Instrumented
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);

		if (parent == lvCatalogue) {
			final ChapterInfo2 chapter = mCatalogueList.get(position);

			CloudAccount account = new CloudAccount(this);
			// Signed in: modes 1 and 3 open directly and mode 2 goes through a purchase. Signed
			// out: mode 1 opens and modes 2 and 3 go to login.
			if (account.refreshSession()) {
				switch (chapter.mode) {
				case 1:
				case 3:
					// obletecChapterId must parse as an int, or parseInt throws here and in every
					// other open call below.
					BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
					break;
				case 2:
					ChapterOrderManager orderManager = new ChapterOrderManager();
                    loadingDialog.show();
					// Charge mode "1" buys the whole book with the book's own id, title and price.
					// Mode "2" buys only the tapped chapter. Any other value just closes the
					// dialog.
					if (TextUtils.equals(mBookInfo.getObletec_chargemode(), "1")) {
						orderManager.purchaseBook(BookCatalogueObletecActivity.this, mBookInfo.getObletec_bookid(), mBookInfo.getTitle(), mBookInfo.getObletec_price(), new ReaderListenerAdapter() {
                            // For a book purchase, onTitleChanged is the success signal: it opens
                            // the tapped chapter and reloads the current page so chapter modes
                            // refresh.
                            @Override
                            public void onTitleChanged(String title) {
                                if (loadingDialog!=null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买成功", Toast.LENGTH_SHORT);
                                BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
                                getBookCatalogue(mCurPage);
                            }

                            @Override
                            public void onLoadStart() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "取消购买", Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // 800415 and 2013 show the not-found toast. 90010 shows the
                                // already-bought toast and still opens the chapter. Every other
                                // code shows a generic failure.
                                if (code == 800415 || code == 2013) {
                                    ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败，该书籍不存在", Toast.LENGTH_SHORT);
                                } else if (code == 90010) {
                                    ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败，该书籍已购买", Toast.LENGTH_SHORT);
                                    BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
                                } else {
                                    ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败", Toast.LENGTH_SHORT);
                                }
                            }
                        });
					} else if (TextUtils.equals(mBookInfo.getObletec_chargemode(), "2")) {
						orderManager.purchaseChapter(BookCatalogueObletecActivity.this, chapter.obletecBookId, chapter.obletecChapterId, chapter.title, chapter.obletecPrice, new ReaderListenerAdapter() {
                            // For a chapter purchase, onLinkOpened is the success signal; the url
                            // and chapterID arguments are ignored in favour of the tapped chapter.
                            @Override
							public void onLinkOpened(String url, String chapterID) {
                                if (loadingDialog!=null) {
                                    loadingDialog.dismiss();
                                }
								ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买成功", Toast.LENGTH_SHORT);
								BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
								getBookCatalogue(mCurPage);
							}
                            @Override
                            public void onLoadStart() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "取消购买", Toast.LENGTH_SHORT);
                            }

                            @Override
							public void onError(int code, String msg) {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
								if (code == 800415 || code == 2013) {
									ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败，该书籍不存在", Toast.LENGTH_SHORT);
								} else if (code == 90010) {
									ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败，该章节已购买", Toast.LENGTH_SHORT);
									BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
								} else {
									ToastUtils2.showToastWithDuration(BookCatalogueObletecActivity.this, "购买失败", Toast.LENGTH_SHORT);
								}
							}
						});
					} else {
						loadingDialog.dismiss();
					}
					break;
				default:
					break;
				}
			} else {
				switch (chapter.mode) {
				case 1:
					BookOpenHelper.openBookWithWords(BookCatalogueObletecActivity.this, mBookInfo, Integer.parseInt(chapter.obletecChapterId), "0");
					break;
				case 3:
				case 2:
					// 未登录时先跳转登录
					ActivityTransition.startSlideInAlt(new Intent(BookCatalogueObletecActivity.this, LoginActivity.class), BookCatalogueObletecActivity.this);
				default:
					break;
				}
			}
		}
	}

	/**
	 * Hides the error panel and starts a fresh ChapterListLoader on every call; whichever reply is
	 * posted last decides what the list shows.
	 */
	private void getBookCatalogue(int pageNum) {
		llNetPart.setVisibility(View.GONE);
		ChapterListLoader chapterLoader = new ChapterListLoader(this, mBookInfo.getBook_id());
		chapterLoader.setListener(new ChapterListLoader.ChapterListListener() {
			@Override
			public void onResult(boolean isNetworkError) {
				// Any onResult call is handled as a failure, whatever isNetworkError says.
				progressOnError();
			}

			@Override
			public void onChapters(ArrayList<ChapterInfo2> dataList, int totalPages, int totalRecords) {
				// Wraps the loader's totals in a PageInfo so progressOnSuccess can build the
				// spinner from them.
				PageInfo pageInfo = new PageInfo();
				pageInfo.totalPages = totalPages;
				pageInfo.totalRecords = totalRecords;
				progressOnSuccess(dataList, pageInfo);
			}
		});
		chapterLoader.loadChapters(pageNum);

	}

	private class PageSpinnerListener implements AdapterView.OnItemSelectedListener {
		@Instrumented
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			VdsAgent.onItemSelected(this, parent, view, position, id);
			// Spinner positions are zero-based; for example, position 2 asks for page 3, which
			// covers chapters 201-300.
			mCurPage = 1 + position;
			// Scrolls the list back to the top before the new page replaces it.
			lvCatalogue.setSelection(0);
			progress.setVisibility(View.VISIBLE);
			getBookCatalogue(mCurPage);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * A no-argument overload, separate from Activity.findViewById(int), that binds every view and
	 * registers this activity as the click and row-tap handler.
	 */
	private void findViewById() {
		rlRecordInfo = (RelativeLayout) findViewById(R.id.id_rl_original_catalogue_totalrecords);
		// The record-count row stays hidden until the first non-empty load.
		rlRecordInfo.setVisibility(View.GONE);

		progress = (LinearLayout) findViewById(R.id.id_progress_original_loaddata);
		llNetPart = (LinearLayout) findViewById(R.id.id_neterr_original_loaddata);
		reloadData = (ImageView) findViewById(R.id.iv_base_status_reload);

		leftButton = (ImageButton) findViewById(R.id.ib_return_back);

		title = (TextView) findViewById(R.id.tv_center_title);

		rightButton = (ImageButton) findViewById(R.id.ib_search_button);
		rightButton.setVisibility(View.GONE);

		lvCatalogue = (ListView) findViewById(R.id.id_lv_original_catalogue);
		lvCatalogue.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tvTotalCatalogues = (TextView) findViewById(R.id.id_tv_total_original_catalogue);
		mSpinnerSelect = (Spinner) findViewById(R.id.id_spinner_original_catalogue);

		leftButton.setOnClickListener(this);
		reloadData.setOnClickListener(this);
		lvCatalogue.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the screen to the analytics library under a fixed page name; onPause closes the
		// same page name.
		MobclickAgent.onPageStart("BookCatalogueObletecActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookCatalogueObletecActivity");
		MobclickAgent.onPause(this);
	}

}
