/*
 * Shows a book's chapter catalogue, loaded asynchronously by bookinfo.BookInfo for the book passed
 * under BOOK_INFO, and pages it 100 chapters at a time through a spinner. Load callbacks go to
 * progressOnSuccess and progressOnError, which post their view updates through mHandler. Picking a
 * spinner entry sets curPage and shows that slice of mCatalogueList. Tapping a chapter opens it,
 * sends the user to login, or starts a whole-book or single-chapter order, and a completed order
 * marks chapters as type 2 and redraws the page. initData uses views found in initView, so
 * initView has to run first.
 */
package com.pelvetor.bookshop.activity;

import com.pelvetor.zlibrary.ui.android.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.account.UserAccountManager;
import app.chapter.ChapterInfo2;
import app.common.util.ActivityTransition;
import app.model3.BookInfo;
import app.order.BookOrderManager;
import app.shelf.BookOpenHelper;
import app.subscribe.OrderListenerAdapter;

import com.pelvetor.bookshop.adapter.BookObletecCatalogueAdapter;
import com.pelvetor.oauth.activity.PhoneLoginActivity;

import java.util.ArrayList;
import java.util.Arrays;

import util.ToastUtil;

public class BookCatalogueObletecSDKActivity extends BookshopBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Extras key for a serializable BookInfo; if it is absent, an empty BookInfo is used instead.
	 */
	public static final String BOOK_INFO = "book_info";

	/**
	 * Load callbacks and the worker thread in changeChapterState post through this handler to
	 * update views.
	 */
	private Handler mHandler = new Handler();
	private BookInfo mBookInfo;

	private TextView tvTotalRecord;
	private LinearLayout llProgress;
	private Spinner spinnerRecord;

	private ImageView ivNetReload;
	private LinearLayout llNetPart;
	private TextView tvNetHint;

	private ImageView leftButton;
	private TextView centerTitle;
	private ImageView rightButton;
	private RelativeLayout rlRecordInfo;

	/**
	 * Full chapter list from the last load; progressOnSuccess replaces the reference, and the
	 * adapter is given either this list or a 100-item subList view of it.
	 */
	private ArrayList<ChapterInfo2> mCatalogueList = new ArrayList<ChapterInfo2>();
	/**
	 * One-based page; page n covers chapters (n-1)*100+1 to n*100.
	 */
	private int curPage = 1;
	private ArrayAdapter<CharSequence> mSpinnerAdapter = null;
	private CharSequence[] mSpinnerDatas;
	private ListView lvCatalogue;
	private BookObletecCatalogueAdapter mAdapter;

	/**
	 * Spinner position pos maps to page pos+1, so position 2 shows chapters 201-300 and scrolls
	 * the list back to its top.
	 */
	public class RecordSelectListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			curPage = pos + 1;
			progressShowRecords(curPage);
			lvCatalogue.setSelection(0);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}


	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getSerializable(BOOK_INFO) != null) {
			mBookInfo = (BookInfo) extras.getSerializable(BOOK_INFO);
		} else {
			mBookInfo = new BookInfo();
		}

		centerTitle.setText("目录");
		mAdapter = new BookObletecCatalogueAdapter(this, mCatalogueList);
		lvCatalogue.setAdapter(mAdapter);
		llProgress.setVisibility(View.VISIBLE);
		getBookCatalogue();

	}

	private void getBookCatalogue() {
		// Hides the error panel before each attempt, including reloads from the retry button.
		llNetPart.setVisibility(View.INVISIBLE);

		final bookinfo.BookInfo catalogue = new bookinfo.BookInfo(mBookInfo.getObletec_bookid());
		catalogue.reloadChapters(new bookinfo.BookInfo.Listener() {

            @Override
            public void onFinish() {
                // An empty result still goes through progressOnSuccess, which then shows the error
                // panel.
                ArrayList<ChapterInfo2> list = catalogue.getChapters();
                progressOnSuccess(list);
            }

            @Override
            public void onFail() {
                progressOnError();
            }

        });
	}

	@Override
	public int getLayoutId() {
		return R.layout.bookshop_book_catalogue_activity;
	}

	@Override
	public void initView() {
		findViewById();
	}

	private void findViewById() {

		rlRecordInfo = (RelativeLayout) findViewById(R.id.rl_record_info);
		// The record bar and spinner stay hidden until a load returns chapters.
		rlRecordInfo.setVisibility(View.GONE);
		tvTotalRecord = (TextView) findViewById(R.id.total_catalogue);
		spinnerRecord = (Spinner) findViewById(R.id.record_spinner);
		spinnerRecord.setVisibility(View.INVISIBLE);
		llProgress = (LinearLayout) findViewById(R.id.catalogue_progress);

		llNetPart = (LinearLayout) findViewById(R.id.rl_no_result);
		ivNetReload = (ImageView) findViewById(R.id.iv_reload);
		tvNetHint = (TextView) findViewById(R.id.tv_netisuse);
		tvNetHint.setText("咪咕阅读目录获取失败，请重试！");
		leftButton = (ImageView) findViewById(R.id.back_btn);
		centerTitle = (TextView) findViewById(R.id.center_txt);
		rightButton = (ImageView) findViewById(R.id.add_btn);
		rightButton.setVisibility(View.GONE);

		lvCatalogue = (ListView) findViewById(R.id.catalogue_listView);

		leftButton.setOnClickListener(this);
		ivNetReload.setOnClickListener(this);
		lvCatalogue.setOnItemClickListener(this);
		spinnerRecord.setOnItemSelectedListener(new RecordSelectListener());

	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			ActivityTransition.finishActivity(BookCatalogueObletecSDKActivity.this);
		} else if (v == ivNetReload) {
			llProgress.setVisibility(View.VISIBLE);
			getBookCatalogue();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == lvCatalogue) {
			// The item comes from the adapter's current data, which after a page change is the
			// 100-chapter slice, so position is relative to the shown page.
			final ChapterInfo2 chapter = mAdapter.getItem(position);

			UserAccountManager passportManager = new UserAccountManager(this);
			// The login state chooses between the two switches below; chapter IDs must be numeric,
			// since both parse them with Integer.parseInt.
			boolean hasLogin = passportManager.syncUserInfo();
            if(hasLogin) {
				// Logged in, types 0 and 2 open directly with "0", and type 1 starts an order;
				// type 2 is what changeChapterState assigns after a purchase.
				switch (chapter.getType()) {
					case 0:
					case 2:
						BookOpenHelper.openBookWithWords(this, mBookInfo, Integer.parseInt(chapter
								.getChapterID()), "0");
						break;
					case 1:
						BookOrderManager orderManager = new BookOrderManager();
						// The dialog is closed by every listener callback and by the branch for an
						// unknown charge mode.
						showDialog("正在购买...");
						// Charge mode "1" orders the whole book, and success marks every type 1
						// chapter as type 2.
						if (TextUtils.equals(mBookInfo.getObletec_chargemode(), "1")) {
							orderManager.prepareBookOrder(this, mBookInfo.getObletec_bookid(), mBookInfo.getTitle(),
									mBookInfo.getObletec_price(), new OrderListenerAdapter() {

										@Override
										public void onStart() {
											// For this listener onStart is handled as a cancelled
											// purchase.
											closeDialog();
											ToastUtil.show("取消购买");
										}

										@Override
										public void onMessage(String action) {
											closeDialog();
											ToastUtil.show("购买成功");
											BookOpenHelper.openBookWithWords(BookCatalogueObletecSDKActivity.this,
													mBookInfo, Integer.parseInt(chapter.getChapterID()), "1");
											changeChapterState(chapter.getChapterID(), true);
										}

										@Override
										public void onError(int errcode, String msg) {
											closeDialog();
											// 800415 and 2013 show the book-not-found message;
											// 90010 is handled like a success, opening the chapter
											// and marking chapters as bought.
											if (errcode == 800415 || errcode == 2013) {
												ToastUtil.show("购买失败，该书籍不存在");
											} else if (errcode == 90010) {
												ToastUtil.show("该书籍已购买");
												BookOpenHelper.openBookWithWords(BookCatalogueObletecSDKActivity.this,
														mBookInfo, Integer.parseInt(chapter.getChapterID()), "1");
												changeChapterState(chapter.getChapterID(), true);
											} else {
												ToastUtil.show("购买失败");
											}
										}

										@Override
										public void onFinish() {
											closeDialog();
										}

									});
						} else if (TextUtils.equals(mBookInfo.getObletec_chargemode(), "2")) {
							// Charge mode "2" orders only this chapter; success arrives through
							// onPair, and only the chapter with this ID is marked.
							orderManager.prepareChapterOrder(this, mBookInfo.getObletec_bookid(), chapter.getChapterID(),
									chapter.getChapterName(), mBookInfo.getObletec_price(),
									new OrderListenerAdapter() {

										@Override
										public void onStart() {
											closeDialog();
											ToastUtil.show("取消购买");
										}

										@Override
										public void onPair(String orderID, String mgbKey) {
											closeDialog();
											ToastUtil.show("购买成功");
											BookOpenHelper.openBookWithWords(BookCatalogueObletecSDKActivity.this,
													mBookInfo, Integer.parseInt(chapter.getChapterID()), "1");
											changeChapterState(chapter.getChapterID(), false);
										}

										@Override
										public void onError(int errcode, String msg) {
											closeDialog();
											if (errcode == 800415 || errcode == 2013) {
												ToastUtil.show("购买失败，该书籍不存在");
											} else if (errcode == 90010) {
												ToastUtil.show("该章节已购买");
												BookOpenHelper.openBookWithWords(BookCatalogueObletecSDKActivity.this,
														mBookInfo, Integer.parseInt(chapter.getChapterID()), "1");
												changeChapterState(chapter.getChapterID(), false);
											} else {
												ToastUtil.show("购买失败");
											}
										}

										@Override
										public void onFinish() {
											closeDialog();
										}

									});
						} else {
							// Any other charge mode starts no order, so the dialog is closed here.
							closeDialog();
						}
						break;

					default:
						break;
				}

            }else {
                // Logged out, type 0 still opens, while types 1 and 2 both lead to phone login.
                switch (chapter.getType()) {
                    case 0:
                        BookOpenHelper.openBookWithWords(this, mBookInfo, Integer.parseInt(chapter.getChapterID()), "0");
                        break;
                    case 1:
                    case 2:
						ActivityTransition.startActivityAnimated(new Intent(this, PhoneLoginActivity.class), this);
                        break;
                    default:
                        break;
                }
            }

		}
	}

	public void progressOnSuccess(ArrayList<ChapterInfo2> datas) {
		mCatalogueList = datas;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				tvTotalRecord.setText("共" + mCatalogueList.size() + "章");
				// The page labels are built once a load yields chapters; later reloads keep that set
				// even if the chapter count changes.
				if (mSpinnerAdapter == null || mSpinnerAdapter.getCount() == 0) {

					spinnerRecord.setVisibility(View.VISIBLE);
					spinnerRecord.setPrompt("请选择查看的章节：");
					// Ceiling of size/100: 250 chapters give 3 labels, "1-100章", "101-200章" and
					// "201-250章"; 0 chapters give an empty adapter, which a later non-empty load
					// rebuilds.
					int count = mCatalogueList.size() % 100 == 0 ? mCatalogueList.size() / 100 : mCatalogueList.size()
							/ 100 + 1;
					mSpinnerDatas = new CharSequence[count];
					for (int i = 0; i < count; i++) {
						int start = i * 100 + 1;
						int end = (i + 1) * 100;
						if (end > mCatalogueList.size()) {
							end = mCatalogueList.size();
						}
						mSpinnerDatas[i] = start + "-" + end + "章";
					}
					mSpinnerAdapter = new ArrayAdapter<CharSequence>(BookCatalogueObletecSDKActivity.this,
							android.R.layout.simple_spinner_item, Arrays.asList(mSpinnerDatas));
					mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerRecord.setAdapter(mSpinnerAdapter);
				}

				llProgress.setVisibility(View.INVISIBLE);
				// On success the adapter gets the whole list; only progressShowRecords narrows it
				// to one page.
				if (mCatalogueList != null && mCatalogueList.size() > 0) {
					llNetPart.setVisibility(View.INVISIBLE);
					rlRecordInfo.setVisibility(View.VISIBLE);

					mAdapter.setDatas(mCatalogueList);
					mAdapter.notifyDataSetChanged();
				} else {
					llNetPart.setVisibility(View.VISIBLE);
					rlRecordInfo.setVisibility(View.GONE);
				}
			}
		});
	}

	public void progressOnError() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				llProgress.setVisibility(View.INVISIBLE);
				ToastUtil.show("获取章节信息失败");
				// The error panel appears only if nothing has loaded yet, so a failed reload
				// leaves earlier chapters on screen.
				if (mCatalogueList == null || mCatalogueList.size() == 0) {
					llNetPart.setVisibility(View.VISIBLE);
					spinnerRecord.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Page 3 with 250 chapters gives subList(200, 250); a page below 1 or an empty list changes
	 * nothing.
	 */
	private void progressShowRecords(int page) {
		int curpos = page - 1;
		if (curpos < 0) {
			return;
		}
		if (mCatalogueList != null && mCatalogueList.size() > 0) {
			int start = curpos * 100;
			int end = page * 100;
			if (end > mCatalogueList.size()) {
				end = mCatalogueList.size();
			}

			mAdapter.setDatas(mCatalogueList.subList(start, end));
			mAdapter.notifyDataSetChanged();
			// Moves the spinner only when it is not already on this page, keeping it in step when
			// called from changeChapterState.
			if (spinnerRecord.getSelectedItemPosition() != curpos) {
				spinnerRecord.setSelection(curpos);
			}
		}

	}

	/**
	 * isBuyOrder true (whole-book order) turns every type 1 chapter into type 2; false turns only
	 * chapters whose ID equals chapterID into type 2. The list is changed on a new thread, then
	 * the redraw is posted to mHandler.
	 */
	private void changeChapterState(final String chapterID, final boolean isBuyOrder) {

		new Thread() {
            @Override
            public void run() {

                if (isBuyOrder) {
                    for (int i = 0; i < mCatalogueList.size(); i++) {
                        if (mCatalogueList.get(i).getType() == 1) {
                            mCatalogueList.get(i).setType(2);
                        }
                    }
                } else {
                    for (int i = 0; i < mCatalogueList.size(); i++) {
                        if (mCatalogueList.get(i).getChapterID().equals(chapterID)) {
                            mCatalogueList.get(i).setType(2);
                        }
                    }
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Redraws the current page so the changed chapter types show in the list.
                        progressShowRecords(curPage);
                    }
                });
            }
        }.start();
	}

}
